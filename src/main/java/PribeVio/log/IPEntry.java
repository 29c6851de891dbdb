/*
 * Holds an IP range and its country and area strings, with a readable toString.
 */
package PribeVio.log;

public class IPEntry
{
	public String beginIp;
	public String endIp;
	public String country;
	public String area;
	
	public IPEntry()
	{
		// Starting every field at "" keeps toString from printing "null".
		beginIp = endIp = country = area = "";
	}
	
	@Override
	public String toString()
	{
		return area + "  " + country +"IP范围:" + beginIp+"-"+endIp;
	}
}

/*
 * Plain field holder for one channel row in a channel list.
 */
package PribeVio.channel;

public class pChannelList
{
    public int ID;
    public String Name;
    public String Alias;
    public int    Parent;
	public String Path;
	public int Deep;
	public int hasChild;

	public pChannelList()
	{
	}
}

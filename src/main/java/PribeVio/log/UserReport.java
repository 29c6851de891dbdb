/*
 * Public per-user counters with no behaviour; every field starts at 0 until set.
 */
package PribeVio.log;

public class UserReport
{
	public int UserID;
	public int ArticleCount;
	public int DraftCC;
	public int NewCC;
	public int PublishCC;
	public int ArchiveCC;
	public int RejectCC;
	public int RelinquishCC;
	public int ReWorkCC;
	public int BytesCount;
	public int ImageCount; 
}

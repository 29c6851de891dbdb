/*
 * Plain record of one logged event on a content item.
 */
package PribeVio.channel;

import java.util.Date;

public class ContentLog {
    public int id;
    public int cid;
    public String event;
    public int eventtype;
    public String username;
    public Date edate;
}

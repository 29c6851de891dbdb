/*
 * Holds one inbox entry joined with its content record, as filled by Inbox.ListMyContent.
 */
package PribeVio.workflow;

import java.util.Date;

public class InboxItem {
    public int ID;
    public String Title;
    public String Author;
    public int Priority;
    public int PSN;
    public int Status;
    public String PutInTopX;
    public String IsImageNews;
    public Date ReceiveDate;
    public int inboxID;

    public InboxItem() {
    }
}

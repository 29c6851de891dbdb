/*
 * Plain holder for the display fields of one magazine issue.
 */
package PribeVio.tdl;

import java.util.Date;

public class TDLIssue {
    public String IssueYear="";
    public String IssueNumber="";
    public String CoverPicture="";
    public String IndexPage="";
    public Date PublishDate;
    public String Description="";
    public String ExtProperty="";
    public String TotalIssueNumber="";
}

/*
 * Plain record of one approval status with its display text and color.
 */
package PribeVio.channel;

//该文件为了保存内容在审批过程中的状态
public class ContentStatus {
    public int status;
    public String statustext;
    public String newstatustext;
    public int newstatus;
    public String color;
    public int versionrestore;
}

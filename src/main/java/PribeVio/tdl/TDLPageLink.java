/*
 * Holds one pagelink row's display fields; TDLPageColumn.Lines fills every field when it builds a
 * link.
 */
package PribeVio.tdl;

public class TDLPageLink {
    public int id;
    public String Channel;
    public String ChannelURL;
    public String Title;
    public String TitleColor;
    public String URL;
    public String Summary;
    public String PIC;
    public String Alt;
    public String PublishDate;
    public String SmallImage;
    public int Style;
    public Boolean isImage;
    public Boolean isVideo;
    public TDLPageLink() {
    }
}

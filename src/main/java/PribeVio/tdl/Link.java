/*
 * Holds one content link for templates, and GetDocument turns it into that content's Document.
 */
package PribeVio.tdl;

import PribeVio.channel.Content;

import java.util.Date;

public class Link {
    public String Url;
    public String Title;
    public String LongTitle;
    public String TitleColor;
    public String Author;
    public String Pic;
    public String Summary;
    public String Wlink;
    public Date SubmitDate;
    public Date PublishDate;
    public int Contentid;
    public int Columnid;

    /**
     * 获得Link所对应的Document
     * @return Document
     * @throws Exception
     */
    public Document GetDocument()  throws Exception{
        Content objContent=new Content();
        Document tmpD;
        // Contentid keeps its default 0 unless set, so an unset link returns an empty Document
        // with no entries and no channel.
        if (this.Contentid>0){
            objContent.Load(this.Contentid);
            tmpD=objContent.Fields();
        }else
            tmpD=new Document();
        return tmpD;
    }
}

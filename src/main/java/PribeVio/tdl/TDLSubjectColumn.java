/*
 * One subject column as built by TDLSubject.GetSubjectColumn: its id, names, index page and table
 * of contents.
 */
package PribeVio.tdl;

public class TDLSubjectColumn {

    /**
     * 栏目ID号
     */
    public int ID = -1;

    /**
     * 内码
     */
    public String Name = "";

    /**
     * 别名
     */
    public String Alias = "";

    /**
     * 本栏目的目录信息
     */
    public comTOC TOC = new comTOC();

    /**
     * 本栏目的首页地址
     */
    public String IndexPage = "";
    public TDLSubjectColumn() {
    }
    /**
     * Sets only ID; the other fields keep their defaults until assigned.
     */
    public void Init(int columnid){
        this.ID = columnid;
    }
}

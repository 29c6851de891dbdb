/*
 * Holds table-of-contents data for a column: a page list, a link list and paging counters.
 * GetSubjectColumn sets only Pages, AllPages and AllLinks; the rest keep their defaults of 0 or
 * "".
 */
package PribeVio.tdl;

import java.util.Vector;

public class comTOC {

    /**
     * 页大小
     */
    public int PageSize;

    /**
     * 所有页列表
     */
    public Vector AllPages = new Vector();

    /**
     * 分页
     */
    public int Pages;

    /**
     * 总页数
     */
    public int TotalPages;

    /**
     * 下一页
     */
    public String NextPage = "";

    /**
     * 总记录数
     */
    public int TotalLinks;

    /**
     * 上一页
     */
    public String PrevPage = "";

    /**
     * 当前页号
     */
    public int PageNum;
    /**
     * 记录列表
     */
    public Vector AllLinks = new Vector();
    public comTOC() {
    }
}

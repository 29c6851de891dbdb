/*
 * Maps one authorlib row onto public fields through Load, Save and Delete, all keyed by AuthorID.
 * It also keeps one contribute row per content item, holding author, word count, level and date.
 * Save validates the name and then inserts when no row has the AuthorID, assigning a new id, or
 * updates otherwise. Both paths refuse a name and department pair already held by another author.
 * Each method opens and closes its own comDAL, and a null result means no rows.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * 作者类
 *
 */
public class AuthorLib {
    /** 作者名称 */
    public String AuthorName;
    /** 作者ID */
    public int AuthorID;
    /** 部门 */
    public String Department;
    /** 邮编 */
    public String PostCode;
    /** 电话 */
    public String Phone;
    /**
     * Overwritten with each statement before it runs.
     */
    private String strSql;
    /**
     * Result of the latest query; each method closes it before reusing it.
     */
    private ResultSet rsTable;

    /**
     * 读取作者属性
     *
     * @param bid 作者ID
     * @throws Exception
     *             e
     */
    public void Load(int bid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select * from authorlib where authorid=" + bid;
        this.rsTable = theDAL.DoSelect(this.strSql);
        // No row for the id: the connection is closed and an exception thrown, leaving the fields
        // unchanged.
        if (this.rsTable == null) {
            theDAL.close();
            throw new Exception("can't find user!");
        }
        // Read as a long and narrowed to int.
        this.AuthorID = (int) this.rsTable.getLong("authorid");
        this.AuthorName = Config.DealNull(this.rsTable.getString("authorname"));
        this.Department = Config.DealNull(this.rsTable.getString("department"));
        this.PostCode = Config.DealNull(this.rsTable.getString("postcode"));
        this.Phone = Config.DealNull(this.rsTable.getString("phone"));

        rsTable.close();
        theDAL.close();
    }

    /**
     * 存储作者属性
     *
     * @throws Exception
     *             e
     */
    public void Save() throws Exception {
        comDAL theDAL = new comDAL();
        // Validation runs before any query, so an empty name stops Save early.
        this.CheckValid();
        this.strSql = "SELECT AuthorID FROM authorlib WHERE AuthorID= " + this.AuthorID;
        this.rsTable = theDAL.DoSelect(this.strSql);

        if (this.rsTable == null) {
            // Name plus department must be unique; any existing match aborts the insert with an
            // exception.
            this.strSql = "SELECT AuthorID FROM authorlib WHERE AuthorName=" + Config.GetFieldString(this.AuthorName) + " and Department=" + Config.GetFieldString(this.Department);
            this.rsTable = theDAL.DoSelect(this.strSql);
            if (this.rsTable != null) {
                rsTable.close();
                theDAL.close();
                throw new Exception("user have exists:" + this.AuthorName);
            }

            comIDManager objIDM = new comIDManager();
            // The new id replaces AuthorID, so after Save the object carries the id it was stored
            // under.
            this.AuthorID = objIDM.NewID("authorlib");

            this.strSql = "INSERT INTO authorlib (" + "AuthorID,AuthorName,DepartMent,PostCode,Phone" + ") VALUES ( " + this.AuthorID + "," + Config.GetFieldString(this.AuthorName) + "," + Config.GetFieldString(this.Department) + "," + Config.GetFieldString(this.PostCode) + "," + Config.GetFieldString(this.Phone) + ")";
        } else {
            this.rsTable.close();
            // The same uniqueness check with the author's own row excluded, so saving it with its
            // current name and department passes.
            this.strSql = "SELECT AuthorID FROM authorlib WHERE AuthorName=" + Config.GetFieldString(this.AuthorName) + " and Department=" + Config.GetFieldString(this.Department) + " AND AuthorID<>" + this.AuthorID;
            this.rsTable = theDAL.DoSelect(this.strSql);
            if (this.rsTable != null) {
                rsTable.close();
                theDAL.close();
                throw new Exception("user have exists:" + this.AuthorName);
            }
            // exists user
            this.strSql = "UPDATE authorlib SET " + "AuthorName=" + Config.GetFieldString(this.AuthorName) + "," + "Department=" + Config.GetFieldString(this.Department) + "," + "PostCode=" + Config.GetFieldString(this.PostCode) + "," + "Phone=" + Config.GetFieldString(this.Phone) + " WHERE AuthorID=" + this.AuthorID;
        }

        // One execCommand runs whichever insert or update was built above.
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * 删除
     *
     * @throws Exception
     *             e
     */
    public void Delete() throws Exception {
        comDAL theDAL = new comDAL();
        // Only the authorlib row is removed; the statement touches no other table.
        this.strSql = "DELETE FROM authorlib where authorid=" + this.AuthorID;
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /*
     * 检查数据合法性
     */
    private void CheckValid() throws Exception {
        // Messages are appended to this prefix, and any change to it means an error; a null
        // AuthorName throws NullPointerException from equals instead.
        String ErrMsg = "Input Error:";
        if (this.AuthorName.equals(""))
            ErrMsg += ",AuthorName can not be empty.";

        if (!ErrMsg.equals("Input Error:"))
            throw new Exception(ErrMsg);
    }

    /**
     * 取得所有作者
     *
     * @param page  页码
     * @param pageSize  记录数
     * @throws Exception
     *             e
     */
    public Vector ListAll(int page, int pageSize) throws Exception {
        Vector va = new Vector();
        comDAL theDAL = new comDAL();
        // Page and size below 1 become 1, so the offset is never negative.
        if (page < 1)
            page = 1;
        if (pageSize < 1)
            pageSize = 1;
        // Page 2 at size 20 gives limit 20,20.
        this.strSql = "select * from authorlib limit " + ((page - 1) * pageSize) + "," + pageSize;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            do {
                AuthorLib objAuthor = new AuthorLib();
                objAuthor.AuthorID = this.rsTable.getInt("authorid");
                objAuthor.AuthorName = Config.DealNull(this.rsTable.getString("authorname"));
                objAuthor.Department = Config.DealNull(this.rsTable.getString("department"));
                objAuthor.PostCode = Config.DealNull(this.rsTable.getString("postcode"));
                objAuthor.Phone = Config.DealNull(this.rsTable.getString("phone"));

                va.addElement(objAuthor);
            } while (this.rsTable.next());
            rsTable.close();
        }
        theDAL.close();

        return va;
    }

    /**
     * 保存作者投稿量信息
     *
     * @param cid 文稿id
     * @param aid 作者id
     * @param word   字数
     * @param level   等级
     * @param pdate   时间
     * @throws Exception
     *             e
     */
    public void saveContent(int cid, int aid, int word, int level, String pdate) throws Exception {
        comDAL theDAL = new comDAL();
        // One contribute row per content item: an existing one is updated with all values,
        // otherwise a row is inserted under a new id.
        this.strSql = "select * from contribute where contentid=" + cid;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            this.strSql = "Update contribute set words=" + word + ",authorid=" + aid + ",levels=" + level + ",votedate=" + Config.GetFieldString(pdate) + " where contentid=" + cid;
            rsTable.close();
        } else {
            comIDManager objIDM = new comIDManager();
            int id = objIDM.NewID("contribute");
            this.strSql = "Insert into contribute (ID,AuthorID,ContentID,Words,Levels,VoteDate) values(" + id + "," + aid + "," + cid + "," + word + "," + level + "," + Config.GetFieldString(pdate) + ")";
        }
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * 取得文稿的作者id
     *
     * @param cid 文稿id
     * @throws Exception
     *             e
     */
    public String getAuthorID(int cid) throws Exception {
        String retV = "";
        comDAL theDAL = new comDAL();
        // Returned as a string; an empty string when the content has no contribute row.
        this.strSql = "select authorid from contribute where contentid=" + cid;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            retV = this.rsTable.getString("authorid");
            rsTable.close();
        }
        theDAL.close();


        return retV;
    }

    /**
     * 取得文稿等级
     *
     * @param cid 文稿id
     * @throws Exception
     *             e
     */
    public String getContentLevel(int cid) throws Exception {
        String retV = "";
        comDAL theDAL = new comDAL();
        // Returned as a string; an empty string when the content has no contribute row.
        this.strSql = "select levels from contribute where contentid=" + cid;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            retV = this.rsTable.getString("levels");
            rsTable.close();
        }
        theDAL.close();


        return retV;
    }
}

/*
 * Loads role definitions from the Roles table, where each row has one integer column per module or
 * feature, mirrored by the public field of the same name. ListRole reads every role id in id order
 * and calls GetRoleConfig for each one, so each role costs a second query on its own connection.
 */
package PribeVio.user;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class Role {

	public int ID;
	public String RoleName;
	public int explorer;
	public int templates;
	public int channelmanager;
	public int channel;
	public int magazinemanager;
	public int magazine;
	public int users;
	public int easydeploy;
	public int config;
	public int report;
	public int profile;
	public int page;
	public int pagemanage;
	public int subject;
	public int subjectmanage;
	public int collection;
	public int collectionmanage;
	public int imglib;
	public int workflow;
	public int mytask;
	public int newspaper;
	public int newspapermanage;
	public int spider;
	
	public static Vector ListRole() throws Exception {
		comDAL theDAL = new comDAL();
		String strSql = "SELECT id,RoleName from Roles ORDER BY id";
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		Vector vRole = new Vector();
		if (rsTmp != null) {
			do {
				Role aRole = new Role();
				// Only the id is taken from this row. GetRoleConfig reloads the full row while
				// this connection is still open.
				aRole.GetRoleConfig(rsTmp.getInt("id"));
				vRole.addElement(aRole);
			} while (rsTmp.next());
			rsTmp.close();
		}
		theDAL.close();
		return vRole;
	}
	/**
	 * When no row has this id, the fields keep their previous values and nothing is thrown.
	 */
	public void GetRoleConfig(int cid) throws Exception {
		comDAL theDAL = new comDAL();
		String strSql = "SELECT * FROM Roles WHERE id=" + cid;
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		if (rsTmp != null) {
			this.ID = rsTmp.getInt("id");
			this.RoleName = rsTmp.getString("rolename");
			this.explorer = rsTmp.getInt("explorer");
			this.templates = rsTmp.getInt("templates");
			this.channelmanager = rsTmp.getInt("channelmanager");
			this.channel = rsTmp.getInt("channel");
			this.magazinemanager = rsTmp.getInt("magazinemanager");
			this.magazine = rsTmp.getInt("magazine");
			this.users = rsTmp.getInt("users");
			this.easydeploy = rsTmp.getInt("easydeploy");
			this.config = rsTmp.getInt("config");
			this.report = rsTmp.getInt("report");
			this.profile = rsTmp.getInt("profile");
			this.page = rsTmp.getInt("page");
			this.pagemanage = rsTmp.getInt("pagemanage");
			this.subject = rsTmp.getInt("subject");
			this.subjectmanage = rsTmp.getInt("subjectmanage");
			this.collection = rsTmp.getInt("collection");
			this.collectionmanage = rsTmp.getInt("collectionmanage");
			this.imglib = rsTmp.getInt("imglib");
			this.workflow = rsTmp.getInt("workflow");
			this.mytask = rsTmp.getInt("mytask");
			this.newspaper = rsTmp.getInt("newspaper");
			this.newspapermanage = rsTmp.getInt("newspapermanage");
			this.spider = rsTmp.getInt("spider");
			rsTmp.close();
		}
		theDAL.close();

	}
}

/*
 * Manages users and groups in an LDAP directory whose host, port, admin credentials and base DN
 * come from the OpenLDAP resource bundle. Each directory operation opens its own non-pooled
 * context through ConnLDAP, works through LdapOperUtils or a direct search, and closes the context
 * on its normal return paths. AddLDAPUser and DeleteLDAPUser also call CheckLDAPUser, so two
 * connections are open at once. A failed bind, a missing entry or an already existing name is
 * mostly printed and turned into false or null rather than thrown.
 */
package PribeVio.ldap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapManager {

	/**
	 * Builds the Env from the bundle keys server, port, adminuid and adminpwd, joining host and
	 * port with a colon after the ldap scheme, and binds without pooling, SSL or timeout. A
	 * missing bundle or key throws MissingResourceException, while a failed bind yields null.
	 */
	public DirContext ConnLDAP() throws Exception {
		ResourceBundle rb = ResourceBundle.getBundle("OpenLDAP");
		DirContext dirContext = null;
		Env env = new Env();
		env.factory = "com.sun.jndi.ldap.LdapCtxFactory";
		env.url = "ldap://" + rb.getString("server") + ":" + rb.getString("port");
		env.adminUID =  rb.getString("adminuid");
		env.adminPWD =  rb.getString("adminpwd");
		dirContext = LdapConnectionFactory.getDirContext(env);
		rb = null;
		return dirContext;
	}

	/**
	 * Uses standard Java serialization, so obj and everything it references must be Serializable,
	 * otherwise NotSerializableException is thrown.
	 */
	public static byte[] object2Bytes(Object obj) throws java.io.IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		return baos.toByteArray();
	}
    /**
     * Widens each byte straight to a char with no charset, so only ASCII survives intact: 0x41
     * becomes 'A', but 0xE4 is the signed byte -28 and becomes char 0xFFE4. A null array throws
     * NullPointerException, which GetLDAPAttribute catches.
     */
    public String byte2String(byte[] b) throws Exception {
        StringBuffer buff = new StringBuffer();    
        for (int i = 0;i<b.length;i++) {
            char s = (char)b[i];    
            buff.append( s );     
        }
    return buff.toString();    
    }
    /*-----------------------------------------
     *检查LDAP用户是否存在
     *参数：userDN需要检查的用户DN
     *返回值：true:存在，false：没有该用户 */
	public boolean CheckLDAPUser(String userDN) throws Exception {
		boolean retval = false;
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return false;
		}

		// These names only shape the lookup; existence is decided solely by whether getAttributes
		// returns a map.
		List lsAtt = new ArrayList();
		lsAtt.add("cn");
		lsAtt.add("sn");
		lsAtt.add("mail");
		lsAtt.add("uid");
		lsAtt.add("userPassword");
		lsAtt.add("description");

		Map aMap = null;
		try {
			aMap = LdapOperUtils.getAttributes(dirContext, userDN, lsAtt);
		} catch (NameNotFoundException e) {
			retval = false;
		}
		// The context is closed before the result is evaluated, on both the found and the
		// not-found path.
		LdapConnectionFactory.closeDirContext(dirContext);

		if (aMap != null) {
			retval = true;
		} else {
			retval = false;
		}

		return retval;
	}
    /*-----------------------------------------
     *读取条目属性。
     *参数：userDN是待读取属性的用户。
     *返回值：MAP，其中包含读取到的数据（username, groupname, mail, department, userpassword） */
	public Map GetLDAPAttribute(String userDN) throws Exception {
		// Each attribute goes through the two-argument overload, which opens and closes its own
		// connection, so one call binds five times. Values that are null or the text "null" in any
		// letter case are left out, and cn, ou and description are stored as username, groupname
		// and department. For example, an entry with only cn and mail yields a map holding just
		// username and mail.
		HashMap aMap = new HashMap();
		String cn = GetLDAPAttribute(userDN, "cn");
		String ou = GetLDAPAttribute(userDN, "ou");
		String mail = GetLDAPAttribute(userDN, "mail");
		String description = GetLDAPAttribute(userDN, "description");
		String userpassword = GetLDAPAttribute(userDN,
				"userpassword");

		if (cn != null && !cn.equalsIgnoreCase("null"))
			aMap.put("username", cn);
		if (ou != null && !ou.equalsIgnoreCase("null"))
			aMap.put("groupname", ou);
		if (mail != null && !mail.equalsIgnoreCase("null"))
			aMap.put("mail", mail);
		if (description != null && !description.equalsIgnoreCase("null"))
			aMap.put("department", description);
		if (userpassword != null && !userpassword.equalsIgnoreCase("null"))
			aMap.put("userpassword", userpassword);

		return aMap;
	}

    /*-----------------------------------------
     *读取条目的某个属性。
     *参数：userDN是待读取属性的用户。
     *     keyname为要读取的属性名
     *返回值：null，则表示读取不成功，否则为属性值 */
	public String GetLDAPAttribute(String userDN, String keyname)
			throws Exception {
		// Returns null when the bind fails or userDN does not exist; otherwise it requests the one
		// attribute and reads it back under the same keyname.
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return null;
		}

		List lsAtt = new ArrayList();
		lsAtt.add(keyname);

		Map aMap = null;
		try {
			aMap = LdapOperUtils.getAttributes(dirContext, userDN, lsAtt);
		} catch (NameNotFoundException e) {
			LdapConnectionFactory.closeDirContext(dirContext);
			return null;
		}
		LdapConnectionFactory.closeDirContext(dirContext);

		String retval;
		if (aMap != null) {
			// userpassword is read as a byte array and converted by byte2String. A value that is
			// not a byte array, or is absent, makes the cast or the conversion throw, and null is
			// returned.
			if (keyname.equalsIgnoreCase("userpassword")) {
				try {
					byte[] s = (byte[]) aMap.get(keyname);
					retval = byte2String(s);
				} catch (Exception e) {
					retval = null;
				}
			} else {
				// Other attributes are cast to String, so a non-String value throws
				// ClassCastException to the caller.
				retval = (String) aMap.get(keyname);
			}
		} else {
			retval = null;
		}

		return retval;
	}
    /*-----------------------------------------
     *修改LDAP用户的条目属性
     *参数：userDN是待修改的用户。
     *     map:将新属性"Key:val" 均更新到LDAP上
     */
	public boolean ModifyLDAPUser(String userDN, Map map) throws Exception {
		// Hands the whole map to modifyAttributes; any exception there becomes false, and finally
		// closes the context on both outcomes.
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return false;
		}
		try {
			LdapOperUtils.modifyAttributes(dirContext, userDN, map);
		} catch (Exception e) {
			System.out.println("修改属性出错：" + e.getMessage());
			return false;
		} finally {
			LdapConnectionFactory.closeDirContext(dirContext);
		}
		return true;
	}

    /*-----------------------------------------
     *修改LDAP用户的某个属性
     *参数：userDN是待修改的用户。
     *     keyname为要修改的属性，newval为新值
     */
	public boolean ModifyLDAPUser(String userDN, String keyname, String newval)
			throws Exception {
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return false;
		}

		// Wraps the single pair in a map so that it goes through the same modifyAttributes path as
		// the map overload.
		Map aMap = new HashMap();
		try {
			aMap.put(keyname, newval);
		} catch (Exception e) {
			System.out.println("加入到Map出错：" + e.getMessage());
			LdapConnectionFactory.closeDirContext(dirContext);
			return false;
		}

		try {
			LdapOperUtils.modifyAttributes(dirContext, userDN, aMap);
		} catch (Exception e) {
			System.out.println("修改属性出错：" + e.getMessage());
			return false;
		} finally {
			LdapConnectionFactory.closeDirContext(dirContext);
		}
		return true;
	}

    /*-----------------------------------------
     *增加用户，提供到HASHMAP接口
     *KEY代表内容为：cn, sn, userpassword, ou, description, mail
     */
	public boolean AddLDAPUser(Map map) throws Exception {
		// Translates directory attribute names into Ldap fields. cn becomes username, falling back
		// to sn when cn is absent or empty; description becomes department and ou becomes
		// groupname. Every value is cast to String, so other types throw ClassCastException.
		Ldap ldap = new Ldap();
		if (map.get("cn") != null)
			ldap.username = (String) map.get("cn");
		if (ldap.username == null || ldap.username.equals("")) {
			// cn没有值，看看有没有sn信息
			ldap.username = (String) map.get("sn");
		}
		if (map.get("description") != null)
			ldap.department = (String) map.get("description");
		if (map.get("mail") != null)
			ldap.mail = (String) map.get("mail");
		if (map.get("userpassword") != null)
			ldap.userpassword = (String) map.get("userpassword");
		if (map.get("ou") != null)
			ldap.groupname = (String) map.get("ou");
		return AddLDAPUser(ldap);
	}
    /*-----------------------------------------
     *增加用户
     */
	public boolean AddLDAPUser(Ldap ldap) throws Exception {
		// Chooses among three layouts. With no groupname, the user goes directly under the base DN
		// read from the bundle key base. With an existing group, the user goes under that ou. With
		// a missing group, the ou is created first and the user is added beneath it. For username
		// u1, group g1 and base dc=ex,dc=com, the user DN is cn=u1,ou=g1,dc=ex,dc=com.
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return false;
		}

		ResourceBundle rb = ResourceBundle.getBundle("OpenLDAP");
		String baseDC =  rb.getString("base");
		rb = null;

		List list1 = new ArrayList();
		Map attMap = new HashMap();
		if (ldap.groupname == null || ldap.groupname.equals("")) {
			// 无组的情况，直接添加用户
			list1.add("top");
			list1.add("person");
			list1.add("inetorgperson");
			list1.add("organizationalperson");

			// cn and sn both take username, so the cn in the DN matches the stored attributes.
			attMap.put("cn", ldap.username);
			attMap.put("sn", ldap.username);

			if (ldap.department != null && !ldap.department.equals(""))
				attMap.put("description", ldap.department);

			// Every user gets this same fixed manager DN, which does not depend on baseDC.
			attMap.put("manager", "cn=Manager ,dc=PribeVio,dc=com");

			if (ldap.mail != null && !ldap.mail.equals(""))
				attMap.put("mail", ldap.mail);
			if (ldap.userpassword != null && !ldap.userpassword.equals(""))
				attMap.put("userpassword", ldap.userpassword);

			attMap.put("objectclass", list1);
			try {
				LdapOperUtils.addContext(dirContext, 
						"cn=" + ldap.username + "," + baseDC, attMap);
			} catch (NameAlreadyBoundException e) {
				System.out.println("该用户已经存在!");
				LdapConnectionFactory.closeDirContext(dirContext);
				return false;
			}
		} else {

			// CheckLDAPUser opens a second connection while this one stays open.
			if (CheckLDAPUser("ou=" + ldap.groupname + "," + baseDC)) {
				// 存在，直接添加用户
				try {
					list1.add("top");
					list1.add("person");
					list1.add("inetorgperson");
					list1.add("organizationalperson");

					attMap.put("cn", ldap.username);
					attMap.put("sn", ldap.username);

					if (ldap.department != null && !ldap.department.equals(""))
						attMap.put("description", ldap.department);

					attMap.put("manager", "cn=Manager ,dc=PribeVio,dc=com");

					if (ldap.mail != null && !ldap.mail.equals(""))
						attMap.put("mail", ldap.mail);
					if (ldap.userpassword != null
							&& !ldap.userpassword.equals(""))
						attMap.put("userpassword", ldap.userpassword);

					attMap.put("objectclass", list1);

					attMap.put("ou", ldap.groupname);

					LdapOperUtils.addContext(dirContext,
							"cn=" + ldap.username + ",ou=" + ldap.groupname
									+ "," + baseDC, attMap);
				} catch (NameAlreadyBoundException e) {
					System.out.println("用户已经存在");
					LdapConnectionFactory.closeDirContext(dirContext);
					return false;
				}
			} else {
				// 组也没有，添加新组
				try {
					list1.add("top");
					list1.add("organizationalUnit");

					attMap.put("objectclass", list1);
					attMap.put("ou", ldap.groupname);
					if (ldap.department != null && !ldap.department.equals(""))
						attMap.put("description", ldap.department);
					if (ldap.mail != null && !ldap.mail.equals(""))
						attMap.put("mail", ldap.mail);

					LdapOperUtils.addContext(dirContext, "ou=" + ldap.groupname
							+ "," + baseDC, attMap);

					// Only a null username skips creating the user; the group entry is created
					// either way.
					if (ldap.username != null) {
						// 需要创建user
						list1.add("person");
						list1.add("inetorgperson");
						list1.add("organizationalperson");
						// After the three adds, list1 is [top, organizationalUnit, person,
						// inetorgperson, organizationalperson]. remove(1) takes the int index and
						// drops organizationalUnit, leaving the same classes the other branches
						// use.
						list1.remove(1);

						// attMap is reused from the group entry, so its description and mail also
						// land on the user entry.
						attMap.put("objectclass", list1);
						attMap.put("ou", ldap.groupname);
						attMap.put("cn", ldap.username);
						attMap.put("sn", ldap.username);
						attMap.put("manager", "cn=Manager ,dc=PribeVio,dc=com");
						if (ldap.userpassword != null && !ldap.userpassword.equals(""))
							attMap.put("userpassword", ldap.userpassword);

						LdapOperUtils.addContext(dirContext, "cn="
								+ ldap.username + ",ou=" + ldap.groupname + ","
								+ baseDC, attMap);
					}
				} catch (NameAlreadyBoundException e) {
					// If the user add fails here, the ou entry added just before stays in the
					// directory.
					System.out.println("该用户已经存在！");
					LdapConnectionFactory.closeDirContext(dirContext);
					return false;
				}
			}
		}

		LdapConnectionFactory.closeDirContext(dirContext);

		return true;
	}
    /*-----------------------------------------
     *删除一个用户
     *参数：userDN为要删除的用户
     *返回值：true：删除成功，false：失败
     */
	public boolean DeleteLDAPUser(String userDN) throws Exception {
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return false;
		}

		// Existence is checked first over a separate connection; a missing entry returns false
		// without attempting deletion.
		if (CheckLDAPUser(userDN)) {
			try {
				LdapOperUtils.deleteContext(dirContext, userDN);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				return false;
			} finally {
				LdapConnectionFactory.closeDirContext(dirContext);
			}

		} else {
			LdapConnectionFactory.closeDirContext(dirContext);
			//不存在,返回失败
			return false;
		}

		return true;
	}
    /*-----------------------------------------
     *获取用户列表，只列出DN下一级的条目
     *参数：userDN为想列出的用户的BASE
     *返回值：List，为所有包含该OU的用户名称，不包含OU自己
     */
	public List ListLDAP(String userDN) throws Exception {
		// Defaults to act 0, which lists only the direct children.
		return ListLDAP(userDN, 0);
	}
    /*-----------------------------------------
     *获取用户列表
     *参数：userDN为想列出的用户的BASE
     *     act：0=one, 其他=sub
     *返回值：ARRAYLIST，为所有包含该OU的用户名称，不包含OU自己
     */
	public List ListLDAP(String userDN, int act)
			throws Exception {
		// Returns null if the bind fails and an empty list if userDN does not exist. act 0
		// searches one level and any other value searches the whole subtree; the (ObjectClass=*)
		// filter matches every entry.
		DirContext dirContext = ConnLDAP();
		if (dirContext == null) {
			System.out.print("连接OpenLDAP失败，请检查是否正确启动了OpenLDAP！");
			return null;
		}

		List lsAtt = new ArrayList();

		SearchControls constraints = new SearchControls();
		try {
			if (act == 0)
				constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			else
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration results = dirContext.search(userDN,
					"(ObjectClass=*)", constraints);
			while (results != null && results.hasMore()) {
				SearchResult si = (SearchResult) results.next();
				// Result names are relative to userDN, so userDN is appended to form full DNs:
				// cn=u1 under ou=g1,dc=ex,dc=com gives cn=u1,ou=g1,dc=ex,dc=com. The empty name is
				// the base entry itself, which only a subtree search returns, and it is skipped.
				if (!si.getName().equals(""))
					lsAtt.add(si.getName() + "," + userDN);
			}
			if (results != null)
				results.close();
		} catch (NameNotFoundException e) {
			//不存在
			System.out.println("该条目不存在！");
		} finally {
			LdapConnectionFactory.closeDirContext(dirContext);
		}

		return lsAtt;

	}
	
	 /**
	  * Deletes the fixed ou entry and prints true only when that entry existed and deleteContext
	  * succeeded.
	  */
	 public static void main(String[] args) throws Exception{
	    	LdapManager t = new LdapManager();
	    	Ldap ldap = new Ldap();
	    	ldap.groupname = "hhs";
	    	ldap.department = "yonghuc";
	    	
	    	System.out.println(t.DeleteLDAPUser("ou=hhs,dc=SinoWCMS,dc=com"));
	    }
}

/*
 * Holds one user's fields, which LdapManager.AddLDAPUser turns into LDAP entries.
 */
package PribeVio.ldap;

public class Ldap {
	public String username;
	public String userpassword;
	public String department;
	public String mail;
	public String groupname;
}

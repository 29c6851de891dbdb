/*
 * Starts an in-memory UnboundID directory with three base DNs and a bind entry. Each test reloads
 * the LDIF and then checks LdapManager's lookups, reads, writes, adds, deletes, listings and main.
 * LdapManager is given no server details, so the port and bind entry set up in start are the ones
 * it has to reach.
 */
package PribeVio.ldap;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** Each call of LdapManager against an LDAP server on this machine (the OpenLDAP bundle). */
public class LdapManagerTest {

	static InMemoryDirectoryServer server;
	static final String BASE = "dc=PribeVio,dc=com";
	/**
	 * The entry most tests read and change, under the 编辑部 unit.
	 */
	static final String ZHANG = "cn=张三,ou=编辑部," + BASE;

	@BeforeClass
	public static void start() throws Exception {
		// Extra base DNs let entries exist outside BASE, such as the one main deletes.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE, "dc=SinoWCMS,dc=com", "dc=examplecorp,dc=com,dc=cn");
		config.addAdditionalBindCredentials("cn=Manager," + BASE, "secret");
		// A plain LDAP listener bound to loopback on a fixed port.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getByName("127.0.0.1"), 3890, null));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
	}

	@Before
	public void entries() throws Exception {
		// Clearing before the import means earlier adds and deletes never leak into the next test.
		server.clear();
		server.importFromLDIF(true, "src/test/resources/ldap/directory.ldif");
	}

	@AfterClass
	public static void stop() {
		// true also closes any connections still open.
		server.shutDown(true);
	}

	@Test
	public void checkFindsAnExistingUserOnly() throws Exception {
		assertTrue(new LdapManager().CheckLDAPUser(ZHANG));
		// A missing DN gives false rather than an exception.
		assertFalse(new LdapManager().CheckLDAPUser("cn=李四,ou=编辑部," + BASE));
	}

	@Test
	public void attributesAreReadOneByOneOrAsAMap() throws Exception {
		LdapManager ldap = new LdapManager();
		assertEquals("zhangsan@localhost", ldap.GetLDAPAttribute(ZHANG, "mail"));
		assertEquals("secret1", ldap.GetLDAPAttribute(ZHANG, "userpassword"));
		// Reading from an entry that does not exist returns null.
		assertNull(ldap.GetLDAPAttribute("cn=无人," + BASE, "mail"));
		// The map form uses its own keys (username, groupname, department, userpassword) rather
		// than LDAP attribute names.
		Map user = ldap.GetLDAPAttribute(ZHANG);
		assertEquals("张三", user.get("username"));
		assertEquals("编辑部", user.get("groupname"));
		assertEquals("新闻部", user.get("department"));
		assertEquals("secret1", user.get("userpassword"));
	}

	@Test
	public void attributesAreChangedOneOrManyAtATime() throws Exception {
		LdapManager ldap = new LdapManager();
		assertTrue(ldap.ModifyLDAPUser(ZHANG, "mail", "zhang@localhost"));
		assertEquals("zhang@localhost", ldap.GetLDAPAttribute(ZHANG, "mail"));
		Map changes = new HashMap();
		changes.put("description", "专题部");
		changes.put("userpassword", "secret2");
		// The map form changes several attributes in one call.
		assertTrue(ldap.ModifyLDAPUser(ZHANG, changes));
		assertEquals("专题部", ldap.GetLDAPAttribute(ZHANG, "description"));
		assertEquals("secret2", ldap.GetLDAPAttribute(ZHANG, "userpassword"));
		// Changing a missing entry returns false.
		assertFalse(ldap.ModifyLDAPUser("cn=无人," + BASE, "mail", "x@localhost"));
	}

	@Test
	public void usersAreAddedUnderTheBaseAnExistingGroupOrANewOne() throws Exception {
		LdapManager ldap = new LdapManager();
		Map user = new HashMap();
		user.put("cn", "王五");
		user.put("mail", "wangwu@localhost");
		user.put("userpassword", "pw5");
		// The map form adds the user directly under BASE. Adding the same cn again returns false.
		assertTrue(ldap.AddLDAPUser(user));
		assertEquals("wangwu@localhost", ldap.GetLDAPAttribute("cn=王五," + BASE, "mail"));
		assertFalse(ldap.AddLDAPUser(user));

		Ldap inGroup = new Ldap();
		inGroup.username = "赵六";
		inGroup.groupname = "编辑部";
		inGroup.userpassword = "pw6";
		// With an existing unit as groupname, the user is added under that ou.
		assertTrue(ldap.AddLDAPUser(inGroup));
		assertEquals("pw6", ldap.GetLDAPAttribute("cn=赵六,ou=编辑部," + BASE, "userpassword"));

		Ldap newGroup = new Ldap();
		newGroup.username = "钱七";
		newGroup.groupname = "技术部";
		newGroup.department = "技术";
		newGroup.userpassword = "pw7";
		// An unknown groupname first creates the ou, then adds the user inside it.
		assertTrue(ldap.AddLDAPUser(newGroup));
		assertTrue(ldap.CheckLDAPUser("ou=技术部," + BASE));
		assertEquals("pw7", ldap.GetLDAPAttribute("cn=钱七,ou=技术部," + BASE, "userpassword"));
	}

	@Test
	public void aUserIsDeletedOnce() throws Exception {
		LdapManager ldap = new LdapManager();
		assertTrue(ldap.DeleteLDAPUser(ZHANG));
		assertFalse(ldap.CheckLDAPUser(ZHANG));
		// A second delete of the same DN returns false.
		assertFalse(ldap.DeleteLDAPUser(ZHANG));
	}

	@Test
	public void entriesAreListedOneLevelOrTheWholeSubtree() throws Exception {
		List one = new LdapManager().ListLDAP(BASE);
		// The one-arg form lists 2 entries at one level. Passing 1 walks the subtree and finds 3,
		// including ZHANG.
		assertEquals(2, one.size());
		assertTrue(one.contains("ou=编辑部," + BASE));
		List all = new LdapManager().ListLDAP(BASE, 1);
		assertEquals(3, all.size());
		assertTrue(all.contains(ZHANG));
	}

	@Test
	public void mainDeletesItsFixedEntry() throws Exception {
		// main deletes a fixed entry under the second base DN.
		LdapManager.main(null);
		assertFalse(new LdapManager().CheckLDAPUser("ou=hhs,dc=SinoWCMS,dc=com"));
	}
}

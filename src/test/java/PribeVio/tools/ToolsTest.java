/*
 * Checks shared tools that need no site data: the singleton cache's expiry by change time and by
 * age, the MD5 string format, GB to Big5 conversion, and refusal of a missing or malformed
 * licence. For the second licence case, a class loader without a parent loads UserLicenseMgr a
 * second time, with the temporary folder ahead of the compiled classes, so getInstance runs again
 * in a fresh copy of the class.
 */
package PribeVio.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

import PribeVio.cache.CacheOperation;
import PribeVio.license.LicenseException;
import PribeVio.auth.persistent.UserLicenseMgr;

public class ToolsTest {

	@Test
	public void cacheEntriesExpireByAgeAndByChange() throws Exception {
		CacheOperation cache = CacheOperation.getInstance();
		cache.addCacheData("test.key", "value");
		// A change time of 0 and a maximum age of 0 or 100 both return the stored value.
		assertEquals("value", cache.getCacheData("test.key", 0L, 0));
		assertEquals("value", cache.getCacheData("test.key", 0L, 100));
		// A change time later than the moment the entry was stored makes the lookup return null.
		assertNull("changed after it was cached", cache.getCacheData("test.key", System.currentTimeMillis() + 1000, 0));
		cache.addCacheData("test.key", "value");
		// The sleep runs past one second, so a maximum age of 1 rejects the entry stored just
		// before.
		Thread.sleep(1100);
		assertNull("older than one second", cache.getCacheData("test.key", 0L, 1));
		cache.addCacheData("test.key", "value");
		cache.removeCacheData("test.key");
		assertNull(cache.getCacheData("test.key", 0L, 0));
	}

	@Test
	public void md5IsUpperCaseHex() {
		// "abc" gives the standard MD5 digest, written as upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", new MD5().getMD5ofStr("abc"));
	}

	@Test
	public void gbTurnsIntoBig5Traditional() throws Exception {
		byte[] big5 = GB2Big5.getInstance().gb2big5("内容管理系统");
		// The result is compared with the JDK's own BIG5 encoding of the traditional text.
		assertArrayEquals("內容管理系統".getBytes("BIG5"), big5);
	}

	@Test
	public void licenceIsRefusedWithoutAValidFile() throws Exception {
		try {
			UserLicenseMgr.getInstance();
			fail("no licence file");
		} catch (LicenseException e) {
			assertEquals("非法使用!没有找到合法的License.", e.getMessage());
		}
		File dir = Files.createTempDirectory("lic").toFile();
		new File(dir, "license").mkdirs();
		// The licence file holds a single line whose length the manager refuses.
		Files.write(new File(dir, "license/LICENSE.cms").toPath(), "short line\n".getBytes());
		URL classes = UserLicenseMgr.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent means this loader defines its own copy of the class instead of asking the
		// loader that already ran getInstance above.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL(), classes }, null);
		try {
			loader.loadClass(UserLicenseMgr.class.getName()).getMethod("getInstance").invoke(null);
			fail("line of the wrong length");
		} catch (InvocationTargetException e) {
			assertEquals("无效的License!您必须购买一个合法的使用许可.", e.getCause().getMessage());
		}
	}
}

/*
 * Reads a licence key from the classpath file license/LICENSE.cms, decodes each line twice from
 * radix-64 and then through CKeyUtil.DecodeKey, and keeps the first decoded key whose leading 12
 * digits pass MacAddressHelper.isValidMac. getInstance loads that key once, rejects it if its date
 * part has passed, and builds a UserLicense from the two counts encoded after the host part. Every
 * failure surfaces as a LicenseException. The parsed limits live in the static s_oLicense, while
 * callers receive the singleton s_oMgr.
 */
package PribeVio.auth.persistent;

import PribeVio.license.License;
import PribeVio.license.LicenseException;
import PribeVio.license.LicenseUtil;
import PribeVio.license.key.CKeyUtil;
import PribeVio.license.key.CMyException;
import PribeVio.license.key.CMyFile;
import PribeVio.license.key.MacAddressHelper;
import PribeVio.tools.CMyDateTime;

import java.net.URISyntaxException;

public class UserLicenseMgr {
	private static License s_oLicense = null;
	private static UserLicenseMgr s_oMgr = new UserLicenseMgr();

	public static UserLicenseMgr getInstance() {
		// s_oLicense doubles as the loaded flag, so once it is set, later calls skip reading the
		// file entirely.
		if (s_oLicense == null) {
			synchronized (s_oMgr) {
				String sKeyInfo = loadLicenseFile();
				System.out.println(sKeyInfo);
				validateExpiration(sKeyInfo);
				// Key layout: characters 12–13 hold the site count and 14–15 the user count, each
				// decoded by CKeyUtil.getKeyNum; validateExpiration reads everything from index 16
				// on.
				String temp = sKeyInfo.substring(12, 14);
				int nMaxSiteNum = CKeyUtil.getKeyNum(temp);
				temp = sKeyInfo.substring(14, 16);
				int nMaxUserNum = CKeyUtil.getKeyNum(temp);
				License license = s_oMgr.new UserLicense(nMaxSiteNum,
						nMaxUserNum);
				s_oLicense = license;
			}
		}
		return s_oMgr;
	}

	private class UserLicense implements License {
		private final int nMaxSiteNum;
		private final int nMaxUserNum;

		UserLicense(int maxSiteNum, int maxUserNum) {
			this.nMaxSiteNum = maxSiteNum;
			this.nMaxUserNum = maxUserNum;
		}

		public int getMaxSiteNum() {
			// Stored counts are one above the reported limit, so a decoded value of 5 yields 4.
			return nMaxSiteNum - 1;
		}

		public int getMaxUserNum() {
			return nMaxUserNum - 1;
		}
	}

	private static void validateExpiration(final String _sKeyInfo) {
		// The tail from index 16 is reshaped as YYYYMMDD into YYYY-MM-DD; any characters past
		// eight stay in the final part.
		String temp = _sKeyInfo.substring(16, _sKeyInfo.length());
		temp = temp.substring(0, 4) + '-' + temp.substring(4, 6) + '-'
				+ temp.substring(6, temp.length());
		CMyDateTime expiration = new CMyDateTime();
		try {
			expiration.setDateWithString(temp, 0);
			// A negative difference from now means the date has passed; a CMyException from
			// parsing is rewrapped as a startup LicenseException.
			if (expiration.dateDiff(3, CMyDateTime.now()) < 0L) {
				String tip = "产品已过期,请您联系SinoWCMS公司获取正版许可!\n" + "感谢您使用SinoWCMS!";
				throw new LicenseException(tip);
			}
		} catch (CMyException e) {
			throw new LicenseException("系统启动异常!", e);
		}
	}

	private static void validateHostMachine(final String sKeyInfo) {
		String temp = sKeyInfo.substring(0, 12);
		while ((temp.charAt(0) == '0') && (temp.length() > 0)) {
			temp = temp.substring(1);
		}
		long lMacAddress = Long.parseLong(temp);
		if (!MacAddressHelper.isValidMac(lMacAddress)) {
			throw new LicenseException("无效的使用许可(Host)!");
		}
	}

	private static String loadLicenseFile() {
		String sLicenseContent = "";
		Class clazz = UserLicenseMgr.class;
		String filename = "";
		try {
			java.net.URL url = clazz.getClassLoader().getResource("license/LICENSE.cms");
			// No licence file: readFile("") then reports it as missing.
			if (url != null) {
				filename = url.toURI().getPath();
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		String[] keys = {};
		try {
			System.out.println(filename);
			keys = CMyFile.readFile(filename);
		} catch (CMyException e) {
			int nErrNumber = e.getErrNo();
			// Error 55 from CMyFile.readFile gets its own message, apart from other read errors.
			if (55 == nErrNumber) {
				throw new LicenseException("非法使用!没有找到合法的License.");
			}
			throw new LicenseException("系统启动异常!校验使用许可失败");
		}
		// Every non-null line must be exactly 64 characters after trimming, or loading fails at
		// once; lines whose decoded host part fails isValidMac are skipped.
		for (int i = 0; i < keys.length; i++) {
			sLicenseContent = keys[i];
			if (sLicenseContent != null) {
				sLicenseContent = sLicenseContent.trim();
				if (sLicenseContent.length() != 64) {
					throw new LicenseException("无效的License!您必须购买一个合法的使用许可.");
				}
				String decodeContent = LicenseUtil
						.decodeRadix64(sLicenseContent);
				String sKey = LicenseUtil.decodeRadix64(decodeContent);
				String key = CKeyUtil.DecodeKey(sKey);
				String temp = key.substring(0, 12);
				while ((temp.charAt(0) == '0') && (temp.length() > 0)) {
					temp = temp.substring(1);
				}
				long lMacAddress = Long.parseLong(temp);
				if (MacAddressHelper.isValidMac(lMacAddress)) {
					sLicenseContent = key;
					break;
				}
			}
		}
		// After the loop this holds the decoded key only on break; otherwise it is the last raw
		// 64-character line, so length 64 here means no line matched.
		if ((sLicenseContent == null) || (sLicenseContent == "")
				|| (sLicenseContent.length() == 64)) {
			throw new LicenseException("无效的License!您必须购买一个合法的使用许可.");
		}
		return sLicenseContent;
	}

	public static void main(String[] args) {
		System.out.println(loadLicenseFile());
	}
}

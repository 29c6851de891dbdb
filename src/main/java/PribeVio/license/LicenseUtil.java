/*
 * Decodes MIME Base64 text, line breaks allowed, into a string holding one char per decoded byte.
 */
package PribeVio.license;

import java.util.Base64;

/**
 * 许可文件工具
 */
public class LicenseUtil
{
	/**
	 * Radix-64 (Base64) 解码
	 */
	public static String decodeRadix64( String _sSrc )
	{
		return new String( Base64.getMimeDecoder().decode( _sSrc ), java.nio.charset.StandardCharsets.ISO_8859_1 );
	}
}

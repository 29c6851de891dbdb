/*
 * Static string and time helpers: replacing substrings, formatting the current date or time,
 * escaping quotes in length-limited text, rounding floats and truncating date-time strings.
 * validString builds on replace. Every method is synchronized on the class, so calls from
 * different threads run one at a time.
 */
package dbtools.tools;

import java.math.BigDecimal;
import java.util.Calendar;

public final class Tools {
	/**
	 * Replaces every occurrence of sold. Null or empty source gives "", and any exception also
	 * gives "".
	 */
	public static synchronized String replace(String source, String sold, String snew) {
		if (source == null || source.length() == 0) {
			return "";
		}
		if (sold.equals(snew)) {
			return source;
		}
		try {
			StringBuffer sTemp = new StringBuffer(source);
			int i = 0;
			while (sTemp.toString().indexOf(sold, i) != -1) {
				int pos = sTemp.toString().indexOf(sold, i);
				// The search resumes after the inserted text, so a snew that contains sold is not
				// matched again; replace("a'b'", "'", "''") gives "a''b''".
				i = pos + snew.length();
				sTemp.replace(pos, pos + sold.length(), snew);
			}
			return sTemp.toString();
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Reads the current time. DATE gives yyyy-MM-dd and TIME gives HH:mm:ss, both zero-padded.
	 * YEAR, MONTH (1-based) and DAY give unpadded numbers. Any other keyword gives "".
	 */
	public static synchronized String getDT(String Parameter) {
		if (Parameter == null || Parameter.length() == 0) {
			return "";
		}
		Calendar Now = Calendar.getInstance();
		try {
			String sDate;
			String sTime;

			if (Parameter.equals("DATE")) {
				sDate = "";

				sDate = sDate + Now.get(Calendar.YEAR) + "-";

				if (1 + Now.get(Calendar.MONTH) < 10)
					sDate = sDate + "0" + (1 + Now.get(Calendar.MONTH)) + "-";
				else
					sDate = sDate + (1 + Now.get(Calendar.MONTH)) + "-";

				if (Now.get(Calendar.DAY_OF_MONTH) < 10)
					sDate = sDate + "0" + Now.get(Calendar.DAY_OF_MONTH);
				else
					sDate = sDate + Now.get(Calendar.DAY_OF_MONTH);

				return sDate;
			} else if (Parameter.equals("YEAR")) {
				return Now.get(Calendar.YEAR) + "";
			} else if (Parameter.equals("MONTH")) {
				return (1 + Now.get(Calendar.MONTH)) + "";
			} else if (Parameter.equals("DAY")) {
				return Now.get(Calendar.DAY_OF_MONTH) + "";
			} else if (Parameter.equals("TIME")) {
				sTime = "";

				if (Now.get(Calendar.HOUR_OF_DAY) < 10) {
					sTime = sTime + "0";
				}
				sTime = sTime + Now.get(Calendar.HOUR_OF_DAY) + ":";

				if (Now.get(Calendar.MINUTE) < 10) {
					sTime = sTime + "0";
				}
				sTime = sTime + Now.get(Calendar.MINUTE) + ":";

				if (Now.get(Calendar.SECOND) < 10) {
					sTime = sTime + "0";
				}
				sTime = sTime + Now.get(Calendar.SECOND);

				return sTime;
			} else {
				return "";
			}

		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Truncates to iLength before doubling quotes, so the result can be longer: "ab'" with iLength
	 * 3 gives "ab''".
	 */
	public static synchronized String validString(String sInput, int iLength) {
		if (sInput == null) {
			return "";
		}
		if (sInput.length() > iLength) {
			return replace(sInput.substring(0, iLength), "'", "''");
		} else {
			return replace(sInput, "'", "''");
		}
	}

	/**
	 * 保留指定的精度
	 */
	public static synchronized String formatFloat(float fv, int iDec) {
		// new BigDecimal(float) keeps the exact binary value, so rounding works on it. 0.125f is
		// exact and gives 0.13 with iDec 2.
		BigDecimal d = new BigDecimal(fv);
		d = d.setScale(iDec, BigDecimal.ROUND_HALF_UP);
		String st = d.toString();
		int iDot = st.indexOf(".");
		if (iDot >= 0 && st.length() - iDot > iDec) {
			st = st.substring(0, iDot + iDec + 1);
		}
		return st;
	}

	/**
	 * 保留时间的精度，1秒，2分，3日
	 */
	public static synchronized String formatDateTime(String sDateTime, int iType) {
		if (sDateTime == null) {
			return "";
		}
		sDateTime = sDateTime.trim();
		if (sDateTime.length() == 0) {
			return "";
		}
		// The lengths 19, 16 and 10 match "yyyy-MM-dd HH:mm:ss" cut to seconds, minutes and days.
		// Any other iType returns the trimmed input unchanged.
		if (iType == 1) {
			if (sDateTime.length() > 19) {
				return sDateTime.substring(0, 19);
			}
		} else if (iType == 2) {
			if (sDateTime.length() > 16) {
				return sDateTime.substring(0, 16);
			}
		} else if (iType == 3) {
			if (sDateTime.length() > 10) {
				return sDateTime.substring(0, 10);
			}
		}
		return sDateTime;
	}

}

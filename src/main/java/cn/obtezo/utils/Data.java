/*
 * String check helper; strings of only spaces count as valid.
 */
package cn.obtezo.utils;

public class Data {
	/**
	 * True for a non-null, non-empty string.
	 */
	public static boolean isValidString(String s) {
		return s != null && s.length() > 0;
	}
}

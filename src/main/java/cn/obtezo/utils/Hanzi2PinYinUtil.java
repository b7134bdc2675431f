/*
 * Null-tolerant wrappers around PinyinUtils.getPinyinName.
 */
package cn.obtezo.utils;

import cn.obtezo.mediaplayer.util.PinyinUtils;

public class Hanzi2PinYinUtil {
	/**
	 * Pinyin of the whole name without tones or spaces, "" for null.
	 */
	public static String getPinYin(String hanzi) {
		if (hanzi == null)
			return "";
		return PinyinUtils.getPinyinName(hanzi);
	}

	/**
	 * Pinyin of the first character (the family name), "" for null or empty.
	 */
	public static String getFirstChar(String hanzi) {
		if (hanzi == null || hanzi.isEmpty())
			return "";
		// Only the first char is converted, so a two-character name gives the reading of its first
		// character alone.
		return PinyinUtils.getPinyinName(hanzi.substring(0, 1));
	}
}

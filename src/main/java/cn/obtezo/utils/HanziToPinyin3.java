/*
 * Turns text into per-character tokens with pinyin4j, using one lazily created shared instance.
 * Its output format is lowercase and toneless, with ü written as v. get walks the string one char
 * at a time, asks pinyin4j for readings, and otherwise keeps the character itself as the target.
 */
package cn.obtezo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens, one per character: a Chinese character becomes a PINYIN token whose
 * target is its (first) reading, any other character a LATIN or UNKNOWN token kept as it is.
 */
public class HanziToPinyin3 {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		public String source;
		public String target;
	}

	/**
	 * Created on the first getInstance call; the method is synchronized so two threads cannot
	 * build two instances.
	 */
	private static HanziToPinyin3 sInstance = null;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin3() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin3 getInstance() {
		if (sInstance == null)
			sInstance = new HanziToPinyin3();
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Null input gives an empty list rather than null.
		if (input == null)
			return tokens;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			Token token = new Token();
			token.source = String.valueOf(c);
			token.target = token.source;
			String[] readings = null;
			try {
				// pinyin4j returns null for a character with no Chinese reading, which sends it to
				// the LATIN or UNKNOWN branch.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				token.type = Token.PINYIN;
				// A character with several readings keeps only the first one listed, whatever the
				// surrounding text.
				token.target = readings[0];
			} else if (c < 128) {
				token.type = Token.LATIN;
			} else {
				token.type = Token.UNKNOWN;
			}
			tokens.add(token);
		}
		return tokens;
	}
}

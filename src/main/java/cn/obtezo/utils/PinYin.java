/*
 * Converts a string to lowercase pinyin by joining the tokens HanziToPinyin3 returns, taking the
 * converted text for type 2 tokens and the source text for the rest; a null or empty token list
 * yields an empty string.
 */
package cn.obtezo.utils;

import java.util.ArrayList;

public class PinYin {
	/**解析汉字的拼音
	 * @param str
	 * @return
	 */
	public static String getPinYin(String str){
		ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(str);
		
		StringBuilder pinyin3 = new StringBuilder();
		if(tokens != null && tokens.size() > 0) {
			for (HanziToPinyin3.Token token : tokens) {
				// type 2: pinyin token, use its converted text
				if (2 == token.type) {
					pinyin3.append(token.target);
				} else {
					pinyin3.append(token.source);
				}
			}
		}
		return pinyin3.toString().toLowerCase();
	}
}

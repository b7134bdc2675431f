/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, either as a full spelling or
 * as one first letter per character.
 */
package cn.obtezo.mediaplayer.module.data;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * Shared by both methods: lowercase output, no tone marks, and ü written as v.
     */
    static HanyuPinyinOutputFormat spellFormat;
    static {
        spellFormat = new HanyuPinyinOutputFormat();
        spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Syllables are joined with no separator and non-Chinese characters are kept, e.g. "你好A" gives
     * "nihaoA"; a format error returns "".
     */
    public static String getPinyinName(String src) {
        try {
            return PinyinHelper.toHanYuPinyinString(src, spellFormat, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Converts one character at a time and keeps the first letter of each result, e.g. "你好A" gives
     * "nhA"; a character whose conversion throws is skipped, and a null src throws at length().
     */
    public static String getSimplePinyinName(String src) {
        int len = src.length();
        String s = "";
        for (int i = 0; i < len; i++) {
            String pinyinName = src.substring(i, i+1);
            try {
                s += PinyinHelper.toHanYuPinyinString(pinyinName, spellFormat, "", true).substring(0,1);
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return s;
    }
}

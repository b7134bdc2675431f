/*
 * Converts names to pinyin using one shared static format: lowercase, no tone marks, and ü written
 * as 'v'. getPinyinName converts the whole string at once. getSimplePinyinName converts character
 * by character and keeps the first letter of each result, which gives initials. A format exception
 * is printed, and the empty or partial string built so far is returned.
 */
package cn.obtezo.mediaplayer.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	
	static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
	
	static {
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	
	public static String getPinyinName(String name) {
		String pynames = "";
		try {  
            // The empty separator joins syllables, and true keeps characters without pinyin as
            // they are, so "ab中" becomes "abzhong".
            pynames = PinyinHelper.toHanYuPinyinString(name, spellFormat, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {  
            e.printStackTrace();  
        }
		return pynames;
	}
	
	public static String getSimplePinyinName(String name) {
		String pynames = "";
    	int size = name.length();   	
    	String tmpName;
    	
    	String s;
        for (int i=0; i<size; i++) {
        	s = name.substring(i,i+1);
        	try {  
        		tmpName = PinyinHelper.toHanYuPinyinString(s, spellFormat, "", true);
        		// Only the first letter of each result is kept, so "中国" gives "zg" and "A中" gives
        		// "Az".
        		pynames += tmpName.substring(0, 1);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            	e.printStackTrace();
            }
        }
        
        return pynames;
	}
}

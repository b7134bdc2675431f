package cn.obtezo.mediaplayer.util;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Only space, tab, CR and LF count as blank. Other whitespace makes the string non-empty.
     */
    public static boolean isEmpty(String s) {
        if (s == null || "".equals(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    public static boolean isDirectory(String absolutePath) {
        // Null, empty and nonexistent paths all count as directories.
        if (absolutePath == null || absolutePath.equals("")) {
            return true;
        }
        File file = new File(absolutePath);
        return !file.isFile();
    }

    /**
     * get parent folder path
     * @param folder
     * @return
     */
    public static String getParent(String folder) {
        // The path must contain "/", or substring(0, -1) throws. Example: "/sdcard/a.mp3" gives
        // "/sdcard".
        return isEmpty(folder) ? null : folder.substring(0, folder.lastIndexOf("/"));
    }

    /**
     * convert strings to pinyin strings used for components sorting
     * @param str - string to be transliterated
     * @return transliteration in pinyin for string
     */
    public static String getPinyinString(String str)
    {
        String ret = filterString(PinyinUtils.getPinyinName(str)).toLowerCase(Locale.getDefault());

        if(ret.equals(""))
        {
            // '|' is above 'z' and all digits, so names with no letters or digits sort last.
            return "|";
        }

        return ret;
    }

    /**
     * convert strings to pinyin string used for components sorting
     * @param str - string to be transliterated
     * @return transliteration in pinyin for string
     */
    public static String getSimplePinyinString(String str) {
        String ret = filterString(PinyinUtils.getSimplePinyinName(str).toLowerCase(Locale.getDefault()));
        if (ret.equals("")) {
            return "|";
        }
        return ret;
    }

    //get punctuation filter
    public static String filterString(String origString) {
        // Inside a character class '|' is literal, so '|' characters survive the filter.
        String patternString = "[^a-z|A-Z|0-9]";
        Pattern p = Pattern.compile(patternString);
        String filterStr = p.matcher(origString).replaceAll("").trim();
        return filterStr;
    }

    public static String getFileName(String filePath) {
        if (isEmpty(filePath)) {
            return null;
        }
        // Without "/", lastIndexOf gives -1 and the whole string is returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * Gets the path exclude file.
     * 
     * @param path the path
     * @return exclude file path.
     */
    public static String getFileParentPath(String path) {
        if (isEmpty(path)) {
            return null;
        }
        // The path must contain "/", or substring(0, -1) throws.
        return path.substring(0, path.lastIndexOf("/"));
    }
}

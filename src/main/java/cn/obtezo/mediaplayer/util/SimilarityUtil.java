/*
 * Provides two string comparisons. getSimilarity scores two strings from their Levenshtein edit
 * distance. isSimilarString first folds some letter pairs, then accepts equal strings, or a
 * containment where the contained string is longer than four characters.
 */
package cn.obtezo.mediaplayer.util;

public class SimilarityUtil {

    public static float getSimilarity(String base, String target) {
        // edit distance table
        int[][] arr = new int[base.length() + 1][target.length() + 1];

        // Row 0 and column 0 hold the cost of building a prefix from the empty string, which is
        // its length.
        for (int i = 0; i <= base.length(); i++) {
            arr[i][0] = i;
        }
        for (int i = 0; i <= target.length(); i++) {
            arr[0][i] = i;
        }
        for (int i = 1; i <= base.length(); i++) {
            for (int j = 1; j <= target.length(); j++) {
                int init;
                if (base.charAt(i - 1) == target.charAt(j - 1)) {
                    init = 0;
                } else {
                    init = 1;
                }
                // Takes the cheapest of substitute (free when the characters match), insert and
                // delete.
                arr[i][j] = min(arr[i - 1][j - 1] + init, arr[i][j - 1] + 1, arr[i - 1][j] + 1);

            }
        }

        System.out.println("字符串\"" + base + "\"与\"" + target + "\"的比较");
        System.out.println("差异步骤：" + arr[base.length()][target.length()]);

        // 计算相似度
        float similarity = 1 - (float) arr[base.length()][target.length()]
                / Math.max(base.length(), target.length());
        System.out.println("相似度：" + similarity);
        return similarity;
    }

    private static int min(int... is) {
        int min = Integer.MAX_VALUE;
        for (int i : is) {
            if (min > i) {
                min = i;
            }
        }
        return min;
    }

    public static boolean isSimilarString(String source, String tagtet) {
        // A null or empty argument on either side gives false before any folding.
        if (source == null || source.isEmpty() || tagtet == null || tagtet.isEmpty()) {
            return false;
        }

        String sourceStr = replaceHeadAndTailString(source);
        String targetStr = replaceHeadAndTailString(tagtet);
        if (sourceStr.equals(targetStr)) {
            return true;
        }
        // The length check applies to the folded string. For example, "zhang" and "zan" both fold
        // to "zan" and match as equal strings.
        if (sourceStr.contains(targetStr) && targetStr.length() > 4) {
            return true;
        }
        if (targetStr.contains(sourceStr) && sourceStr.length() > 4) {
            return true;
        }
        return false;
    }

    private static String replaceHeadAndTailString(String src) {
        String tempStr = replaceHeadString(src);
        tempStr = replaceTailString(tempStr);
        return tempStr;
    }

    private static String replaceHeadString(String src) {
        // Only the first pair found in this chain is folded. "zhch" becomes "zch", and "l" becomes
        // "n" only when none of the earlier pairs is present.
        if (src.contains("zh")) {
            return src.replaceAll("zh", "z");
        } else if (src.contains("ch")) {
            return src.replaceAll("ch", "c");
        } else if (src.contains("sh")) {
            return src.replaceAll("sh", "s");
        } else if (src.contains("l")) {
            return src.replaceAll("l", "n");
        }

        return src;
    }

    private static String replaceTailString(String src) {
        // Also folds just one ending: "zhang" ends up as "zan" after the head fold to "zang".
        if (src.contains("ang")) {
            return src.replaceAll("ang", "an");
        } else if (src.contains("eng")) {
            return src.replaceAll("eng", "en");
        } else if (src.contains("ing")) {
            return src.replaceAll("ing", "in");
        }
        return src;
    }
}

/*
 * Orders albums by pinyin name, comparing char codes one by one. When one name is a prefix of the
 * other, the shorter sorts first: "ab" against "abc" gives 2 - 3 = -1. Both names must be
 * non-null.
 */
package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.entity.Album;

import java.util.Comparator;

public class AlbumComparator implements Comparator<Album> {
	@Override
	public int compare(Album arg0, Album arg1) {

		int iMinLength = arg0.getPinyinName().length();
		int iOtherLength = arg1.getPinyinName().length();
		int iLength = (iMinLength >= iOtherLength) ? iOtherLength : iMinLength;
		for (int i = 0; i < iLength; i++) {
			char cMineVal = arg0.getPinyinName().toCharArray()[i];
			char cOtherVal = arg1.getPinyinName().toCharArray()[i];
			if (cMineVal > cOtherVal) {
				return 1;
			} else if (cMineVal < cOtherVal) {
				return -1;
			}
		}

		return iMinLength - iOtherLength;
	}

}

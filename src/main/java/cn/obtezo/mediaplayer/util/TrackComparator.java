package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.entity.Track;

import java.util.Comparator;

/**
 * Compares pinyin names by char code over the shorter length. A name that is a prefix of the other
 * sorts before it, so "abc" comes before "abcd".
 */
public class TrackComparator implements Comparator<Track> {
    @Override
    public int compare(Track lhs, Track rhs) {
        int position = 0;
        if (lhs.getPinyinName().length() < rhs.getPinyinName().length()) {
            // compare up to the length of the shorter name
            position = lhs.getPinyinName().length();
        } else {
            position = rhs.getPinyinName().length();
        }

        for (int i = 0; i < position; i++) {
            char ch0 = lhs.getPinyinName().toCharArray()[i];
            char ch1 = rhs.getPinyinName().toCharArray()[i];
            if (ch0 > ch1) {
                return 1;
            }
            else if (ch0 < ch1) {
                return -1;
            }
        }

        return lhs.getPinyinName().length() - rhs.getPinyinName().length();
    }
}

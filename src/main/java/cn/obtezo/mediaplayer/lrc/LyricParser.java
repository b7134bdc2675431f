/*
 * Turns the full text of an LRC file into LyricItem objects through the single parser method. The
 * instance is a lazily created singleton that keeps no state between calls, so parser can be
 * called repeatedly. Parsing reads line by line and collects each line's leading tags, then a
 * second pass sorts all items and fills in their end times.
 */
package cn.obtezo.mediaplayer.lrc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text. Each "[mm:ss.xx]" time tag of a line starts an item with that line's text;
 * tags without a time ("[ar:...]") are skipped. Items are sorted by start, and each ends where the
 * next one starts (the last one never ends).
 */
public class LyricParser {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private static LyricParser mLyricParser;

    public static synchronized LyricParser getInstance() {
        if (mLyricParser == null) {
            mLyricParser = new LyricParser();
        }
        return mLyricParser;
    }

    public List<LyricItem> parser(String lyricContents) throws IOException {
        List<LyricItem> items = new ArrayList<LyricItem>();
        BufferedReader reader = new BufferedReader(new StringReader(lyricContents));
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher m = TIME_TAG.matcher(line);
            List<Integer> starts = new ArrayList<Integer>();
            int textStart = 0;
            // Only tags chained at the very start of the line count, since each match must begin
            // where the last one ended. So "[00:01.00][00:05.00]text" gives two items with the
            // same text, while a tag after the text stops the loop.
            while (m.find() && m.start() == textStart) {
                // Converts minutes and seconds to milliseconds; for example [01:02.50] gives
                // (1*60+2)*1000 = 62000, then the fraction "50" is padded to "500", for 62500 in
                // all.
                int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
                if (m.group(3) != null) {
                    // "xx" is hundredths, "xxx" milliseconds
                    String frac = (m.group(3) + "00").substring(0, 3);
                    ms += Integer.parseInt(frac);
                }
                starts.add(ms);
                textStart = m.end();
            }
            // A line with no leading time tag leaves starts empty and adds no item.
            String sentence = line.substring(textStart).trim();
            for (Integer start : starts) {
                LyricItem item = new LyricItem();
                item.setStartTime(start);
                item.setSentence(sentence);
                items.add(item);
            }
        }
        // Collections.sort is stable, so items with equal start times keep their order from the
        // text.
        Collections.sort(items, new Comparator<LyricItem>() {
            @Override
            public int compare(LyricItem lhs, LyricItem rhs) {
                return lhs.getStartTime() - rhs.getStartTime();
            }
        });
        for (int i = 0; i < items.size(); i++) {
            // The last item gets Integer.MAX_VALUE as its end, so it stays current to the end of
            // any track.
            items.get(i).setEndTime(i + 1 < items.size() ? items.get(i + 1).getStartTime() : Integer.MAX_VALUE);
        }
        return items;
    }
}

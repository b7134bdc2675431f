/*
 * Holds one lyric line with its start and end times, and tells whether a given millisecond
 * position falls inside that span.
 */
package cn.obtezo.mediaplayer.lrc;

public class LyricItem {

    private String sentence = "";//歌词
    private int startTime = 0;//开始时间
    private int endTime = 0;//结束时间

    /**
     * 构造LyricItem对象
     */

    public LyricItem() {

    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * 传入毫秒数，返回是否在这个截取歌词内部
     *
     * @param ms milliseconds
     * @return true or false
     */
    public boolean isInTime(int ms) {
        // Both ends are inclusive: with startTime 1000 and endTime 2000, both 1000 and 2000 return
        // true. A default item, 0 to 0, matches only 0.
        if (ms >= startTime && ms <= endTime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "LyricItem [lyric=" + sentence + ", starTime=" + startTime
                + ", endTime=" + endTime + "]";
    }
}

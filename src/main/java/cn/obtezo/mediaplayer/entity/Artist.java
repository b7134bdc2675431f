/*
 * Plain bean for one artist: its name, a track count held as a String, and a pinyin name. toString
 * prints only the name and the count.
 */
package cn.obtezo.mediaplayer.entity;

public class Artist {

    private String name;
    /**
     * Held as text rather than a number, so callers must parse it before any arithmetic or numeric
     * comparison.
     */
    private String childCount;
    private String pinyinName;

    public Artist() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Number of tracks of the artist, as read from the database.
     */
    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    @Override
    public String toString() {
        return "Artist [name=" + name + ", childCount=" + childCount + "]";
    }
}

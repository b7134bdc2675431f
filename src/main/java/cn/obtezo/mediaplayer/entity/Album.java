/*
 * Plain bean for one album: its title, its artist and a pinyin form of its name, each with a
 * getter and a setter. toString shows only the title and the artist, leaving the pinyin name out.
 */
package cn.obtezo.mediaplayer.entity;

public class Album {

    private String title;
    private String artist;
    private String pinyinName;

    public Album() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    @Override
    public String toString() {
        return "Album [title=" + title + ", artist=" + artist + "]";
    }
}

/*
 * Holds the metadata of one track on top of the path fields inherited from FileInfo. It stores
 * names, the extension, four pinyin strings (for the name, its simple form, the artist and the
 * album), and the duration, size and bitrate. getParentPath and setParentPath are aliases of the
 * FileInfo parent-path accessors, so both pairs of names refer to the same field.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * A music track as stored in the tracks table. Its folder is the FileInfo parent path. Duration is
 * in seconds.
 */
public class Track extends FileInfo {

    private String trackName;
    private String albumName;
    private String artistName;
    private String extName;
    private String pinyinName;
    private String pinyinName_simple;
    private String pinyinName_artist;
    private String pinyinName_album;
    /**
     * A boxed Integer, unlike size and bitrate, so it stays null until set and getDuration can
     * return null; callers that unbox it need a null check.
     */
    private Integer duration;
    /**
     * Primitive fields default to 0 when never set, so a 0 here cannot be told apart from a value
     * that was never assigned.
     */
    private long size;
    private int bitrate;

    public Track() {
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    /**
     * Has no field of its own: it reads the parent path stored in FileInfo, so setFileParentPath
     * and setParentPath change the same value.
     */
    public String getParentPath() {
        return getFileParentPath();
    }

    public void setParentPath(String parentPath) {
        setFileParentPath(parentPath);
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public String getPinyinName_simple() {
        return pinyinName_simple;
    }

    public void setPinyinName_simple(String pinyinName_simple) {
        this.pinyinName_simple = pinyinName_simple;
    }

    public String getPinyinName_artist() {
        return pinyinName_artist;
    }

    public void setPinyinName_artist(String pinyinName_artist) {
        this.pinyinName_artist = pinyinName_artist;
    }

    public String getPinyinName_album() {
        return pinyinName_album;
    }

    public void setPinyinName_album(String pinyinName_album) {
        this.pinyinName_album = pinyinName_album;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        // Includes the inherited path through getFilePath, since filePath is private to FileInfo.
        return "Track [trackName=" + trackName + ", artistName=" + artistName + ", albumName=" + albumName
                + ", duration=" + duration + ", filePath=" + getFilePath() + "]";
    }
}

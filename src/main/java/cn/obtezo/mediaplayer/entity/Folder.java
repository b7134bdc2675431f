/*
 * Plain bean for one folder of tracks: its display name, its path and a track count held as a
 * String; toString prints all three.
 */
package cn.obtezo.mediaplayer.entity;

public class Folder {

    private String name;
    private String path;
    /**
     * Text, not a number: parse it before comparing or summing.
     */
    private String childCount;

    public Folder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Number of tracks in the folder, as read from the database.
     */
    public String getChildCount() {
        return childCount;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    @Override
    public String toString() {
        return "Folder [name=" + name + ", path=" + path + ", childCount=" + childCount + "]";
    }
}

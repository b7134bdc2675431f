/*
 * Describes a play-list file by its full path and its folder path, held as independent fields that
 * callers must keep consistent. The file name is not stored but derived from the path on each
 * call. Track extends this class to add metadata.
 */
package cn.obtezo.mediaplayer.entity;

import cn.obtezo.mediaplayer.util.FileUtils;

/**
 * A file of a play list: its path and the folder it lies in.
 */
public class FileInfo {

    private String filePath;
    private String fileParentPath;
    private FileUtils.FileType fileType;

    public FileInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileParentPath() {
        return fileParentPath;
    }

    public void setFileParentPath(String fileParentPath) {
        this.fileParentPath = fileParentPath;
    }

    /**
     * The last segment of the path, e.g. "/mnt/usb/a.mp3" gives "a.mp3".
     */
    public String getFileName() {
        // With no slash, lastIndexOf gives -1, so the whole path is returned; a path ending in a
        // slash gives an empty string.
        return filePath == null ? null : filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public FileUtils.FileType getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return "FileInfo [filePath=" + filePath + ", fileParentPath=" + fileParentPath + "]";
    }
}

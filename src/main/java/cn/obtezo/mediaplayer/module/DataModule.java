/*
 * Gives app code one shared entry point to the music database: every query method forwards to a
 * DBUtil built from the application context when the singleton is first requested. Folder, album,
 * artist and track lists come straight from DBUtil, and getFileList chooses which database column
 * to filter on from the name of a list type. Inserts are checked against the stored file path
 * first, so a track already on record is not added twice.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.data.DBUtil;

import java.util.ArrayList;

public class DataModule {

    private static DataModule instance;

    private DBUtil dbUtil;

    private Context mContext;

    public static synchronized DataModule getInstance() {
        if (instance == null) {
            instance = new DataModule();
        }
        return instance;
    }

    /**
     * The application context is read once, at the first getInstance call, and handed to DBUtil;
     * both are kept for the life of the singleton.
     */
    private DataModule() {
        this.mContext = MediaApplication.getInstance().getContext();
        dbUtil = new DBUtil(mContext);
    }

    public ArrayList<Folder> getMusicFolders() {
        return dbUtil.getFolders();
    }

    public ArrayList<Album> getMusicAlbums() {
        return dbUtil.getMusicAlbums();
    }

    public ArrayList<Artist> getMusicArtists() {
        return dbUtil.getMusicArtists();
    }

    public ArrayList<Track> getMusicTracks() {

        return dbUtil.getMusicTracksSort();
    }

    public ArrayList<Track> getFolderMusicTracks(String folderpath) {
        Log.d("test_model", "folderpath:" + folderpath);
        return dbUtil.getTracksByFolderParam(folderpath);
    }

    public ArrayList<Track> getAlbumMusicTracks(String albumName) {
        return dbUtil.getTracksByAlbumParam(albumName);
    }

    public ArrayList<Track> getArtistMusicTracks(String artistName) {
        return dbUtil.getTracksByArtistParam(artistName);
    }


    public void insertTrackInfo(Track track) {
        // Skips the insert when a row with the same filePath already exists, so a file seen again
        // by repeated scans is stored only once.
        if (!queryTrackPathExist(track.getFilePath()))
            dbUtil.insertTrackInfo(track);

    }

    public Boolean queryTrackPathExist(String path) {
        return dbUtil.isHasMusicPath("filePath", path);
    }

    public Track getTrackByPath(String path) {
        return dbUtil.getTrackInfo("filePath", path);
    }

    public ArrayList<FileInfo> getFileList(String type, String name) {

        // Matches type against the names of TrackListType constants; for example, ALBUM_LIST
        // filters the albumName column by name, and TRACK_ALL_LIST passes an empty column and
        // value to DBUtil. An unknown or null type falls through to a new empty list.
        if (MusicPlayerModule.TrackListType.ARTIST_LIST.toString().equals(type)) {
            return dbUtil.getMusicFileinfo("artistName", name);
        } else if (MusicPlayerModule.TrackListType.ALBUM_LIST.toString().equals(type)) {
            return dbUtil.getMusicFileinfo("albumName", name);
        } else if (MusicPlayerModule.TrackListType.FLODER_LIST.toString().equals(type)) {
            return dbUtil.getMusicFileinfo("parentPath", name);
        } else if (MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString().equals(type)) {
            return dbUtil.getMusicFileinfo("", "");
        } else {
            return new ArrayList<FileInfo>();
        }

    }
    public void deleteNoExistMusic(String filePath){
        dbUtil.deleteNoExistMusic(filePath);
    }
}

/*
 * Stores scanned audio tracks in the SQLite table "tracks" through DatabaseHelper and reads them
 * back as Track, Folder, Album, Artist and FileInfo lists for browsing. Listing queries keep only
 * rows whose filePath starts with a currently mounted volume path from ObtezoStorageManager, so
 * rows for removed storage stay in the table but are hidden. Rows become Track objects through
 * parseTrackCursor, and the sorted variants order tracks with TrackComparator and albums with
 * AlbumComparator. Database errors are caught and printed, so callers get an empty list, false or
 * a blank Track instead of an exception, except in deleteNoExistMusic.
 */
package cn.obtezo.mediaplayer.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.scanner.ObtezoStorageManager;
import cn.obtezo.mediaplayer.util.AlbumComparator;
import cn.obtezo.mediaplayer.util.TrackComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBUtil {

    private String TAG = "DBUtil";
    /**
     * When true, several methods log each folder, query and row they handle through Log.d.
     */
    private Boolean DEBUG = true;

    private DatabaseHelper dbHelper;
    /**
     * Each method fetches this again from dbHelper right before use, so no method depends on a
     * value left by an earlier call.
     */
    private SQLiteDatabase db;

    private Context context;

    /**
     * Projection shared by every query whose rows go through parseTrackCursor; it must include
     * every column that method reads.
     */
    static String[] columns = {"trackName", "albumName", "artistName", "size", "duration", "extName",
            "filePath", "parentPath", "pinyinName", "pinyinName_simple", "pinyinName_artist", "pinyinName_album",
            "bitrate"};

    public DBUtil(Context context) {
        this.context = context;
        // The database file "FlyMedia_db" is only opened when a method first asks dbHelper for a
        // readable or writable database.
        dbHelper = new DatabaseHelper(context, "FlyMedia_db");
    }

    /**
     * The type argument is pasted in as the column name and filePath is bound as the value;
     * returns true as soon as one row matches, false on no match or on error, and does not check
     * mounted volumes.
     */
    public Boolean isHasMusicPath(String type, String filePath) {
        Cursor cursor = null;
        String where = type + "=?";

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("tracks", columns, where, new String[] {filePath}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void insertTrackInfo(Track track) {
        try {
            db = dbHelper.getWritableDatabase();
            // The tracks table has no unique key, so inserting the same filePath twice stores two
            // rows.
            db.insert("tracks", null, getSongsValues(track));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //查询文件夹类型的音乐
    public ArrayList<Track> getTracksByFolderParam(String folderParam) {
        return getTracksByType("parentPath", folderParam);
    }

    //查询专辑类型的音频
    public ArrayList<Track> getTracksByAlbumParam(String albumParam) {
        return getTracksByType("albumName", albumParam);
    }

    //查询艺术家类型的音频
    public ArrayList<Track> getTracksByArtistParam(String artistParam) {
        return getTracksByType("artistName", artistParam);
    }

    //查询同一类型中的音频(歌曲名, 专辑名 ,艺术家)
    private ArrayList<Track> getTracksByType(String type, String param) {

        // The empty list is replaced by the query result, which is then sorted in place, so the
        // return value of getTracksByLetterOrder is not needed.
        ArrayList<Track> trackArrayList = new ArrayList<Track>();
        trackArrayList = getTracksByParam(type, param);

        //排序
        getTracksByLetterOrder(trackArrayList);
        return trackArrayList;
    }

    /**
     * Groups mounted tracks by parentPath, giving one Folder per directory with its track count
     * kept as a string.
     */
    public ArrayList<Folder> getFolders() {
        ArrayList<Folder> folders = new ArrayList<Folder>();
        String where = appendMountVolumePaths("");
        String sql = "select parentPath,count(*) from tracks where " +
                where + " group by parentPath";
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if(cursor != null){
                while (cursor.moveToNext()){
                    Folder folder = new Folder();
                    String folderPath = cursor.getString(cursor.getColumnIndex("parentPath"));
                    String folderCount = cursor.getString(cursor.getColumnIndex("count(*)"));
                    // The name is the text after the last slash, so "/storage/usb0/Music" gives
                    // "Music"; a path with no slash gives lastIndexOf -1, start 0, and the whole
                    // string.
                    folder.setName(folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length()));
                    folder.setPath(folderPath);
                    folder.setChildCount(folderCount);
                    folders.add(folder);
                    if (DEBUG) {
                        Log.d(TAG, "[getFolders] folder:" + folder);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folders;
    }


    /**
     * A null track gives an empty ContentValues; otherwise every column of the tracks table except
     * none is filled from the Track getters.
     */
    private ContentValues getSongsValues(Track track) {
        ContentValues cv = new ContentValues();
        if (null != track) {
            cv.put("trackName", track.getTrackName());
            cv.put("albumName", track.getAlbumName());
            cv.put("artistName", track.getArtistName());
            cv.put("size", Long.valueOf(track.getSize()));
            cv.put("duration", track.getDuration());
            cv.put("extName", track.getExtName());
            cv.put("filePath", track.getFilePath());
            cv.put("parentPath", track.getParentPath());
            cv.put("pinyinName", track.getPinyinName());
            cv.put("pinyinName_simple", track.getPinyinName_simple());
            cv.put("pinyinName_album", track.getPinyinName_album());
            cv.put("pinyinName_artist", track.getPinyinName_artist());
            cv.put("bitrate", track.getBitrate());
        }
        return cv;
    }

    /**
     * Builds a parenthesised OR of prefix matches, e.g. mounted paths "/mnt/a" and "/mnt/b" with
     * where "" give "(filePath LIKE '/mnt/a%' OR filePath LIKE '/mnt/b%')".
     */
    private String appendMountVolumePaths(String where) {
        String whereClause = "(" + where;
        // Re-initialised on each call so the list reflects volumes mounted right now.
        ObtezoStorageManager.init(context);
        List<String> mountVolumePathList = ObtezoStorageManager.getMountedVolumePaths();
        for (int i = 0; i < mountVolumePathList.size(); i++) {
            if(i == 0){
                whereClause += "filePath LIKE '" + mountVolumePathList.get(i) + "%'";
            }else {
                whereClause += " OR " + "filePath LIKE '" + mountVolumePathList.get(i) + "%'";
            }
        }
        whereClause = whereClause + ")";
        return whereClause;
    }

    /**
     * get TrackInfo by the given column and value
     */
    public Track getTrackInfo(String whereColumn, String whereValue) {
        Cursor cursor = null;
        String where = whereColumn + "=?";
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("tracks", columns, where, new String[] {whereValue}, null, null, null);
            if (cursor != null) {
                // The move result is ignored because an empty result is caught by the count check
                // in parseTrackCursor.
                cursor.moveToNext();
                Track track = parseTrackCursor(cursor);
                return track;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Track();
    }

    /**
     * 通过cursor封装Track对象
     */
    private Track parseTrackCursor(Cursor cursor) {
        Track track = new Track();
        if (cursor != null && cursor.getCount() == 0) {
            return track;
        }

        track.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
        track.setAlbumName(cursor.getString(cursor.getColumnIndex("albumName")));
        track.setArtistName(cursor.getString(cursor.getColumnIndex("artistName")));
        track.setSize(cursor.getInt(cursor.getColumnIndex("size")));
        track.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        track.setExtName(cursor.getString(cursor.getColumnIndex("extName")));
        track.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        track.setParentPath(cursor.getString(cursor.getColumnIndex("parentPath")));
        track.setPinyinName(cursor.getString(cursor.getColumnIndex("pinyinName")));
        track.setPinyinName_simple(cursor.getString(cursor.getColumnIndex("pinyinName_simple")));
        track.setPinyinName_album(cursor.getString(cursor.getColumnIndex("pinyinName_album")));
        track.setPinyinName_artist(cursor.getString(cursor.getColumnIndex("pinyinName_artist")));
        track.setBitrate(cursor.getInt(cursor.getColumnIndex("bitrate")));

        return track;
    }


    /**
     * Returns unsorted tracks whose type column equals param and whose file lies on a mounted
     * volume.
     */
    private ArrayList<Track> getTracksByParam(String type, String param) {
        if(DEBUG) Log.d(TAG, "[getTracksByParam] type :" + type + "  param:" + param);

        ArrayList<Track> songInfoList = new ArrayList<Track>();
        Cursor cursor = null;
        // the value is bound as an argument so quotes in names cannot break the query
        String where = type + " = ?";

        // Adds the volume filter, e.g. type "albumName" and paths "/mnt/a", "/mnt/b" give
        // "albumName = ? AND (filePath LIKE '/mnt/a%' OR filePath LIKE '/mnt/b%')"; with no
        // mounted path only the column filter applies.
        ObtezoStorageManager.init(context);
        List<String> mountVolumePathList = ObtezoStorageManager.getMountedVolumePaths();
        for (int i = 0; i < mountVolumePathList.size(); i++) {
            if(i == 0){
                where = where + " AND (" + "filePath LIKE '" + mountVolumePathList.get(i) + "%'";
            }else {
                where = where + " OR " + "filePath LIKE '" + mountVolumePathList.get(i) + "%'";
            }
            // The closing parenthesis is added only after the last path, which keeps it balanced
            // with the one opened for the first path.
            if(i == mountVolumePathList.size() - 1) {
                where = where + ")";
            }
        }

        try {
            db = dbHelper.getReadableDatabase();
            // String.valueOf turns a null param into the text "null", so a null param matches only
            // rows holding that literal text.
            cursor = db.query("tracks", columns, where, new String[] {String.valueOf(param)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (DEBUG) Log.d(TAG, "[getTracksByParam] cursor  " + cursor.getString(cursor.getColumnIndex("filePath")));
                    Track track = parseTrackCursor(cursor);
                    if (null != track) {
                        songInfoList.add(track);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return songInfoList;
    }


    /**
     * 歌曲根据字母顺序排列
     */
    private ArrayList<Track> getTracksByLetterOrder(ArrayList<Track> trackArrayList){

        // Sorts the given list in place; null or empty lists are returned untouched, and a
        // comparator exception is logged and the list returned as the sort left it.
        if (null != trackArrayList && trackArrayList.size() > 0) {
            try {
                Collections.sort(trackArrayList, new TrackComparator());
            } catch (Exception exception) {
                exception.printStackTrace();
                if (DEBUG) Log.d(TAG, "[getTracksByLetterOrder] Collections.sort Exception!!!!");
            }
        }
        return trackArrayList;
    }

    /**
     * One Album per albumName; artistName and pinyinName_album come from whichever row SQLite
     * picks within each group.
     */
    public ArrayList<Album> getMusicAlbums() {
        ArrayList<Album> albums = new ArrayList<Album>();
        String where = appendMountVolumePaths("");
        String sql = "select albumName,artistName,pinyinName_album from tracks where " +
                where + " group by albumName";

        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String albumTitle = cursor.getString(cursor.getColumnIndex("albumName"));
                    String artist = cursor.getString(cursor.getColumnIndex("artistName"));
                    String pinyinName_album = cursor.getString(cursor.getColumnIndex("pinyinName_album"));
                    Album album = new Album();
                    album.setTitle(albumTitle);
                    album.setArtist(artist);
                    album.setPinyinName(pinyinName_album);
                    albums.add(album);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        getAlbumsByLetterOrder(albums);
        return albums;
    }

    /**
     * 专辑根据字母顺序排列
     */
    private ArrayList<Album> getAlbumsByLetterOrder(ArrayList<Album> albumArrayList){
        // Unlike the track sort, a comparator exception here is not caught and leaves
        // getMusicAlbums.
        if (null != albumArrayList && albumArrayList.size() > 0) {
                Collections.sort(albumArrayList, new AlbumComparator());
        }
        return albumArrayList;
    }

    /**
     * One Artist per artistName with its track count as a string, returned in query order without
     * sorting.
     */
    public ArrayList<Artist> getMusicArtists() {
        ArrayList<Artist> artists = new ArrayList<Artist>();
        String where = appendMountVolumePaths("");
        String sql = "select artistName,pinyinName_artist,count(*) from tracks where " +
                where + " group by artistName";
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    String artistName = cursor.getString(cursor.getColumnIndex("artistName"));
                    // The count column is looked up by its expression text "count(*)".
                    String folderCount = cursor.getString(cursor.getColumnIndex("count(*)"));
                    String pinyinName_artist = cursor.getString(cursor.getColumnIndex("pinyinName_artist"));
                    Artist artist = new Artist();
                    artist.setName(artistName);
                    artist.setChildCount(folderCount);
                    artist.setPinyinName(pinyinName_artist);
                    artists.add(artist);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return artists;
    }

    /**
     * Every track on a mounted volume, in the order the database returns them.
     */
    public ArrayList<Track> getMusicTracks() {
        ArrayList<Track> tracks = new ArrayList<Track>();
        Cursor cursor = null;
        String where = appendMountVolumePaths("");
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("tracks", columns, where, null, null, null, null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    Track track = parseTrackCursor(cursor);
                    if (null != track) {
                        tracks.add(track);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tracks;
    }

    public ArrayList<Track> getMusicTracksSort() {
        ArrayList<Track> tracks = getMusicTracks();
        getTracksByLetterOrder(tracks);
        return tracks;
    }

    /**
     * An empty type gives every mounted track sorted; otherwise type is the column name and param
     * its value, as in the parentPath, albumName and artistName wrappers, and only each track's
     * path and parent path are copied.
     */
    public ArrayList<FileInfo> getMusicFileinfo(String type, String param) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        ArrayList<Track> tracks;
        if(type.equals("")) {
            tracks = getMusicTracksSort();
        }else {
            tracks = getTracksByType(type, param);
        }
        for (Track track:tracks) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileParentPath(track.getParentPath());
            fileInfo.setFilePath(track.getFilePath());
            fileInfos.add(fileInfo);
            if (DEBUG) {
                Log.d(TAG, "[getMusicFileinfo] fileInfo:" + fileInfo.toString());
            }
        }
        return fileInfos;
    }

    /**
     * Deletes every row with exactly this filePath, duplicates included; there is no try block, so
     * database errors reach the caller.
     */
    public void deleteNoExistMusic(String filePath) {
        int result_int = 0;
        db = dbHelper.getWritableDatabase();
        result_int = db.delete("tracks", "filePath=?", new String[] {filePath});

        if (DEBUG) {
            Log.d(TAG, "[deleteNoExistMusic] delete文件 path：" + filePath + "result int:" + result_int);
        }
    }
}

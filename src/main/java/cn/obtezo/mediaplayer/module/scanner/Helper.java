/*
 * Static helpers for the media scanner: formatting durations and file sizes, stripping characters,
 * guessing a charset for tag text, and reading or writing audio tags through jaudiotagger.
 * parseTrackInfoByReceiver is the main path. It reads tags with MediaMetadataRetriever and
 * re-decodes each string with getEncoding and getOtherEncode. It then fills in defaults and builds
 * lowercase pinyin search keys cleaned by filterString. No state is shared between calls.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.data.PinyinUtils;
import cn.obtezo.mediaplayer.util.MyLog;
import cn.obtezo.mediaplayer.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;

public class Helper
{
	public static final String TAG = "Helper";
	/**
	 * A value of -1 means unknown and gives an empty string; otherwise minutes are not capped, so
	 * 125 gives "2:05" and 3725 gives "62:05".
	 */
	public static String secondsToString(int seconds)
	{
		if (seconds == -1) 
		{
			return "";
		} else 
		{
			String result = (seconds / 60) + ":";
			int _seconds = seconds % 60;
			if (_seconds < 10) 
			{
				result += "0" + _seconds;
			} else 
			{
				result += _seconds;
			}
			return result;
		}
	}

	/**
	 * Removes every non-digit, for example "320 kbps" becomes "320".
	 */
	public static String filterBitrate(String from)
	{
		Pattern regPatter = Pattern.compile("[^0-9]");
		Matcher matcher = regPatter.matcher(from);
		String s = matcher.replaceAll("").trim();
		return s;
	}
	
	/**
	 * The '|' characters inside the class are literal, so ASCII letters, digits and '|' survive;
	 * "ni hao!" becomes "nihao".
	 */
	public static String filterString(String from)
	{
		Pattern regPatter = Pattern.compile("[^a-z|A-Z|0-9]");
		Matcher matcher = regPatter.matcher(from);
		String s = matcher.replaceAll("").trim();
		return s;
	}
	
	/**
	 * Below 1048576 bytes the size is shown in KB, otherwise in MB, with at most two decimals: 512
	 * gives "0.5KB", 1572864 gives "1.5MB".
	 */
	public static String fileSizeFormat(long l)
	{
		DecimalFormat df = new DecimalFormat("###.##");
		float f;
		if (l < 1048576L)
			f = (float) l / (float) 1024;
		else
			f = (float) l / (float) 1048576;
		if (l < 1048576L)
			return (new StringBuilder()).append(df.format(f)).append("KB")
					.toString();
		else
			return (new StringBuilder()).append(df.format(f)).append("MB")
					.toString();
	}

	/**
	 * Returns the first charset in the list that round-trips the string unchanged when it is
	 * encoded and decoded. Because GB2312 is tried first, any string it can represent reports
	 * GB2312. If no charset matches, or any exception ends the loop, the result is GBK.
	 */
	public static String getEncoding(String from)
	{
		String encode = "GB2312";
		String arr[];
		arr = new String[] {
			"GB2312", "ISO-8859-1", "UTF-8", "GBK", "ASCII", "Shift-JIS", "EUC-JP", "ISO-2022-JP"
		};
		try
		{
			int i = 0;
			for (int i1 = arr.length; i < i1; i++)
			{
				encode = arr[i];
				if (from.equals(new String(from.getBytes(encode), encode)))
					return encode;
			}
		} catch (Exception exception) { }
		encode = "GBK";
		return encode;
	}

	/**
	 * Returns null when the file has no tag or no artwork, when the image bytes cannot be decoded,
	 * or when reading fails.
	 */
	public static Bitmap getAlbumBitmap(String path)
	{
		Bitmap bitmap = null;
		try {
			AudioFile af = AudioFileIO.read(new File(path));
			if (af != null && af.getTag() != null) {
				Artwork artwork = af.getTag().getFirstArtwork();
				if (artwork != null) {
					byte[] b = artwork.getBinaryData();
					if (b != null) {
						bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
					}
				}
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TagException e) {
			e.printStackTrace();
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Chooses the charset used to re-decode bytes in parseTrackInfoByReceiver: text detected as
	 * GB2312, ISO-8859-1 or GBK is reread as GBK, and any other name passes through unchanged.
	 */
	public static String getOtherEncode(String from) {
		if (from.equals("GB2312") || from.equals("ISO-8859-1") || from.equals("GBK")) {
			return "GBK";
		}
		return from;
	}
	
	/**
	 * Returns null if anything throws, including setDataSource, a non-numeric duration or a path
	 * without '/'; the retriever is released in every case.
	 */
	public static Track parseTrackInfoByReceiver(String filePath) {
		MediaMetadataRetriever mmr = null;
		try {
			mmr = new MediaMetadataRetriever();
			
			mmr.setDataSource(filePath);
			 
			Track track = new Track();
			String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			String trackName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			
			if (!StringUtils.isEmpty(trackName)) {
				// Encodes the text in the detected charset and decodes it with the mapped one, so
				// a title whose bytes were read as Latin-1 is reread as GBK, while UTF-8 text
				// comes back unchanged.
				trackName = new String(trackName.getBytes(getEncoding(trackName)), getOtherEncode(getEncoding(trackName)));
			}
			if (!StringUtils.isEmpty(artist)) {
				artist = new String(artist.getBytes(getEncoding(artist)), getOtherEncode(getEncoding(artist)));
			}
			if (!StringUtils.isEmpty(album)) {
				album = new String(album.getBytes(getEncoding(album)), getOtherEncode(getEncoding(album))); 
			}
			
			// Defaults are applied after re-decoding so that empty tags never reach the Track; a
			// missing title falls back to the file name.
			if (StringUtils.isEmpty(trackName)) {
				trackName = StringUtils.getFileName(filePath);
			}
			if (StringUtils.isEmpty(artist)) {
				artist = "<unknown>";
			}
			if (StringUtils.isEmpty(album)) {
				album = "<unknown>";
			}
			
			track.setTrackName(trackName);
			track.setArtistName(artist.trim());
			track.setAlbumName(album.trim());
			
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (StringUtils.isEmpty(duration)) {
				MyLog.d(TAG, "MediaMetadataRetriever duration is NULL PATH= " + filePath);
				track.setDuration(0);
			} else {
				int validTime;// 有效时间
				// The metadata duration is in milliseconds, and integer division truncates it, so
				// "215999" becomes 215 seconds.
				validTime = Integer.parseInt(duration) / 1000;
				track.setDuration(validTime);
			}
			
			// Bitrate and size are not read here and are stored as zero.
			track.setBitrate(0);
			track.setFilePath(filePath);//文件路径
			// If the path has no '/', lastIndexOf gives -1 and substring throws, which makes the
			// method return null.
			track.setParentPath(filePath.substring(0, filePath.lastIndexOf("/")));//文件所属文件夹地址
			// If the path has no '.', lastIndexOf returns -1, so the extension becomes the whole
			// path.
			track.setExtName(filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()));//歌曲扩展名
			track.setSize(0L);//大小
			
			if (!StringUtils.isEmpty(trackName)) {
				String pinyinName = PinyinUtils.getPinyinName(trackName);
				pinyinName = Helper.filterString(pinyinName).toLowerCase(Locale.getDefault());
				String pinyinName_simple = PinyinUtils.getSimplePinyinName(trackName);
				pinyinName_simple = Helper.filterString(pinyinName_simple).toLowerCase(Locale.getDefault());
				// "|" stands in for a key that filtering emptied, for example a title made only of
				// punctuation.
				if (pinyinName.equals("")) {
					pinyinName = "|";
				}
				if (pinyinName_simple.equals("")) {
					pinyinName_simple = "|";
				}
				
				track.setPinyinName(pinyinName);
				track.setPinyinName_simple(pinyinName_simple);
			}
			if (!StringUtils.isEmpty(artist)) {
				String pinyinName_ar = PinyinUtils.getSimplePinyinName(artist);
				pinyinName_ar = Helper.filterString(pinyinName_ar.toLowerCase(Locale.getDefault()));
				if (pinyinName_ar.equals("")) {
					pinyinName_ar = "|";
				}
				track.setPinyinName_artist(pinyinName_ar);
			}
			if (!StringUtils.isEmpty(album)) {
				String pinyinName_al = PinyinUtils.getSimplePinyinName(album);
				pinyinName_al = Helper.filterString(pinyinName_al.toLowerCase(Locale.getDefault()));
				if (pinyinName_al.equals("")) {
					pinyinName_al = "|";
				}
				track.setPinyinName_album(pinyinName_al);
			}
			
			return track;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mmr != null) {
				try { mmr.release(); } catch (java.io.IOException e) { }
			}
		}
		return null;
	}
	
	/**
	 * Writes title, artist and album from the Track into the file's tag, creating a default tag if
	 * none exists. It returns true only after the write completes. A null track or any of the
	 * caught read, tag or write exceptions gives false.
	 */
	public static boolean modifyTrackID3(Track track) {
		if (track == null) {
			return false;
		}
		boolean result = false;
		try {
			AudioFile af = AudioFileIO.read(new File(track.getFilePath()));
			Tag tag = af.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, track.getTrackName());
			tag.setField(FieldKey.ARTIST, track.getArtistName());
			tag.setField(FieldKey.ALBUM, track.getAlbumName());
			AudioFileIO.write(af);
			result = true;
		} catch (CannotReadException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotReadException!! PATH= " + track.getFilePath());
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- IOException!! PATH= " + track.getFilePath());
		} catch (TagException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- TagException!! PATH= " + track.getFilePath());
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- ReadOnlyFileException!! PATH= " + track.getFilePath());
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- InvalidAudioFrameException!! PATH= " + track.getFilePath());
		} catch (CannotWriteException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotWriteException!! PATH= " + track.getFilePath());
		}
		return result;
	}
}

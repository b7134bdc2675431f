/*
 * Static helpers for a media player. They format durations and file sizes, strip strings down to
 * digits or letters, guess a charset by round-tripping text, and read or write track metadata.
 * parseTrackInfoByReceiver builds a Track from Android's MediaMetadataRetriever. It re-decodes
 * artist and album through getEncoding and getOtherEncode, takes the title and extension from the
 * path, and fills pinyin keys using PinyinUtils. getAlbumBitmap and modifyTrackID3 use
 * jaudiotagger to read embedded artwork and to rewrite the title, artist and album tags. Failures
 * are printed, some are also written to MyLog's file, and they come back as null or false rather
 * than being thrown.
 */
package cn.obtezo.mediaplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;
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

public class Helper {
	
	public final static String TAG = "Helper";
    /**
     * Formats as minutes:seconds with two-digit seconds, so 125 gives "2:05". Minutes never roll
     * into hours, so 3725 gives "62:05". The value -1 is a sentinel that yields an empty string.
     */
    public static String secondsToString(int seconds) {
    	if(seconds == -1) {
    		return "";
    	}
    	String duration = ""+seconds/60+":"+(seconds%60<10?("0"+seconds%60):seconds%60);
    	return duration;
    }
    
    /**
     * Deletes every non-digit character, so "320 kbps" becomes "320".
     */
    public static String filterBitrate(String location) {
    	return Pattern.compile("[^0-9]").matcher(location).replaceAll("").trim();
    }
    public static String filterString(String location) {
    	// Inside the brackets '|' is a literal, so pipes survive along with ASCII letters and
    	// digits: "Ab|c 1!" becomes "Ab|c1".
    	return Pattern.compile("[^a-z|A-Z|0-9]").matcher(location).replaceAll("").trim();
    }
    
    
    @SuppressWarnings("static-access")
	public static String fileSizeFormat(long fileS) {
    	// Sizes below 1048576 bytes are shown in KB with at most two decimals, so 1536 gives
    	// "1.5KB". From 1048576 up they are shown in MB, so 5242880 gives "5MB".
    	DecimalFormat df = new DecimalFormat("###.##");
    	String fileSizeString;
    	
    	if(fileS < 1024 * 1024) {
    		fileSizeString = df.format((float) fileS / 1024) + "KB";
		}
		else {
			fileSizeString = df.format((float) fileS / (1024 * 1024)) + "MB";
		}
    	
		return fileSizeString;
    }
    
    // returns the first charset that round-trips the string unchanged, "GBK" otherwise
    public static String getEncoding(String str) {
       // Order matters: GB2312 is tried first, so any string whose characters all encode in
       // GB2312, plain ASCII included, is reported as "GB2312". If getBytes throws for a charset
       // name, the catch ends the whole search and "GBK" is returned.
       String[] encodes = {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "ASCII", "Shift-JIS", "EUC-JP", "ISO-2022-JP"};
       try {
           for (String encode : encodes) {
               // Characters a charset cannot represent are replaced during getBytes, so the
               // decoded copy differs from the original and the next candidate is tried.
               if (str.equals(new String(str.getBytes(encode), encode))) {
                   return encode;
               }
           }
       } catch (Exception exception) {
       }
       return "GBK";
    }

	/**
	 * Decodes the first embedded artwork of the file. The result is null when there is no tag, no
	 * artwork or no image data, when BitmapFactory cannot decode the bytes, or after any of the
	 * listed read exceptions, which are only printed.
	 */
	public static Bitmap getAlbumBitmap(String filePath) {
		Bitmap albumBitmap = null;
		File file = new File(filePath);  
		AudioFile f;
		try {
			f = AudioFileIO.read(file);
			if(f != null && f.getTag() != null) {     		  
    		  Artwork aw = f.getTag().getFirstArtwork();
    		  
    		  if(aw != null) {
    			  byte[] binaryData = aw.getBinaryData();
    			  
    			  if(binaryData != null) {
    				  albumBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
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
		
		return albumBitmap;
	}

	/**
	 * Sends the three charsets GB2312, ISO-8859-1 and GBK to GBK for decoding and leaves any other
	 * name unchanged. A string that round-tripped as ISO-8859-1 therefore has its bytes re-read as
	 * GBK.
	 */
	public static String getOtherEncode(String encode) {
		if(encode.equals("GB2312") ||
				encode.equals("ISO-8859-1") || 
				encode.equals("GBK")) {
			return "GBK";
		}

		return encode;
	}

	/**
	 * Any exception, from setDataSource or from the path and number parsing below, leads to the
	 * null return at the end. Bitrate and size are always set to 0 here.
	 */
	@SuppressWarnings("finally")
	public static Track parseTrackInfoByReceiver(String filePath) {
		Track track;
		MediaMetadataRetriever mmr = null;
		try {
			mmr = new MediaMetadataRetriever();
			mmr.setDataSource(filePath);		
			track = new Track();
			String artist = null, album = null, title = null, duration = null;
			artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			if(!StringUtils.isEmpty(artist)) {
				// Encodes with the detected charset and decodes with the mapped one. ASCII-only
				// "Abc" is detected as GB2312 and decoded as GBK, which gives the same single
				// bytes and leaves the text unchanged.
				artist = new String(artist.getBytes(getEncoding(artist)),getOtherEncode(getEncoding(artist)));
			}
			if(!StringUtils.isEmpty(album)) {
				album = new String(album.getBytes(getEncoding(album)), getOtherEncode(getEncoding(album)));
			}
			// A null or empty tag, checked again after re-decoding, becomes "unKnown".
			if(StringUtils.isEmpty(artist)) {
				artist = "unKnown";
			}
			if(StringUtils.isEmpty(album)) {
				album = "unKnown";
			}
			
			track.setArtistName(artist);
			track.setAlbumName(album);
			
			// Takes the file name without directory or extension, so "/sdcard/Music/song.mp3"
			// gives "song". With no '.', or with the last '.' before the last '/', substring
			// throws and the method returns null.
			title = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf("."));
			track.setTrackName(title);
			duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	    	if(StringUtils.isEmpty(duration)) {
	    		track.setDuration(0);
	    	} else {
	    		// The retriever reports milliseconds, and integer division truncates to whole
	    		// seconds, so "215760" gives 215. A non-numeric value throws NumberFormatException
	    		// and leads to null.
	    		track.setDuration(Integer.parseInt(duration)/1000);
	    	}
	    	Log.d("test", "music duration = " + duration);
			track.setBitrate(0);
			track.setFilePath(filePath);
			// For "/sdcard/Music/song.mp3" the parent path is "/sdcard/Music" and the extension is
			// "mp3".
			track.setParentPath(filePath.substring(0, filePath.lastIndexOf("/")));
			track.setExtName(filePath.substring(filePath.lastIndexOf(".")+1, filePath.length()));
			track.setSize(0);
			
			if(!StringUtils.isEmpty(title)) {
				// The full key is the joined pinyin and the simple key is one initial per
				// character. Both are filtered by filterString and lower-cased.
				String tmp_name = filterString(PinyinUtils.getPinyinName(title)).toLowerCase(Locale.getDefault());		
				String tmp_simple_name = filterString(PinyinUtils.getSimplePinyinName(title)).toLowerCase(Locale.getDefault());
				//if the name has no letters or digits, use "|" instead
        		track.setPinyinName(tmp_name.equals("") ? "|" : tmp_name);
        		track.setPinyinName_simple(tmp_simple_name.equals("") ? "|" : tmp_simple_name);
			}
        	if(!StringUtils.isEmpty(artist)) {
        		// Artist and album get only the initials key.
        		String tmp_simple_name = filterString(PinyinUtils.getSimplePinyinName(artist).toLowerCase(Locale.getDefault()));
        		track.setPinyinName_artist(tmp_simple_name.equals("") ? "|" : tmp_simple_name);
        	}
        	if(!StringUtils.isEmpty(album)) {
        		String tmp_simple_name = filterString(PinyinUtils.getSimplePinyinName(album).toLowerCase(Locale.getDefault()));
        		track.setPinyinName_album(tmp_simple_name.equals("") ? "|" : tmp_simple_name);
        	}
			return track;
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.d(TAG, "parseTrackInfo Exception PATH= "+filePath);
		}finally{
			if(mmr != null){
				// Release runs in finally, so the retriever is freed on both the return path and
				// the exception path. An IOException from release is ignored so it cannot replace
				// the result.
				try { mmr.release(); } catch (java.io.IOException e) { }
			}
		}
		return null;
	}
	

	/**
	 * this method won't be used any more
	 */
	@Deprecated
	public static Track parseTrackInfo(String filePath) {
		Track track = null;
		AudioFile f;
		try {
			// Duration comes from the audio header and size from the file length. The listed read
			// exceptions are printed and leave track null.
			f = AudioFileIO.read(new File(filePath));
			String artist = "", album = "";
			if(f.getTag() != null) {					
				artist = f.getTag().getFirst(FieldKey.ARTIST);
				album = f.getTag().getFirst(FieldKey.ALBUM);
				artist = new String(artist.getBytes(getEncoding(artist)), getOtherEncode(getEncoding(artist)));
				album = new String(album.getBytes(getEncoding(album)), getOtherEncode(getEncoding(album)));
			}
			
			String title = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf("."));
			if(artist.trim().equals("")) {
				artist = "unKnown";
			}
			if(album.trim().equals("")) {
				album = "unKnown";
			}
			
			String duration = "" + f.getAudioHeader().getTrackLength();
	    	
			track = new Track();
			track.setTrackName(title);
			track.setArtistName(artist);
			track.setAlbumName(album);
			track.setDuration(Integer.parseInt(duration));
			String bitrate = "0";
			track.setBitrate(Integer.parseInt(bitrate));
			track.setFilePath(filePath);
			track.setParentPath(filePath.substring(0, filePath.lastIndexOf("/")));
			track.setExtName(filePath.substring(filePath.lastIndexOf(".")+1, filePath.length()));
			track.setSize(f.getFile().length());
			
			if(!StringUtils.isEmpty(title)) {
				track.setPinyinName(StringUtils.getPinyinString(title));
				track.setPinyinName_simple(StringUtils.getSimplePinyinString(title));			
			}
        	
        	if(!StringUtils.isEmpty(artist)) {
        		track.setPinyinName_artist(StringUtils.getSimplePinyinString(artist));
        	}
        	if(!StringUtils.isEmpty(album)) {
        		track.setPinyinName_album(StringUtils.getSimplePinyinString(album));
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
		
		return track;
	}

	/**
	 * Writes the track's title, artist and album into the file's tag, creating a default tag if
	 * the file has none. The result is true only after AudioFileIO.write returns. A null track or
	 * any listed failure gives false and a log line.
	 */
	public static boolean modifyTrackID3(Track track) {
		boolean result = false;
		if(track == null) {
			return result;
		}
		
		try {
			AudioFile audioFile = AudioFileIO.read(new File(track.getFilePath()));
			Tag tag = audioFile.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, track.getTrackName());
			tag.setField(FieldKey.ARTIST, track.getArtistName());
			tag.setField(FieldKey.ALBUM, track.getAlbumName());
			
			AudioFileIO.write(audioFile);
			result = true;
		} catch (CannotReadException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotReadException!! PATH= "+track.getFilePath());
		} catch (IOException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- IOException!! PATH= "+track.getFilePath());
		} catch (TagException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- TagException!! PATH= "+track.getFilePath());
		} catch (ReadOnlyFileException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- ReadOnlyFileException!! PATH= "+track.getFilePath());
		} catch (InvalidAudioFrameException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- InvalidAudioFrameException!! PATH= "+track.getFilePath());
		} catch (CannotWriteException e) {
			e.printStackTrace();
			MyLog.d(TAG, "modifyTrackID3 Failed -- CannotWriteException!! PATH= "+track.getFilePath());
		}
		return result;
	}

}

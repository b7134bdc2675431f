/*
 * Prepares the media player's surroundings under Robolectric shadows and steps its time. volume
 * and mount make a directory the only storage volume that StorageManager reports. song puts a file
 * there and registers its tags and duration with the retriever and player shadows. start brings up
 * the app, a home activity and the player. The main looper's idle does not cover background
 * HandlerThreads, so settle advances time in 50 ms slices and idles the named worker loopers after
 * each. app must be set before volume, mount or song is called; start then reassigns it.
 */
package cn.obtezo.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.viewmodel.ViewModel;

/** The player as the car runs it: a mounted volume with audio files, started from the home screen. */
public class MediaHost {
	public static HostApplication app;

	/** A directory the StorageManager reports as a mounted volume. */
	public static File volume(String name) {
		File dir = new File(app.getFilesDir(), name);
		dir.mkdirs();
		mount(dir, Environment.MEDIA_MOUNTED);
		return dir;
	}

	public static void mount(File dir, String state) {
		StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		// The list is reset first, so each call leaves exactly one volume, and mounting the same
		// directory again with another state replaces the earlier entry.
		shadowOf(sm).resetStorageVolumeList();
		StorageVolume v = new StorageVolumeBuilder(dir.getName(), dir, dir.getName(),
				UserHandle.getUserHandleForUid(Process.myUid()), state).build();
		shadowOf(sm).addStorageVolume(v);
	}

	/** An audio file whose tags the retriever reads and which the player can play. */
	public static String song(File dir, String file, String title, String artist, String album, int ms) throws IOException {
		File f = new File(dir, file);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The 64 zero bytes only make the file exist; tags and duration come from the shadows,
			// keyed by the absolute path.
			out.write(new byte[64]);
		}
		String path = f.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		// MediaInfo takes the duration and a preparation delay of 0 ms, so prepare completes at
		// once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return path;
	}

	/** Turns the file into a real MP3 (silent frames) whose ID3 tag carries a w x h PNG as album art. */
	public static void albumArt(String path, int w, int h) throws Exception {
		File f = new File(path);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// 417 bytes is the unpadded frame length at that rate, 144 × 128000 / 44100 rounded
			// down; the rest of each frame stays zero.
			byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz
			frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
			// Twenty frames, 8340 bytes, overwrite the 64 zero bytes, so jaudiotagger can parse
			// the file as MP3.
			for (int i = 0; i < 20; i++) out.write(frame);
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The picture is a blank w × h RGB image, encoded as PNG in memory.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		org.jaudiotagger.audio.AudioFile af = org.jaudiotagger.audio.AudioFileIO.read(f);
		org.jaudiotagger.tag.Tag tag = af.getTagOrCreateAndSetDefault();
		org.jaudiotagger.tag.images.Artwork art = org.jaudiotagger.tag.images.ArtworkFactory.getNew();
		art.setBinaryData(png.toByteArray());
		art.setMimeType("image/png");
		// Picture type 3 is the ID3 front-cover type.
		art.setPictureType(3);
		tag.setField(art);
		// commit writes the tag into the file; the retriever shadow keeps the tags registered by
		// song.
		af.commit();
	}

	/** The home screen is up and its music shortcut starts the player. */
	public static void start() throws InterruptedException {
		start(Activity.class);
	}

	public static <T extends Activity> T start(Class<T> homeClass) throws InterruptedException {
		app = HostApplication.started();
		T home = Robolectric.buildActivity(homeClass).setup().get();
		// Only a plain Activity has its resume reported to ViewModel here; other home classes are
		// not.
		if (homeClass == Activity.class) ViewModel.getIns().onActivityResume(home, 0, null);
		// Runs what the home screen posted before the player is initialised.
		shadowOf(Looper.getMainLooper()).idle();
		ObtezoApplication.getInstance().initMediaPlayer();
		settle(100);
		return home;
	}

	/** Lets the given time pass for the main looper and the player's workers, then runs what is due. */
	public static void settle(long ms) {
		// Time moves in 50 ms slices, so ms is rounded up to a multiple of 50; with ms of 0 only
		// the final idle runs.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			idleWorkers();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * settle idles HandlerThreads with these names only; a worker with any other name runs on its
	 * own.
	 */
	static final java.util.List<String> WORKERS = java.util.Arrays.asList(
			"Music Player Worker", "Album Worker", "BrowserListWorker", "Media Scanner Worker");

	public static void idleWorkers() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof android.os.HandlerThread && WORKERS.contains(t.getName())) {
				// The looper is null until the thread has started its loop, and such a worker is
				// skipped.
				Looper l = ((android.os.HandlerThread) t).getLooper();
				try {
					if (l != null) shadowOf(l).idle();
				} catch (IllegalStateException busy) {
					// a worker running a long task: it goes on by itself
				}
			}
		}
	}
}

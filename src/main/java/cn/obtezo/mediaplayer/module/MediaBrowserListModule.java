/*
 * Serves the media browser's list views. View events arrive through onViewEvent and are mapped to
 * a list type, throttled, and posted to a Handler on a dedicated worker thread. That worker loads
 * the list from DataModule and pushes it to the ViewModel. Catalog lists (artists, albums,
 * folders) and the all-tracks list stay cached in fields until onBrowserListChanged clears them,
 * while per-artist, per-album and per-folder track lists are fetched on every request. The worker
 * keeps the last track list and its parameter in mTrackList and mTrackListParam, and a later click
 * on a track hands that list and the clicked position to MusicPlayerModule.
 */
package cn.obtezo.mediaplayer.module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.util.SimilarityUtil;
import cn.obtezo.mediaplayer.util.Worker;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

public class MediaBrowserListModule {

	private static MediaBrowserListModule instance;

	private ViewModel mViewModel;

	/**
	 * The high byte of each code separates catalog lists (0x01) from track lists (0x02), and
	 * TYPE_MASK extracts it so saveListState can tell which kind a message carries; the low byte
	 * selects the source.
	 */
	private static final int TYPE_MASK = 0xff00;
	private static final int TYPE_CATALOG = 0x0100;
	private static final int TYPE_CATALOG_ARTIST = 0x0101;
	private static final int TYPE_CATALOG_ALBUM = 0x0102;
	private static final int TYPE_CATALOG_FLODER = 0x0103;
	private static final int TYPE_TRACK = 0x0200;
	private static final int TYPE_TRACK_ARTIST = 0x0202;
	private static final int TYPE_TRACK_ALBUM = 0x0201;
	private static final int TYPE_TRACK_FLODER = 0x0203;
	private static final int TYPE_TRACK_ALL = 0x0204;

	/**
	 * Cached lists are filled on first request and reset to null by onBrowserListChanged, so the
	 * next request reloads them from DataModule.
	 */
	private ArrayList<?> mAlbumList = null;
	private ArrayList<?> mArtistList = null;
	private ArrayList<?> mFloderList = null;
	private ArrayList<?> mAllTrackList = null;

	private ArrayList<?> curPalyingList = null;
	/**
	 * mBrowserList holds the most recently fetched list; mCatalogList and mTrackList hold the last
	 * catalog and track lists sent to the view, as sorted by saveListState.
	 */
	private ArrayList<?> mBrowserList = null;
	private ArrayList<?> mTrackList = null;
	private ArrayList<?> mCatalogList = null;

	private DataModule mDataModule;
	private MusicPlayerModule mPlayerModule;

	/**
	 * mParentListType and mParentParam are written only by ViewEventHandler; mBrowserListType is
	 * the last requested list type, which onBrowserListChanged re-posts, and mTrackListParam is
	 * the parameter of the last track list sent.
	 */
	private int mParentListType;
	private String mParentParam;
	private int mBrowserListType;
	private String mTrackListParam;

	/**
	 * The Handler is bound to the worker's Looper, so list loading and the cache writes inside it
	 * run on that one thread, in the order the messages were posted.
	 */
	private Worker listWorker;
	private Handler listHandler;

	private MediaBrowserListModule() {
		mViewModel = ViewModel.getInstance();
		mDataModule = DataModule.getInstance();
		mPlayerModule = MusicPlayerModule.getInstance();
		listWorker = new Worker("BrowserListWorker");
		listHandler = new Handler(listWorker.getLooper()) {
			public void handleMessage(android.os.Message msg) {
				// msg.what is a TYPE_* code; track cases read their parameter from the "data"
				// string of the bundle that came with the view event, and codes outside these
				// cases are dropped.
				int id = msg.what;
				Bundle bundle = msg.getData();
				switch (id) {
				case TYPE_CATALOG_ARTIST:
					sendCatalogArtistList();
					break;
				case TYPE_TRACK_ARTIST:
					sendTrackArtistList(bundle.getString("data"));
					break;
				case TYPE_CATALOG_ALBUM:
					sendCatalogAlbumList();
					break;
				case TYPE_TRACK_ALBUM:
					sendTrackAlbumList(bundle.getString("data"));
					break;
				case TYPE_CATALOG_FLODER:
					sendCatalogFolderList();
					break;
				case TYPE_TRACK_FLODER:
					sendTrackFolderList(bundle.getString("data"));
					break;
				case TYPE_TRACK_ALL:
					sendTrackAllList();
					break;

				default:
					break;
				}

			}

			// Artists are loaded only when the cache is empty, so repeated requests reuse the same
			// list until onBrowserListChanged; the album and folder senders below work the same
			// way.
			private void sendCatalogArtistList() {
				if (mArtistList == null) {
					mArtistList = mDataModule.getMusicArtists();
				}
				saveListState(TYPE_CATALOG_ARTIST, mArtistList, null);
				// artist list view
				mViewModel.setArrayList(8389121,
						mArtistList);
			}

			// Tracks for one artist depend on param, so they are fetched every time instead of
			// cached; saveListState then makes this list mTrackList with param as mTrackListParam.
			private void sendTrackArtistList(String param) {
				mBrowserList = mDataModule.getArtistMusicTracks(param);
				saveListState(TYPE_TRACK_ARTIST, mBrowserList, param);
				// track list view
				mViewModel.setArrayList(8389125,
						mBrowserList);
			}

			private void sendCatalogAlbumList() {
				if (mAlbumList == null) {
					mAlbumList = mDataModule.getMusicAlbums();
				}
				saveListState(TYPE_CATALOG_ALBUM, mAlbumList, null);
				// album list view
				mViewModel.setArrayList(8389122,
						mAlbumList);
			}

			private void sendTrackAlbumList(String param) {
				mBrowserList = mDataModule.getAlbumMusicTracks(param);
				saveListState(TYPE_TRACK_ALBUM, mBrowserList, param);
				mViewModel.setArrayList(8389125,
						mBrowserList);
			}

			private void sendCatalogFolderList() {
				if (mFloderList == null) {
					mFloderList = mDataModule.getMusicFolders();
				}
				saveListState(TYPE_CATALOG_FLODER, mFloderList, null);
				// folder list view
				mViewModel.setArrayList(8389123,
						mFloderList);
			}

			private void sendTrackFolderList(String param) {
				mBrowserList = mDataModule.getFolderMusicTracks(param);
				saveListState(TYPE_TRACK_FLODER, mBrowserList, param);
				mViewModel.setArrayList(8389125,
						mBrowserList);
			}

			// All tracks are cached like the catalogs but saved as a track list, so mTrackList
			// points at this list and mTrackListParam becomes null.
			private void sendTrackAllList() {
				if (mAllTrackList == null) {
					mAllTrackList = mDataModule.getMusicTracks();
				}
				saveListState(TYPE_TRACK_ALL, mAllTrackList, null);
				// all-tracks list view
				mViewModel.setArrayList(8389124,
						mAllTrackList);
			}

			// Sorts by the high byte: TYPE_TRACK_ALBUM 0x0201 & 0xff00 = 0x0200 stores the list
			// and param as the track list, while TYPE_CATALOG_ALBUM 0x0102 gives 0x0100 and
			// replaces only mCatalogList, leaving the track state for a later click.
			private void saveListState(int id, ArrayList<?> list, String params) {
				switch (id & TYPE_MASK) {
				case TYPE_CATALOG:
					mCatalogList = list;
					break;
				case TYPE_TRACK:
					mTrackList = list;
					mTrackListParam = params;
					break;
				}
			}
		};

	}

	/**
	 * Throttle state for isNeedIntercept: lastTime is the start of the current burst in
	 * elapsedRealtime milliseconds, and count is the number of requests since then.
	 */
	private long lastTime;
	private int count = 0;
	private final int INTERVAL_TIME = 200;
	private final int INTERVAL_COUNT = 5;

	/**
	 * Synchronized so that concurrent first calls create one instance; the constructor also starts
	 * the worker thread.
	 */
	public static synchronized MediaBrowserListModule getInstance() {
		if (instance == null) {
			instance = new MediaBrowserListModule();
		}

		return instance;
	}

	public void onPlayingTrackChanged(Track curTrack) {
		// text views: album name, artist name, file path, parent path
		if (curTrack == null) {
			// With no current track, all four text fields are cleared to empty strings.
			Flog.d("L", "curTrack == null");
			mViewModel.setText(1049096, "");
			mViewModel.setText(1049097, "");
			mViewModel.setText(1049099, "");
			mViewModel.setText(1049098, "");
		} else {
			Log.i("ALBUMNAME", "ALBUMNAME====" + curTrack.getAlbumName());
			mViewModel.setText(1049096,
					curTrack.getAlbumName());
			mViewModel.setText(1049097,
					curTrack.getArtistName());
			mViewModel.setText(1049099,
					curTrack.getFilePath());
			mViewModel.setText(1049098,
					curTrack.getParentPath());
		}

	}

	/**
	 * Drops every cached list and re-posts the last requested type with the last track parameter,
	 * so the list on screen reloads from DataModule; catalog cases ignore the parameter, and a
	 * type the handler does not match, such as 0 before any request, does nothing.
	 */
	public void onBrowserListChanged() {
		Flog.d("L",	"MediaBrowserListModule-->onBrowserListChanged() "
				+ Integer.toHexString(mBrowserListType) + " param:" + mTrackListParam);
		mFloderList = null;
		mArtistList = null;
		mAlbumList = null;
		mAllTrackList = null;
		mBrowserList = null;
		
		Bundle bundle = new Bundle();
		Message msg = new Message();
		msg.what = mBrowserListType;
		bundle.putString("data", mTrackListParam);
		msg.setData(bundle);
		listHandler.sendMessage(msg);
	}

	public void onViewEvent(int id, Bundle bundle) {
		Flog.d("L","MediaBrowserListModule-->onViewEvent() tag:"
					+ Integer.toHexString(id) + " event:"
					+ bundle.getInt("event"));

		int event;
		// Only ids whose bits under 0x00f00000 equal 0x00800000 are handled; any other id is
		// ignored.
		if ((id & 0x00f00000) == 0x00800000) {
			event = bundle.getInt("event");
			// event 0: list requested, event 3: item clicked
			switch (id) {
			case 8389121:
				switch (event) {
				case 0:
					handleListRequest(TYPE_CATALOG_ARTIST, bundle);
					break;
				case 3:
					handleListRequest(TYPE_TRACK_ARTIST, bundle);
					break;
				}

				break;
			case 8389122:
				switch (event) {
				case 0:
					handleListRequest(TYPE_CATALOG_ALBUM, bundle);
					break;
				case 3:
					handleListRequest(TYPE_TRACK_ALBUM, bundle);
					break;

				}
				break;
			case 8389123:
				switch (event) {
				case 0:
					handleListRequest(TYPE_CATALOG_FLODER, bundle);
					break;
				case 3:
					handleListRequest(TYPE_TRACK_FLODER, bundle);
					break;

				}
				break;

			case 8389125:
				switch (event) {
				case 0:

					break;
				case 3:
					// A click on the shared track list plays from mTrackList, with the tab type
					// chosen by mBrowserListType; after a catalog or all-tracks request no case
					// matches and the click does nothing.
					int data = bundle.getInt("data");
					switch (mBrowserListType) {
					case TYPE_TRACK_ALBUM:
						handleTrackSelected(TYPE_TRACK_ALBUM,
								MusicPlayerModule.TrackListType.ALBUM_LIST.toString(),
								data);
						break;
					case TYPE_TRACK_ARTIST:
						handleTrackSelected(TYPE_TRACK_ARTIST,
								MusicPlayerModule.TrackListType.ARTIST_LIST.toString(),
								data);
						break;
					case TYPE_TRACK_FLODER:
						handleTrackSelected(TYPE_TRACK_FLODER,
								MusicPlayerModule.TrackListType.FLODER_LIST.toString(),
								data);
						break;

					}
					break;
				}

				break;
			case 8389124:
				switch (event) {
				case 0:
					handleListRequest(TYPE_TRACK_ALL, bundle);
					break;
				case 3:
					// Plays from whichever list the worker last stored in mTrackList, which is the
					// all-tracks list when that was the last track list sent.
					int data = bundle.getInt("data");
					handleTrackSelected(TYPE_TRACK_ALL,
							MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString(),
							data);
					break;
				}
				break;
			}
		}
	}

	/**
	 * The type is recorded before throttling, so even an intercepted request becomes the type
	 * onBrowserListChanged re-posts; the view's bundle is forwarded unchanged as the message data.
	 */
	private void handleListRequest(int id, Bundle bundle) {

		mBrowserListType = id;
		if (isNeedIntercept()) {
			return;
		}
		Message msg = new Message();
		msg.what = id;
		msg.setData(bundle);
		listHandler.sendMessage(msg);
	}

	/**
	 * Counts calls made within INTERVAL_TIME of the burst start, and lastTime moves only when a
	 * call comes 200 ms or more later. Example with calls at t, t+40, t+80, t+120, t+160 and
	 * t+190: the first resets count, the next five raise it to 5, so the call at t+190 returns
	 * true, and a call at t+210 starts a new burst.
	 */
	private boolean isNeedIntercept() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastTime < INTERVAL_TIME) {
			count += 1;
			if (count >= INTERVAL_COUNT) {
				Flog.d("L", "isNeedIntercept() ture count:" + count);
				return true;
			}
		} else {
			lastTime = now;
			count = 0;
		}
		return false;
	}

	/**
	 * Opens mTrackList, not a list chosen by id, at the clicked position, then passes the tab type
	 * and mTrackListParam to storeCurListTab.
	 */
	private void handleTrackSelected(int id, String type,
			int position) {
		Flog.d("L", "setPalyingList()");
		mPlayerModule.openPlayList((ArrayList) mTrackList, position);
		mPlayerModule.storeCurListTab(type, mTrackListParam);
		
		
	}

	/**
	 * Scans the cached all-tracks list in order and returns the first track whose getPinyinName or
	 * getPinyinName_artist value SimilarityUtil reports as similar to track_name. It returns null
	 * when the cache is null or empty (before the all-tracks list is requested or after
	 * onBrowserListChanged) or when no track matches.
	 */
	public Track getSimilarNameTrack(final String track_name) {
		synchronized (this) {
			if (null != mAllTrackList && mAllTrackList.size() > 0) {
				Track track;
				for (int j = 0; j < mAllTrackList.size(); j++) {
					track = (Track) mAllTrackList.get(j);
					if (SimilarityUtil.isSimilarString(track_name,
							track.getPinyinName()))
						return track;
					if (SimilarityUtil.isSimilarString(track_name,
							track.getPinyinName_artist()))
						return track;
					if (SimilarityUtil.isSimilarString(track_name,
							track.getPinyinName_artist()))
						return track;
				}
			}

		}
		return null;
	}

	/**
	 * A thread that handles one view event by tag and event the way onViewEvent does, but loads
	 * lists on its own thread and also keeps state in mParentListType, mParentParam and
	 * curPalyingList.
	 */
	private class ViewEventHandler extends Thread {
		private int position = 0;
		private int tag;
		private Bundle bundle;
		private int event;

		ViewEventHandler(String name, int tag, Bundle bundle) {
			super(name);
			this.tag = tag;
			this.bundle = bundle;
			event = bundle.getInt("event");
		}

		public void run() {
			switch (tag) {
			case 8389121:
				handleArtistList(tag, event, bundle);
				break;
			case 8389122:
				handleAlbumList(tag, event, bundle);
				break;
			case 8389123:
				handleFolderList(tag, event, bundle);
				break;
			case 8389124:
				handleAllTrackList(tag, event, bundle);
				break;
			case 8389125:
				handleLoacalTrackList(tag, event, bundle);
				break;
			}
		}

		/**
		 * Event 0 shows the cached artist catalog, loading and recording it only on a cache miss;
		 * event 3 fetches the tracks for the "data" string and records them as the parent state
		 * before showing them. The album and folder handlers follow the same pattern.
		 */
		private void handleArtistList(int tag, int event, Bundle bundle) {

			switch (event) {
			case 0:
				if (mArtistList == null) {
					mArtistList = mDataModule.getMusicArtists();
					saveListState(tag, mArtistList);
				}

				mViewModel.setArrayList(8389121,
						mArtistList);

				break;
			case 3:
				String content = bundle.getString("data");
				mBrowserList = mDataModule.getArtistMusicTracks(content);
				savePlayingListState(tag, mBrowserList, content);

				mViewModel.setArrayList(8389125,
						mBrowserList);
				break;
			}
		}

		private void handleAlbumList(int tag, int event, Bundle bundle) {

			switch (event) {
			case 0:
				if (mAlbumList == null) {
					mAlbumList = mDataModule.getMusicAlbums();
					saveListState(tag, mAlbumList);
				}

				mViewModel.setArrayList(8389122,
						mAlbumList);

				break;
			case 3:
				String content = bundle.getString("data");
				mBrowserList = mDataModule.getAlbumMusicTracks(content);
				savePlayingListState(tag, mBrowserList, content);
				mViewModel.setArrayList(8389125,
						mBrowserList);
				break;
			}
		}

		private void handleFolderList(int tag, int event, Bundle bundle) {

			switch (event) {
			case 0:
				if (mFloderList == null) {
					mFloderList = mDataModule.getMusicFolders();
					saveListState(tag, mFloderList);
				}

				mViewModel.setArrayList(8389123,
						mFloderList);

				break;
			case 3:
				String content = bundle.getString("data");
				mBrowserList = mDataModule.getFolderMusicTracks(content);
				savePlayingListState(tag, mBrowserList, content);
				mViewModel.setArrayList(8389125,
						mBrowserList);
				break;
			}
		}

		private void handleAllTrackList(int tag, int event, Bundle bundle) {

			switch (event) {
			case 0:
				if (mAllTrackList == null) {
					mAllTrackList = mDataModule.getMusicTracks();
					saveListState(tag, mAllTrackList);
				}

				mViewModel.setArrayList(8389124,
						mAllTrackList);

				break;
			case 3:
				// A click on all tracks plays the cached list directly at the clicked position,
				// with a null parameter because this list is not filtered.
				int data = bundle.getInt("data");
				mBrowserList = mAllTrackList;
				savePlayingListState(tag, mBrowserList, null);
				setPalyingList(data,
						MusicPlayerModule.TrackListType.TRACK_ALL_LIST.toString(),
						null);

				break;
			}
		}

		/**
		 * Only clicks (event 3) are handled here; the tab type comes from the list the tracks were
		 * opened from, and a parent tag that matches no case leaves it null.
		 */
		private void handleLoacalTrackList(int tag, int event, Bundle bundle) {

			switch (event) {
			case 3:
				position = bundle.getInt("data");

				String type = null;
				switch (mParentListType) {
				case 8389121:
					type = MusicPlayerModule.TrackListType.ARTIST_LIST.toString();
					break;
				case 8389122:
					type = MusicPlayerModule.TrackListType.ALBUM_LIST.toString();
					break;
				case 8389123:
					type = MusicPlayerModule.TrackListType.FLODER_LIST.toString();
					break;
				default:
					break;
				}
				setPalyingList(position, type, mParentParam);
				break;
			}
		}

		/**
		 * curPalyingList takes mBrowserList as it stands, so callers must store the list to play
		 * in mBrowserList first.
		 */
		private void setPalyingList(int position, String type, String mParam) {
			Flog.d("L", "setPalyingList()");
			curPalyingList = mBrowserList;
			mPlayerModule.openPlayList((ArrayList) curPalyingList, position);
			mPlayerModule.storeCurListTab(type, mParam);
			
		}

		
		/**
		 * Runs only on a cache miss in the handlers above, so showing a cached list leaves
		 * mBrowserList and mBrowserListType unchanged.
		 */
		private void saveListState(int id, ArrayList<?> list) {
			mBrowserList = list;
			mBrowserListType = id;
		}

		/**
		 * Records which catalog tag and parameter the track list came from; mBrowserListType
		 * becomes 8389124 for that tag and 8389125 for every other tag.
		 */
		private void savePlayingListState(int id, ArrayList<?> list,
				String param) {
			mParentListType = id;
			mParentParam = param;
			mBrowserList = list;
			if (id == 8389124) {
				mBrowserListType = 8389124;
			} else {
				mBrowserListType = 8389125;
			}
		}
	}

}

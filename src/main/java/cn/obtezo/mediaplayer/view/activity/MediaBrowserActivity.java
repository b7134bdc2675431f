/*
 * Tabbed browser over the media library's artist, album, folder and track lists. The shared static
 * MediaApplication.mCurListType selects the tab, and onCreate and onResume request that type's
 * data through onViewEvent. updateUI later receives tags, reads the matching view data, picks the
 * visible panel, switches the tab highlight and header, and installs a fresh adapter. An item
 * click either opens TrackBrowserActivity titled with the chosen artist name, album title or
 * folder path, or passes the clicked position on and brings the playback activity forward. The
 * back key and a back event also return to the playback activity.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.mediaplayer.module.viewdata.ListViewData;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.view.adapter.AlbumListAdapter;
import cn.obtezo.mediaplayer.view.adapter.AllTrackListAdapter;
import cn.obtezo.mediaplayer.view.adapter.ArtistListAdapter;
import cn.obtezo.mediaplayer.view.adapter.FolderListAdapter;
import cn.obtezo.mediaplayer.view.adapter.ListAdapter;
import cn.obtezo.myview.Flog;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class MediaBrowserActivity extends BaseListActivity {

	/**
	 * Tag for android.util.Log calls; lifecycle traces go through Flog instead.
	 */
	public static final String TAG = "MediaBrowserActivity";

	MediaApplication app;
	private Button mArtistButton;
	private Button mAlbumButton;
	private Button mFolderButton;
	private Button mTrackButton;
	private TextView mNoDeviceText;
	private TextView mNoDataText;
	private RelativeLayout mScanningLayout;
	private RelativeLayout mLoadingLayout;
	private TextView mHeaderTextView;
	private ListView mListView;
	private FrameLayout mScanProgressLayout;
	View rootView;

	/**
	 * Adapter currently on the list, used to restore the playing position; it keeps pointing to
	 * the last installed adapter when a later list comes back empty.
	 */
	private ListAdapter mCurListAdapter = null;
	/**
	 * Records the tab that was open when a track browser was started.
	 */
	private int mParentListType;

	private ArrayList<?> mParentTrackList;
	/**
	 * Items of the current tab, filled in by updateUI; the click listener casts its elements by
	 * list type, so it must match the tab being shown.
	 */
	private ArrayList<?> mCurTrackList;

	private AllTrackListAdapter mAllTrackListAdapter = null;
	private FolderListAdapter mFolderListAdapter = null;
	private ArtistListAdapter mArtistListAdapter = null;
	private AlbumListAdapter mAlbumListAdapter = null;

	private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first three list types open a track browser for the chosen entry; the last two
			// pass the clicked position on and bring the playback screen forward.
			switch (MediaApplication.mCurListType) {
			case 8389121:

				// position indexes mCurTrackList directly, so the adapter's rows must line up one
				// to one with that list.
				String artistName = ((Artist) mCurTrackList.get(position))
						.getName();

				mParentListType = MediaApplication.mCurListType;
				onViewItemEvent(MediaApplication.mCurListType, artistName);

				startTrackBrowserActivity(artistName);
				break;
			case 8389122:

				String albumTitle = ((Album) mCurTrackList.get(position))
						.getTitle();

				mParentListType = MediaApplication.mCurListType;
				onViewItemEvent(MediaApplication.mCurListType, albumTitle);
				startTrackBrowserActivity(albumTitle);
				break;

			case 8389123:
				String path = ((Folder) mCurTrackList.get(position)).getPath();

				mParentListType = MediaApplication.mCurListType;
				onViewItemEvent(MediaApplication.mCurListType, path);
				startTrackBrowserActivity(path);
				break;
			case 8389124:

				onViewItemEvent(MediaApplication.mCurListType, position);
				startMusicPalybackActivity(MediaBrowserActivity.this);
				break;
			case 8389125:
				
				onViewItemEvent(MediaApplication.mCurListType, position);
				startMusicPalybackActivity(MediaBrowserActivity.this);
				break;

			default:
				break;
			}
		}
	};
	String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";
	/**
	 * Only a view tagged "0702" reacts, by sending an implicit intent with ACTION_BACK_TO_HOME;
	 * startActivity throws if no activity handles that action.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (arg0.getTag().toString().equals("0702")) {
				Intent i = new Intent(MediaBrowserActivity.this.ACTION_BACK_TO_HOME);
				MediaBrowserActivity.this.startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent; initView then finds every child by tag string rather than by
		// id.
		rootView = LayoutInflater.from(this).inflate(R.layout.media_list, null);
		setContentView(rootView);
		
		initView();
		Flog.d("L", "onCreate()");
	}

	private void initView() {
		mArtistButton = (Button) rootView.findViewWithTag(tagToString(8389121));
		mAlbumButton = (Button) rootView.findViewWithTag(tagToString(8389122));
		mFolderButton = (Button) rootView.findViewWithTag(tagToString(8389123));
		mTrackButton = (Button) rootView.findViewWithTag(tagToString(8389124));
		
		mScanningLayout = (RelativeLayout) rootView.findViewWithTag("layout_scanning");
		mLoadingLayout = (RelativeLayout) rootView.findViewWithTag("layout_loading");
		mNoDeviceText = (TextView) rootView.findViewWithTag("textView_without_sdcard");
		mNoDataText = (TextView) rootView.findViewWithTag("textView_without_data");

		mHeaderTextView = (TextView) rootView.findViewWithTag("textView_header_prompt");
		mScanProgressLayout = (FrameLayout) rootView.findViewWithTag("layout_scanning_top");
		mListView = (ListView) rootView.findViewWithTag("list");

		mListView.setOnItemClickListener(mListItemClick);

		// Assigned before the first onViewEvent call below.
		mTagsUpdate = new int[] { 589366017,
				269484802, 269484803 };
		
		// Called directly rather than through snapToTab, whose early return would skip
		// highlighting the tab already stored in mCurListType.
		initTab(MediaApplication.mCurListType);
		 // Requests data for the stored type; onResume repeats this request, so a fresh start asks
		 // twice.
		 onViewEvent(MediaApplication.mCurListType);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState()");

		// The int is boxed to an Integer so it can be stored as a Serializable.
		outState.putSerializable(
				"FlyMediaApplication.mCurListType",
				MediaApplication.mCurListType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Flog.d("L", "onResume()");
		
		// Re-requests the current list each time the activity returns to the foreground, then
		// jumps to the playing row of whatever adapter is installed.
		onViewEvent(MediaApplication.mCurListType);
		//set current position
		if (mCurListAdapter != null) {
			mListView.setSelection(mCurListAdapter.getPlayingPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Flog.d("L", "onPause()");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Flog.d("L", "onStart()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Flog.d("L", "onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Flog.d("L", "onDestroy()");
	}

	private void startTrackBrowserActivity(String name) {
		Intent i = new Intent();
		i.putExtra("Title", name);
		i.setClass(this, TrackBrowserActivity.class);
		this.startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back opens the playback activity; every key, back included, returns false from here.
			startMusicPalybackActivity(this);
		}
		return false;
	}

	public static void startMusicPalybackActivity(Context c) {
		Intent intent = new Intent(c, MusicPlaybackActivity.class);
		// REORDER_TO_FRONT brings an existing playback activity to the top instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		c.startActivity(intent);
	}

	private void snapToTab(int listType) {

		Flog.d("L", "snapToTab listType : " + Integer.toHexString(listType));

		// Does nothing when the type is unchanged, so repeated updates for the same tab do not
		// redo the highlight.
		if (MediaApplication.mCurListType == listType) {
			return;
		}

		MediaApplication.mCurListType = listType;
		initTab(MediaApplication.mCurListType);
	}

	private void initTab(int listType) {

		
		String info = null;

		// Each list type selects its own button, clears the other three and picks a skin string
		// for the header. Type 8389125 changes nothing, and an unknown type logs an error and
		// leaves the header as it is.
		switch (listType) {
		case 8389121:
			mAlbumButton.setSelected(false);
			mFolderButton.setSelected(false);
			mTrackButton.setSelected(false);
			mArtistButton.setSelected(true);

			info = SkinResource.getSkinStringByName("singer");
			break;
		case 8389122:
			mArtistButton.setSelected(false);
			mFolderButton.setSelected(false);
			mTrackButton.setSelected(false);
			mAlbumButton.setSelected(true);

			info = SkinResource.getSkinStringByName("album");
			break;
		case 8389123:
			mArtistButton.setSelected(false);
			mAlbumButton.setSelected(false);
			mTrackButton.setSelected(false);
			mFolderButton.setSelected(true);
			
			info = SkinResource.getSkinStringByName("folder");
			break;
		case 8389124:
			mArtistButton.setSelected(false);
			mAlbumButton.setSelected(false);
			mFolderButton.setSelected(false);
			mTrackButton.setSelected(true);
			
			info = SkinResource.getSkinStringByName("tracklist");
			break;
			case 8389125:
				Flog.d("local track set");
			break;
		default:
			info = null;
			Log.e(TAG, "snapToTab Failed!!!");
			return;
		}

		if (null != info && mHeaderTextView != null)
		mHeaderTextView.setText(info);
	}

	@Override
	protected View getRootLayout() {
		return rootView;
	}

	@Override
	protected void updateUI(int tag) {
		Flog.d("MediaBrowserActivity-->updateUI() tag:" + Integer.toHexString(tag));
		// Keeps only the low 24 bits, so tags carrying extra high bits still match the cases; for
		// example, 0x12800201 becomes 0x800201, which is 8389121.
		tag = tag & 0x00ffffff;
		
		// Read once, with the masked tag, before both switches.
		BaseViewData data = getViewDataProperty(tag);
		
		//更换tab
		switch (tag)
		{
			// The four list types share one path: store the list (null when there is no data),
			// choose the visible panel from it, then switch the tab.
			case 8389121:
			case 8389122:
			case 8389123:
			case 8389124:
				if (data != null) {
					mCurTrackList = ((ListViewData)data).getArray();
				} else {
					mCurTrackList = null;
				}
				
				updateUIView();
				
				snapToTab(tag);
				Flog.d("L", "MediaBrowserActivity-->updateUI() tag:" + Integer.toHexString(tag) + mCurTrackList);
				break;
		}

		// Second pass over the same tag; the list types reach it again here to get an adapter for
		// the list stored by the first switch.
		switch (tag)
		{
			case 2163457:
				if (data != null) {
					handlerScanEvent(data);
				}
				break;
				
			case 9437702:
				updateViewState(ViewState.Loading);
				break;
				
			// Refreshes rows in place and scrolls smoothly to the playing row without replacing
			// the adapter.
			case 1049099:
				if (mCurListAdapter != null) {
					mCurListAdapter.notifyDataSetChanged();
					mListView.smoothScrollToPosition(mCurListAdapter.getPlayingPosition());
				}
				break;
				
			case 8389121:
				if (mCurTrackList != null) {
					// An empty list installs no adapter, so the old adapter stays on the now
					// hidden list and mCurListAdapter still points to it.
					if (mCurTrackList.size() > 0) {
						mArtistListAdapter = new ArtistListAdapter(mCurTrackList);
						mListView.setAdapter(mArtistListAdapter);
						mCurListAdapter = mArtistListAdapter;
						mListView.setSelection(mCurListAdapter.getPlayingPosition());
					}
				}
				break;
				
			case 8389122:
				if (mCurTrackList != null) {
					if (mCurTrackList.size() > 0) {
						mAlbumListAdapter = new AlbumListAdapter(mCurTrackList);
						mListView.setAdapter(mAlbumListAdapter);
						mCurListAdapter = mAlbumListAdapter;
						mListView.setSelection(mCurListAdapter.getPlayingPosition());
					}
				}
				break;
				
			case 8389123:
				if (mCurTrackList != null) {
					if (mCurTrackList.size() > 0) {
						mFolderListAdapter = new FolderListAdapter(mCurTrackList);
						mListView.setAdapter(mFolderListAdapter);
						mCurListAdapter = mFolderListAdapter;
						mListView.setSelection(mCurListAdapter.getPlayingPosition());
					}
				}
				break;
				
			case 8389124:
				if (mCurTrackList != null) {
					if (mCurTrackList.size() > 0) {
						mAllTrackListAdapter = new AllTrackListAdapter(mCurTrackList);
						mListView.setAdapter(mAllTrackListAdapter);
						mCurListAdapter = mAllTrackListAdapter;
						mListView.setSelection(mCurListAdapter.getPlayingPosition());
					}
				}
				break;
				
			case 15729668:
				handlerBackEvent();
				break;
			default:
				break;
		
		}
	}

	private void handlerScanEvent(BaseViewData data) {
		// The data for this tag is cast to ButtonViewData; its boolean shows or hides the scanning
		// progress bar.
		ButtonViewData d = (ButtonViewData)data;
		if (mScanProgressLayout != null) {
			
			if (d.getBoolState() == true) {
				mScanProgressLayout.setVisibility(View.VISIBLE);
			} else {
				mScanProgressLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void handlerBackEvent() {

		startMusicPalybackActivity(this);
	}
	
	private void updateUIView() {
		// If FileUtils reports no device, the result is NoDevice. Otherwise a null or empty list
		// gives NoData, or Scanning while bool property 589366017 is true, and a non-empty list
		// gives ListShow. For example, a device present, an empty list and that property true
		// shows Scanning.
		ViewState nextState = ViewState.Loading;
		if (FileUtils.deviceExisted() == false) {
			nextState = ViewState.NoDevice;
			
		} else {
			if(mCurTrackList == null || mCurTrackList.size() == 0) {
				nextState = ViewState.NoData;
				if(getViewBoolProperty(589366017)) {
					nextState = ViewState.Scanning;
				}
			} else {
				nextState = ViewState.ListShow;
			}
		}
		updateViewState(nextState);
	}

	private enum ViewState
	{
		Loading,
		NoDevice,
		NoData,
		Scanning,
		ListShow
	}
	
	private void updateViewState(ViewState s)
	{

		// Every panel is hidden first, so only the one for the new state ends up visible.
		if (mNoDeviceText != null) {
			mNoDeviceText.setVisibility(View.GONE);
		}
		
		if (mNoDataText != null) {
			mNoDataText.setVisibility(View.GONE);
		}

		if (mScanningLayout != null) {
			mScanningLayout.setVisibility(View.GONE);
		}
		
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.GONE);
		}
		mListView.setVisibility(View.GONE);
		
		switch (s)
		{
			// Loading is also set directly by tag 9437702 without checking the list.
			case Loading:
				mLoadingLayout.setVisibility(View.VISIBLE);
				break;
				
			case NoDevice:
				mNoDeviceText.setVisibility(View.VISIBLE);
				break;
				
			case NoData:
				mNoDataText.setVisibility(View.VISIBLE);
				break;
				
			case Scanning:
				mScanningLayout.setVisibility(View.VISIBLE);
				break;
				
			case ListShow:
				mListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}

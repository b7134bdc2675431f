/*
 * Shows the now-playing screen: a rotating album image, play/prev/next/back buttons, a seek bar
 * with elapsed time and a scanning banner. onCreate wires the views by tag, builds the rotation
 * animator and passes a MyHandler to MusicPlayerModule. Album bitmaps and play/pause events then
 * arrive as messages, which MyHandler applies to mImgAlbum and mCircleAnimator on the thread that
 * created it. Player state comes through updateUI, which reads view data from mViewModel by id to
 * move the seek bar, set its maximum and show or hide the scanning layout. Button clicks go
 * straight to MusicPlayerModule.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.mediaplayer.util.ColorThemeUtils;
import cn.obtezo.myview.Flog;
import cn.obtezo.view.widget.MySeekBar;
import cn.obtezo.view.widget.TimeTextView;

import java.lang.ref.WeakReference;

/**
 * 音乐播放界面
 */
public class MusicPlaybackActivity extends BaseActivity implements View.OnClickListener {
	public static final boolean DEBUG = true;
	private static final String TAG = "MusicPlaybackActivity";
	/**
	 * Message codes for MyHandler: the bitmap codes set the album image (MALBUMBITMAP and
	 * ALBUMBITMAP also start rotation, PAUSEBITMAP does not), while ALBUMPLAY and ALBUMPAUSE only
	 * drive the animator.
	 */
	private static final int ALBUMBITMAP = 11;
	private static final int ALBUMPLAY = 22;
	private static final int ALBUMPAUSE = 33;
	private static final int MALBUMBITMAP = 55;//  start play ， 黑胶盘转动
	private static final int PAUSEBITMAP = 66;//  stop play ,  黑胶盘 不转动
	/**
	 * Tags on the layout views; onCreate finds views and attaches listeners by these strings, and
	 * onClick dispatches on them.
	 */
	private static final String TAG_PLAY = "play";
	private static final String TAG_PREV = "prev";
	private static final String TAG_NEXT = "next";
	private static final String TAG_BACK = "back";
	protected ObjectAnimator mCircleAnimator;
	View rootView;
	private Button mPlayPauseButton;
	private Button mPrevButton;
	private Button mNextButton;
	private MySeekBar mSeekBar;
	private TimeTextView mCurTimeText;
	private FrameLayout mScanProgressLayout;
	protected ImageView mImgAlbum;
	/**
	 * The back button and the back key both open this action in a new task instead of finishing
	 * this activity.
	 */
	final String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";
	private MyHandler mMyHandler = null;

	/**
	 * 进度条变化时更新当前播放时间
	 */
	private MySeekBar.OnSeekBarProgressChangeListener mProgressListener = new MySeekBar.OnSeekBarProgressChangeListener() {
		// Keeps the time text in step with the bar, whether the change comes from the user
		// dragging or from updateUI calling setProgress.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Flog.d("C", "SeekBar onChanged");
			mCurTimeText.setTimeText(progress);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.audio_player, null);
		setContentView(rootView);
		mPlayPauseButton = (Button) rootView.findViewWithTag(TAG_PLAY);
		// Only views found under these tags get this activity as click listener; missing ones are
		// skipped.
		setOnClickListener(new String[]{TAG_PREV, TAG_PLAY, TAG_NEXT, TAG_BACK});
		mScanProgressLayout = (FrameLayout) rootView.findViewWithTag("layout_scanning_top");
		mCurTimeText = (TimeTextView) rootView.findViewWithTag(tagToString(85065995));
		mSeekBar = (MySeekBar) rootView.findViewWithTag(tagToString(71303437));
		mImgAlbum = (ImageView) rootView.findViewById(R.id.im_Album);

		// The listener is attached only when the seek bar exists; updateUI checks for null the
		// same way.
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarProgressChangeListener(mProgressListener);
		}

		// Ids this screen takes from the view model, stored in the inherited mTagsUpdate field.
		mTagsUpdate = new int[]{
				269484291,
				269484293,
				269484292,
				589365513,
				538968328,
				85065996,
				85065995,
				35717386,
				589366017,
				269484802,
				269484803
		};

		// The handler has to exist before CircleAnimator runs, because that method posts the first
		// album message only when mMyHandler is non-null.
		if (null == mMyHandler) {
			mMyHandler = new MyHandler(this);
		}
		CircleAnimator(mImgAlbum);
		// Hands the handler to the player module so that later album bitmaps and play state reach
		// MyHandler.
		MusicPlayerModule.getInstance().HandlerBitmap(mMyHandler);

	}

	/**
	 * Builds the animator only once: a full turn every 10000 ms at constant speed, restarting
	 * endlessly, so 90 degrees pass every 2.5 s. If a track is loaded, it posts the current album
	 * bitmap with MALBUMBITMAP when playing, which also starts rotation, or with PAUSEBITMAP when
	 * paused, which only shows the image.
	 */
	private void CircleAnimator(ImageView views) {
		if (null == mCircleAnimator) {
			mCircleAnimator = ObjectAnimator.ofFloat(views, "rotation", 0f, 360f);
			mCircleAnimator.setDuration(10000);
			mCircleAnimator.setInterpolator(new LinearInterpolator());
			mCircleAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mCircleAnimator.setRepeatMode(ValueAnimator.RESTART);

			if (mMyHandler != null && MusicPlayerModule.getInstance().getCurTrack() != null) {
				Bitmap btm = MusicPlayerModule.getInstance().getAlbumViewBitmap();
				if (MusicPlayerModule.getInstance().isPlaying()) {
					Message msg = new Message(); // let handle it.
					msg.obj = btm;
					msg.what = MALBUMBITMAP;
					mMyHandler.sendMessage(msg);
				} else {
					Message msg = new Message(); // let handle it.
					msg.obj = btm;
					msg.what = PAUSEBITMAP;
					mMyHandler.sendMessage(msg);
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, TAG + " ----> onDestroy");
		// Drops queued handler messages before cancelling the animator, so that no pending message
		// restarts rotation after destruction.
		mMyHandler.removeCallbacksAndMessages(null);
		mCircleAnimator.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, TAG + " ----> onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed and opens the home action instead of closing this screen.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(ACTION_BACK_TO_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected View getRootLayout() {
		return rootView;
	}

	@Override
	protected void updateUI(int id) {
		// The view data lookup uses the low 24 bits of id, while the switch matches the full id,
		// so each case value must be the unmasked id.
		int id2 = id & 0xffffff;
		BaseViewData data = mViewModel.getViewDataProperty(id2);

		switch (id) {
			case 85065995:
				if (data != null && mSeekBar != null) {
					int time = ((TextViewData) data).getText_int();
					// A negative time is clamped to 0, so the bar never gets a negative progress.
					if (time < 0) {
						mSeekBar.setProgress(0);
					} else {
						mSeekBar.setProgress(time);
					}
				}
				break;
			case 85065996:
				if (data != null && mSeekBar != null) {
					int time = ((TextViewData) data).getText_int();
					mSeekBar.setMax(time);
				}
				break;
			case 589366017:
				if (data != null) {
					handlerScanEvent(data);
				}
				break;
			case 15729667:
				startMediaBrowserActivity(this);
				break;
			case 15728912:
				handleOnAudioBtnClick(this);
				break;
		}
	}

	/**
	 * Expects data to be a ButtonViewData and the scanning layout to have been found in onCreate;
	 * true shows the layout, false hides it with GONE so it takes no space.
	 */
	private void handlerScanEvent(BaseViewData data) {
		boolean isScan = ((ButtonViewData) data).getBoolState();
		if (isScan) {
			mScanProgressLayout.setVisibility(View.VISIBLE);
		} else {
			mScanProgressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 启动BrowserActivity
	 */
	private void startMediaBrowserActivity(Context context) {
		Intent intent = new Intent(context, MediaBrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * 音频按钮的响应事件，发送广播
	 */
	private void handleOnAudioBtnClick(Context context) {
		// Sends the ID extra as a byte with value 10, so receivers must read it as a byte.
		Intent intent = new Intent("cn.flyaudio.launcher.senddata");
		intent.putExtra("ID", (byte) 10);
		context.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// An empty tag is ignored, and tags other than the four listed do nothing.
		String tag = v.getTag().toString();
		if (tag.isEmpty()) {
			return;
		}

		if (tag.equals(TAG_PLAY)) {
			MusicPlayerModule.getInstance().onPlayBtnClick();
		} else if (tag.equals(TAG_NEXT)) {
			MusicPlayerModule.getInstance().onNextBtnClick();
		} else if (tag.equals(TAG_PREV)) {
			MusicPlayerModule.getInstance().onPrevBtnClick();
		} else if (tag.equals(TAG_BACK)) {
			Intent intent = new Intent(ACTION_BACK_TO_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Single-tag form of the array version below; does nothing when no view has the tag.
	 */
	void setOnClickListener(String tag) {
		View view = rootView.findViewWithTag(tag);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	void setOnClickListener(String[] tags) {
		for (String tag : tags) {
			View view = rootView.findViewWithTag(tag);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * 接收从后台发送过来的Bitmap 并处理
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MusicPlaybackActivity> mActivity;

		public MyHandler(MusicPlaybackActivity activity) {
			mActivity = new WeakReference<MusicPlaybackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MusicPlaybackActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MALBUMBITMAP:
				case ALBUMBITMAP:
					Bitmap bitmapAlbum = (Bitmap) msg.obj;
					// Rotation starts before the image is set; a null bitmap falls back to the
					// bundled raw album image, otherwise the bitmap is passed through
					// ColorThemeUtils.getCircleBitmap.
					activity.mCircleAnimator.start();
					if (null == bitmapAlbum) {
						Bitmap dbitmap = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.mp3_album_image));
						activity.mImgAlbum.setImageBitmap(dbitmap);

					} else {
						bitmapAlbum = ColorThemeUtils.getCircleBitmap(bitmapAlbum);
						activity.mImgAlbum.setImageBitmap(bitmapAlbum);
					}

					break;
				case ALBUMPLAY:
					// resume continues a paused rotation from its current angle, while start
					// begins from 0 degrees when the animator was never started.
					if (activity.mCircleAnimator.isStarted()) {
						activity.mCircleAnimator.resume();
					} else {
						activity.mCircleAnimator.start();
					}
					break;
				case ALBUMPAUSE:
					// Pausing keeps the current angle, so a later ALBUMPLAY continues from there.
					activity.mCircleAnimator.pause();
					break;

				case PAUSEBITMAP:
					// Handles the image the same way as above but leaves rotation untouched, so a
					// paused track shows a still disc.
					Bitmap mbitmap = (Bitmap) msg.obj;
					if (null != mbitmap) {
						mbitmap = ColorThemeUtils.getCircleBitmap(mbitmap);
						activity.mImgAlbum.setImageBitmap(mbitmap);
					} else {
						Bitmap dbitmap = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.mp3_album_image));
						activity.mImgAlbum.setImageBitmap(dbitmap);
					}
					break;
			}
		}
	}

}

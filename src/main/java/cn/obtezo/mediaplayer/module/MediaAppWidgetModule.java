/*
 * Builds RemoteViews for two home-screen widgets, a small one and a large one, and pushes them
 * through AppWidgetManager. Layouts, view ids and drawables are looked up by name through
 * SkinResource, and a layout comes from the skin package when that package has it, else from the
 * app's own package. Shared fields hold the current track, play state and album bitmap, and each
 * redraw reads them. Clicks open the playback screen or broadcast play/pause, next and previous
 * actions, and tinted backgrounds are built and cached per widget only when color theming is
 * enabled.
 */
package cn.obtezo.mediaplayer.module;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.util.ColorThemeUtils;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.view.activity.BaseActivity;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.myview.SkinResource;

public class MediaAppWidgetModule {
    private static final String TAG = "MediaAppWidgetModule";
    /**
     * These are resource names, not ids; they are resolved at draw time through SkinResource, so a
     * skin package can supply its own layouts and drawables.
     */
    private static final String FIRST_LAYOUT_NAME = "media_appwidget";
    private static final String SECOND_LAYOUT_NAME = "media_appwidget_large";
    private static final String SECOND_DRAWABLE_PLAY = "appwidget_flybtn_play";
    private static final String SECOND_DRAWABLE_PAUSE = "appwidget_flybtn_pause";
    private static final String SECOND_COLOR_THEME_BG = "large_appwidget_bg_white";
    private static final String SECOND_COLOR_THEME_SRC = "large_appwidget_bg";
    private static final String FIRST_COLOR_THEME_BG = "appwidget_bg_white";
    private static final String FIRST_COLOR_THEME_SRC = "appwidget_bg";

    private static MediaAppWidgetModule mAppWidgetModule;
    private Context mContext;

    /**
     * Cached tinted backgrounds, one per widget. Each is built on the first themed redraw and
     * rebuilt only by the matching update…ColorTheme method.
     */
    private Bitmap second_colortheme_bg = null;
    private Bitmap first_colortheme_bg = null;
    private Bitmap albumBitmap = null;

    private Track curTrack = null;
    private boolean mIsPlaying = false;
    /**
     * When false, the large widget's play button keeps the image its layout defines.
     */
    private boolean mIsUpdatePlayButton = false;


    public MediaAppWidgetModule() {
        mContext = MediaApplication.getInstance().getContext();
    }

    public static synchronized MediaAppWidgetModule getInstance() {
        if (mAppWidgetModule == null) {
            mAppWidgetModule = new MediaAppWidgetModule();
        }
        return mAppWidgetModule;
    }

    /**
     * Stores the bitmap, then redraws both widgets. A null bitmap clears the album image and, on
     * the small widget, hides the album overlay, where the layout has those views.
     */
    public void updateAlbumBitmap(Bitmap albumBitmap) {
        this.albumBitmap = albumBitmap;
        updateFirstWidget();
        updateSecondWidget();
    }

    public void updateWidgetTrackInfo(Track track, boolean isPlaying, boolean isUpdatePlayButton) {
        Log.d(TAG, "updateWidgetTrackInfo");
    }

    private void updateFirstWidget() {
        if (mContext == null)
            return;

        RemoteViews views = createRemoteViews(mContext, FIRST_LAYOUT_NAME);

        // With no stored track, the text views keep whatever text the layout provides.
        if (curTrack != null) {
            views.setTextViewText(SkinResource.getSkinResourceId("appwidget_track", "id"), curTrack.getTrackName());
            views.setTextViewText(SkinResource.getSkinResourceId("appwidget_artist", "id"), curTrack.getArtistName());
        }

        if (getEnableColorTheme(mContext)) {
            // Reuses the cached background once built; if building it yields null, the field stays
            // null and a rebuild is tried on the next redraw.
            first_colortheme_bg = (first_colortheme_bg == null) ?
                    getAppWidgetBackground(FIRST_COLOR_THEME_SRC, FIRST_COLOR_THEME_BG) : first_colortheme_bg;
            views.setImageViewBitmap(SkinResource.getSkinResourceId("appwidget_bg", "id"), first_colortheme_bg);
        }

        // An id of 0 means the skin has no such view, so the album image and its overlay are only
        // touched when the overlay view exists in this layout.
        if (SkinResource.getSkinResourceId("album_mengban", "id") != 0) {
            if (albumBitmap != null) {
                views.setViewVisibility(SkinResource.getSkinResourceId("album_mengban", "id"), View.VISIBLE);
            } else {
                views.setViewVisibility(SkinResource.getSkinResourceId("album_mengban", "id"), View.INVISIBLE);
            }
            views.setImageViewBitmap(SkinResource.getSkinResourceId("appwidget_album", "id"), albumBitmap);
        }

        setFirstWidgetClickListener(views);

        // The provider is named by a fixed package and class, so this update reaches only widget
        // instances bound to that provider.
        ComponentName provideCom = new ComponentName("cn.flyaudio.media", "cn.flyaudio.media.widget.MediaAppWidgetProvider");
        AppWidgetManager.getInstance(mContext).updateAppWidget(provideCom, views);
        Log.d(TAG, "updateFirstWidget() ---> ");
    }

    private void updateSecondWidget() {
        if (mContext == null)
            return;

        RemoteViews views = createRemoteViews(mContext, SECOND_LAYOUT_NAME);

        if (curTrack != null) {
            views.setTextViewText(SkinResource.getSkinResourceId("large_appwidget_track", "id"), curTrack.getTrackName());
        }

        if (getEnableColorTheme(mContext)) {
            second_colortheme_bg = (second_colortheme_bg == null ?
                    getAppWidgetBackground(SECOND_COLOR_THEME_SRC, SECOND_COLOR_THEME_BG) : second_colortheme_bg);
            views.setImageViewBitmap(SkinResource.getSkinResourceId("large_appwidget_bg", "id"), second_colortheme_bg);
        }

        if (mIsUpdatePlayButton) {
            // While playing, the button gets the pause drawable; otherwise it gets the play
            // drawable.
            if (mIsPlaying) {
                setPlayButtonBackground(views, "appwidget_play", SECOND_DRAWABLE_PAUSE);
            } else {
                setPlayButtonBackground(views, "appwidget_play", SECOND_DRAWABLE_PLAY);
            }
        }

        if (SkinResource.getSkinResourceId("large_appwidget_album", "id") != 0) {
            views.setImageViewBitmap(SkinResource.getSkinResourceId("large_appwidget_album", "id"), albumBitmap);
        }

        setSecondWidgetClickListener(views);

        ComponentName provideCom = new ComponentName("cn.flyaudio.media", "cn.flyaudio.media.widget.LargeMediaAppWidgetProvider");
        AppWidgetManager.getInstance(mContext).updateAppWidget(provideCom, views);
        Log.d(TAG, "updateSecondWidget() ---> ;isPlaying = " + mIsPlaying);
    }

    /**
     * Re-reads the application context if it was null, then records the track and flags that
     * updateFirstWidget and updateSecondWidget draw from. These fields must be set before a redraw
     * for new track text or play state to appear.
     */
    private void storeTrackInfo(Track track, boolean isPlaying, boolean isUpdatePlayButton) {
        if (mContext == null) {
            mContext = MediaApplication.getInstance().getContext();
        }
        curTrack = track;
        mIsPlaying = isPlaying;
        mIsUpdatePlayButton = isUpdatePlayButton;
    }

    /**
     * src names a view id and des names a drawable; both are resolved through SkinResource.
     */
    private void setPlayButtonBackground(RemoteViews views, String src, String des) {
        views.setImageViewResource(SkinResource.getSkinResourceId(src, "id"),
                SkinResource.getSkinResourceId(des, "drawable"));
    }

    private RemoteViews createRemoteViews(Context context, String layoutName) {
        // A RemoteViews must name the package that holds its layout, so the skin package name is
        // used when the layout is found there.
        if (isResourceInSkinPackage(layoutName)) {
            Context skinContext = SkinResource.getSkinContext();
            return new RemoteViews(skinContext.getPackageName(), SkinResource.getSkinResourceId(layoutName, "layout"));
        } else {
            return new RemoteViews(context.getPackageName(), SkinResource.getSkinResourceId(layoutName, "layout"));
        }
    }

    private void setFirstWidgetClickListener(RemoteViews views) {
        if (mContext == null) {
            return;
        }
        // A tap anywhere on the widget opens MusicPlaybackActivity. FLAG_ACTIVITY_NEW_TASK is
        // required because the start comes from outside an activity.
        views.setOnClickPendingIntent(SkinResource.getSkinResourceId("appwidget", "id"),
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MusicPlaybackActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));

        return;
    }

    private void setSecondWidgetClickListener(RemoteViews views) {
        if (mContext == null) {
            return;
        }
        // All three broadcasts use request code 0 yet remain separate PendingIntents, because
        // their intent actions differ.
        views.setOnClickPendingIntent(SkinResource.getSkinResourceId("appwidget_play", "id"),
                PendingIntent.getBroadcast(mContext, 0, new Intent("cn.obtezo.action.MEDIA_PLAY_PAUSE"), 0));

        views.setOnClickPendingIntent(SkinResource.getSkinResourceId("appwidget_next", "id"),
                PendingIntent.getBroadcast(mContext, 0, new Intent("cn.obtezo.action.MEDIA_NEXT"), 0));

        views.setOnClickPendingIntent(SkinResource.getSkinResourceId("appwidget_prev", "id"),
                PendingIntent.getBroadcast(mContext, 0, new Intent("cn.obtezo.action.MEDIA_PREV"), 0));

        views.setOnClickPendingIntent(SkinResource.getSkinResourceId("appwidget", "id"),
                PendingIntent.getActivity(mContext, 0, new Intent(mContext, MusicPlaybackActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0));

        return;
    }

    public void updateSecondWidgetColorTheme() {
        Log.d(TAG, "updateWidgetColorTheme");
        // Unlike updateSecondWidget, which reuses the cache, this rebuilds the background
        // unconditionally so a changed theme color takes effect, then redraws.
        if (getEnableColorTheme(mContext)) {
            second_colortheme_bg = getAppWidgetBackground(SECOND_COLOR_THEME_SRC, SECOND_COLOR_THEME_BG);
            updateSecondWidget();
        }
    }

    public void updateFirstWidgetColorTheme() {
        Log.d(TAG, "updateWidgetColorTheme");
        if (getEnableColorTheme(mContext)) {
            first_colortheme_bg = getAppWidgetBackground(FIRST_COLOR_THEME_SRC, FIRST_COLOR_THEME_BG);
            updateFirstWidget();
        }
    }

    /**
     * Turns the backStr drawable into a bitmap and recolors it using forceStr and BaseActivity's
     * current theme color. If either drawable is missing, null is returned and the caller sets a
     * null background.
     */
    private Bitmap getAppWidgetBackground(String backStr, String forceStr) {
        Bitmap result = ColorThemeUtils.drawableToBitmap(SkinResource.getSkinDrawableByName(backStr));
        Drawable forceDrawable = SkinResource.getSkinDrawableByName(forceStr);
        if (result != null && forceDrawable != null) {
            result = ColorThemeUtils.colorChange(result, forceDrawable, BaseActivity.getCurColorTheme());
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns false for any context, so every color-theme branch in this class is skipped.
     */
    private boolean getEnableColorTheme(Context context) {
        return false;
    }

    /**
     * Looks only for a layout resource in the skin package. A missing skin context, a zero id, or
     * any exception during lookup counts as not found.
     */
    private boolean isResourceInSkinPackage(String resourceName) {
        if (SkinResource.getSkinContext() != null) {
            Context skinContext = SkinResource.getSkinContext();
            try {
                if (skinContext.getResources().getIdentifier(resourceName, "layout", skinContext.getPackageName()) != 0) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public void onApplicationOncreate() {
        Log.d(TAG, "onApplicationOncreate()");
        // Only when no track is stored yet, builds a placeholder track from the skin strings
        // "track" and "artist" and passes it on, ignoring any exception.
        if (curTrack == null) {
            Track track = new Track();
            track.setTrackName(SkinResource.getSkinStringByName("track"));
            track.setArtistName(SkinResource.getSkinStringByName("artist"));
            try {
                updateWidgetTrackInfo(track, false, false);
            } catch (Exception e) {
            }
        }
    }

    public void appWidgetInitalization() {
        Track track = getPlayerModule().getCurTrack();
        Track memonryTrack = TrackUtils.getMemoryTrack();

        // A current track whose file exists is sent to the widgets through the player module.
        // Otherwise, a remembered track with a non-empty name makes the player module reset them.
        // With neither, nothing is sent.
        if (track != null & FileUtils.getInstance().fileExisted(track)) {
            getPlayerModule().notifyAppWidget(track, true);
            Log.d(TAG, "track != null  appwidget initation");
        } else if (memonryTrack != null && !memonryTrack.getTrackName().equals("")) {
            getPlayerModule().resetAppWidget();
            Log.d(TAG, "memoryTrack != null  appwidget initation, memoryTrack.trackName = " + memonryTrack.getTrackName());
        }
        Log.d(TAG, "appWidgetInitalization");
    }

    private MusicPlayerModule getPlayerModule() {
        return MusicPlayerModule.getInstance();
    }

    /**
     * Formats id as lowercase hexadecimal with no leading zeros, treating negatives as unsigned:
     * 255 gives "ff" and -1 gives "ffffffff".
     */
    private String tagToHexString(int id) {
        return Integer.toHexString(id);
    }
}

/*
 * Connects the app to a media player through broadcast intents. An instance registered by
 * initReceiver listens for player status actions: track details go through onRecvMediaInfo into
 * the ViewModel's home-screen title and artist properties, and an exit notice goes to the
 * application singleton. The static request methods send control actions and do not need a
 * registered instance. Call initReceiver before uninitReceiver, and both act on the Context given
 * to the constructor.
 */
package cn.obtezo.communication.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

public class ObtezoBroadcastHandler extends BroadcastReceiver {

    public static final String ACTION_MEDIA_FOCUS_STATE = "cn.obtezo.action.MEDIA_FOCUS_STATE";
    public static final String ACTION_TRACK_DETAILS = "cn.obtezo.action.MEDIA_TRACK_DETAILS";
    public static final String ACTION_PLAYER_BACKGROUND = "cn.obtezo.action.PLAYER_BACKGROUND";
    public static final String ACTION_MEDIA_EXIT_PROCESS = "cn.obtezo.action.MEDIA_EXIT_PROCESS";

    public static final String ACTION_MEDIA_PLAY_PAUSE = "cn.obtezo.action.MEDIA_PLAY_PAUSE";
    public static final String ACTION_MEDIA_NEXT = "cn.obtezo.action.MEDIA_NEXT";
    public static final String ACTION_MEDIA_PREV = "cn.obtezo.action.MEDIA_PREV";
    public static final String ACTION_MEDIA_PAUSE = "cn.obtezo.action.MEDIA_PAUSE";
    public static final String ACTION_MEDIA_PLAY = "cn.obtezo.action.MEDIA_PLAY";


    /**
     * Context given at construction, so registering and unregistering both reach the same Context.
     */
    Context context;

    public ObtezoBroadcastHandler(Context c) {
        super();
        context = c;
    }

    public void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MEDIA_FOCUS_STATE);
        intentFilter.addAction(ACTION_TRACK_DETAILS);
        intentFilter.addAction(ACTION_PLAYER_BACKGROUND);
        intentFilter.addAction(ACTION_MEDIA_EXIT_PROCESS);
        // Only the incoming actions are filtered, so the control broadcasts sent by the
        // static request methods are not delivered back to this receiver.
        context.registerReceiver(this, intentFilter);
    }

    public void uninitReceiver() {
        // Android throws IllegalArgumentException when the receiver is not registered, so call
        // this only once after initReceiver.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction().toString();
        Log.d("broadcast", "onRecv:" + action);
        // The action string is compared with each constant in turn; an action that matches none of
        // them is only logged.
        if (action.equals(ACTION_MEDIA_FOCUS_STATE)) {/* had gained or lost focus */
        } else if (action.equals(ACTION_TRACK_DETAILS)) {/* get media info */
            // A missing extra comes back as null, which onRecvMediaInfo treats like an empty
            // string.
            String title = intent.getStringExtra("title");
            String album = intent.getStringExtra("album");
            String artist = intent.getStringExtra("artist");
            Log.d("broadcast",
                    "mediainfo:" + title + " " + album + " " + artist);
            onRecvMediaInfo(title, album, artist);
        } else if (action.equals(ACTION_PLAYER_BACKGROUND)) {
            boolean background =
                    intent.getBooleanExtra("EXTRA_GRACKGROUND", true);

        } else if (action.equals(ACTION_MEDIA_EXIT_PROCESS)) {
            // the player has closed itself; its next start brings it up again
            ObtezoApplication.getInstance().onMediaPlayerExit();
        }
    }

    /**
     * A null or empty title clears the title view to "", but the artist view is only written when
     * there is text for it.
     */
    private void onRecvMediaInfo(String title, String album, String artist) {
        if (title != null && !title.isEmpty()) {
            ViewModel.getIns()
                    .setViewProperty(R.id.home_music_title, title);
        } else {
            ViewModel.getIns()
                    .setViewProperty(R.id.home_music_title, "");
        }

        // The artist is preferred and the album is the fallback. For example, artist null and
        // album "X" shows "X"; if both are empty, the artist view keeps its previous text.
        if (artist != null && !artist.isEmpty()) {
            ViewModel.getIns()
                    .setViewProperty(R.id.home_music_artist, artist);
        } else if (album != null && !album.isEmpty()) {
            ViewModel.getIns()
                    .setViewProperty(R.id.home_music_artist, album);
        }
    }

    /**
     * Sends a broadcast with only the action and no extras, so any receiver that filters this
     * action gets it.
     */
    public static void requestPlayNext(Context context) {
        Intent it = new Intent(ACTION_MEDIA_NEXT);
        context.sendBroadcast(it);
    }

    public static void requestPlayPause(Context context) {
        Intent it = new Intent(ACTION_MEDIA_PLAY_PAUSE);
        context.sendBroadcast(it);
    }

    public static void requestPlayPrev(Context context) {
        Intent it = new Intent(ACTION_MEDIA_PREV);
        context.sendBroadcast(it);
    }

    public static void requestPlay(Context context) {
        Intent it = new Intent(ACTION_MEDIA_PLAY_PAUSE);
        context.sendBroadcast(it);
    }

    public static void requestPause(Context context) {
        Intent it = new Intent(ACTION_MEDIA_PLAY_PAUSE);
        context.sendBroadcast(it);
    }
}

/*
 * Handles the platform media-button broadcast and maps key-down events to calls on the singleton
 * MusicPlayerModule; key-up events and key codes not listed are only logged.
 */
package cn.obtezo.mediaplayer.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import cn.obtezo.mediaplayer.module.MusicPlayerModule;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent key = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keycode = key.getKeyCode();

            Log.i("mediabutton", "onMediaButton" + keycode + " action:" +key.getAction());
            // Acting only on ACTION_DOWN keeps one press from firing twice, since a press also
            // delivers an ACTION_UP event.
            if (key.getAction() == KeyEvent.ACTION_DOWN) switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    MusicPlayerModule.getInstance().play();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    MusicPlayerModule.getInstance().manualPauseMusic();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    MusicPlayerModule.getInstance().next();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    MusicPlayerModule.getInstance().prev();
                    break;
                // The headset hook button goes through onPlayBtnClick instead of a fixed play or
                // pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    MusicPlayerModule.getInstance().onPlayBtnClick();
                    break;
                // Toggle: pause when playing, otherwise play; the break inside the if skips the
                // play call.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (MusicPlayerModule.getInstance().isPlaying()) {
                        MusicPlayerModule.getInstance().pause();
                        break;
                    }
                    MusicPlayerModule.getInstance().play();
                    break;
            }
        }
    }
}

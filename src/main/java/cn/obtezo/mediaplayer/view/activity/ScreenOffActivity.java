/*
 * Shows a plain screen-off layout that closes on any of three triggers: a tap on the view tagged
 * screen_off_turn_on, the back key, or the activity leaving the foreground in onPause.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obtezo.mediaplayer.R;

public class ScreenOffActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_screen_off,null);
        setContentView(rootView);
        rootView.findViewWithTag("screen_off_turn_on").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Finishing on pause means this screen never stays beneath another activity; to see it again
     * it must be started again.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finish();
    }
}

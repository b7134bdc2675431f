/*
 * Shows a track list built from view-model data and opens the playback screen when a track is
 * tapped. initView finds the list, the back button and the scanning layout by tag and registers
 * one update id. updateUI then rebuilds the adapter for that id or, for another id, refreshes the
 * existing adapter and scrolls to the playing row. With no data or an empty list, the activity
 * finishes itself.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.ListViewData;
import cn.obtezo.mediaplayer.view.adapter.ListAdapter;
import cn.obtezo.mediaplayer.view.adapter.LocationTrackListAdapter;
import cn.obtezo.myview.Flog;

import java.util.ArrayList;

public class TrackBrowserActivity extends BaseListActivity implements View.OnClickListener
{

    public static final String TAG = "TrackBrowserActivity";

    View rootView;
    private ListView mListView;
    private RelativeLayout mScanningLayout;
    private Button mBackButton;

    private ListAdapter mCurListAdapter;

    /**
     * Reports the tapped position through onViewItemEvent under the same id used for the list,
     * then starts the playback screen.
     */
    private AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            onViewItemEvent(8389125, position);
            MediaBrowserActivity.startMusicPalybackActivity(TrackBrowserActivity.this);
        }
    };


    String ACTION_BACK_TO_HOME = "cn.obtezo.carassist.intent.LAUNCH";
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            String tag = v.getTag().toString();
            if (tag.equals("0702"))
            {
                Intent intent = new Intent(ACTION_BACK_TO_HOME);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_tracks, null);
        setContentView(rootView);
        initView();
    }

    private void initView()
    {
        // The list view must exist in the layout, since it is used without a null check here and
        // in updateUI.
        mListView = (ListView) rootView.findViewWithTag("list");
        mListView.setOnItemClickListener(mListItemClick);

        mBackButton = (Button) rootView.findViewWithTag("flybtn_back");

        mScanningLayout = (RelativeLayout)rootView.findViewWithTag("layout_scanning");

        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(this);
        }

        // Only the list id is registered; updateUI masks incoming ids to 24 bits before matching.
        mTagsUpdate = new int[]{
                8389125};
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity directly; the method returns false for every key, back
        // included.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Only the exact tag flybtn_back closes the screen.
        if ("flybtn_back".equals((String)v.getTag()))
        {
            finish();
        }
    }

    @Override
    protected View getRootLayout()
    {
        return rootView;
    }

    @Override
    protected void updateUI(int id)
    {
        // Masking keeps the low 24 bits, so ids with extra high bits still match the cases below.
        id = id & 0xffffff;
        switch (id)
        {
            default:
                if(id == 8389125)
                {
                    updateListView(id);
                }
                break;
            // Refreshes the current rows without replacing the adapter and scrolls to the playing
            // row; nothing happens until a list has been loaded.
            case 1049099:
                if (mCurListAdapter != null)
                {
                    mCurListAdapter.notifyDataSetChanged();
                    mListView.smoothScrollToPosition(mCurListAdapter.getPlayingPosition());
                }
                break;
        }
    }

    private void updateListView(int id)
    {
        Flog.d("L", "TrackBrowserActivity-->updateListView()" + Integer.toHexString(id));
        // With no data there is nothing to show, so the screen closes.
        BaseViewData data2 = mViewModel.getViewDataProperty(id);
        if (data2 == null)
        {
            Flog.d("L","TrackBrowserActivity-->updateListView() data == null");
            finish();
            return;
        }

        ArrayList list = ((ListViewData) data2).getArray();
        // An empty list also closes the screen; otherwise a fresh LocationTrackListAdapter
        // replaces the old one, the scanning layout is hidden and the list jumps to the playing
        // row with setSelection, unlike the smooth scroll used for refreshes.
        if(list == null || list.size() == 0)
        {
            Flog.d("L", "TrackBrowserActivity-->updateListView() list==null || list.size()==0");
            mListView.setVisibility(View.GONE);
            finish();
        }
        else
        {
            mListView.setVisibility(View.VISIBLE);
            mScanningLayout.setVisibility(View.GONE);
            mCurListAdapter = new LocationTrackListAdapter(list);
            mListView.setAdapter(mCurListAdapter);
            mListView.setSelection(mCurListAdapter.getPlayingPosition());
        }
    }
}

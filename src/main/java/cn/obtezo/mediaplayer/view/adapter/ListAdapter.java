/*
 * Shared base for the browser list adapters. It holds the ViewModel instance and the playing-row
 * index, which subclasses update and callers read through getPlayingPosition.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.widget.BaseAdapter;

import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

/**
 * Base of the browser adapters. Subclasses keep their own typed list and report the row of the
 * playing entry.
 */
public abstract class ListAdapter extends BaseAdapter
{
    protected ViewModel mViewModel;

    /**
     * Row of the playing entry; 0 until a subclass finds it.
     */
    protected int mPlayingPosition = 0;

    public ListAdapter(ArrayList<?> list)
    {
        // Fetched once at construction, so each adapter keeps whatever ViewModel.getInstance()
        // returned at that moment.
        mViewModel = ViewModel.getInstance();
    }

    public int getPlayingPosition()
    {
        return mPlayingPosition;
    }
}

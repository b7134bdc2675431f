package cn.obtezo.mediaplayer.view.adapter;

import android.view.View;

import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

public class LocationTrackListAdapter extends TrackListAdapter
{
    public LocationTrackListAdapter(ArrayList<?> list)
    {
        super(list);
    }

    @Override
    public View getItemLayout()
    {
        return SkinResource.getSkinLayoutViewByName("list_item_common_track");
    }
}

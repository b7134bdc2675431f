/*
 * Binds a swappable list of Track objects to rows showing track name, artist and formatted
 * duration, and marks tracks whose file path equals the current-path text. The row layout is left
 * abstract: subclasses supply it through getItemLayout, which getView calls only when no recycled
 * row is available. Rows are filled under the adapter's monitor, which setArrayList, getCount,
 * getItem and getPlayingPosition also take. The current path comes from a view-data object cached
 * in data after its first lookup.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.mediaplayer.util.Helper;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

/**
 * Adapter is used to bridge between tracks and their indicator
 * 
 * 
 * @see ListAdapter
 */

public abstract class TrackListAdapter extends ListAdapter
{
    private ArrayList<Track> tracks;

    TextViewData data=null;
    
    /**
     * Children found by tag in the subclass layout; any can be null, so each is checked before
     * use, which lets layouts without a duration or indicator reuse this adapter.
     */
    class ViewHolder
    {
        ImageView icon;
        TextView trackName;
        TextView artistName;
        TextView duration;
        ImageView play_indicator;
    }

    public TrackListAdapter(ArrayList<?> list)
    {
        super(list);
        // Unchecked cast; a wrong element type surfaces only when a row is bound or getItem's
        // result is used as Track.
        tracks = (ArrayList<Track>) list;
    }

    public void setArrayList(ArrayList<?> list)
    {
        synchronized (this)
        {
            tracks = (ArrayList<Track>) list;
        }
    }

    @Override
    public int getCount()
    {
        synchronized (this)
        {
            return tracks.size();
        }
    }

    @Override
    public Track getItem(int position)
    {
        synchronized (this)
        {
            return tracks.get(position);
        }
    }

    @Override
    public long getItemId(int position)
    {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View retval = null;
        ViewHolder holder = null;
        if (convertView == null)
        {
            // Layout comes from the subclass; the holder is stored in the view tag so recycled
            // rows skip the tag lookups.
            retval = getItemLayout();
            holder = new ViewHolder();
            holder.icon = (ImageView) retval.findViewWithTag("list_item_icon");
            holder.trackName = (TextView) retval.findViewWithTag("list_item_top_line");
            holder.artistName = (TextView) retval.findViewWithTag("list_item_bottom_line");
            holder.duration = (TextView) retval.findViewWithTag("list_item_duration");
            holder.play_indicator = (ImageView) retval.findViewWithTag("list_item_indicator");
            retval.setTag(holder);
        }
        else
        {
            retval = convertView;
            holder = (ViewHolder) retval.getTag();
        }
        synchronized (this)
        {
            if (holder.icon != null)
            {
                holder.icon.setImageResource(getIconBackgroundResource(position));
            }

            if (holder.trackName != null)
            {
                holder.trackName.setText(tracks.get(position).getTrackName());
              
            }
            if (holder.artistName != null)
            {
                holder.artistName.setText(tracks.get(position).getArtistName());
             
            }
            if (holder.duration != null)
            {
                // The boxed duration is unboxed to an int and formatted by Helper.secondsToString;
                // the view is made visible on each bind.
                holder.duration.setText(Helper.secondsToString(tracks.get(position).getDuration().intValue()));
                holder.duration.setVisibility(View.VISIBLE);
            }
            if (holder.play_indicator != null)
            {
                holder.play_indicator.setVisibility(indicatorVisibility(position));
            }
        }
        return retval;

    }

    private ColorStateList getTextColorResource(int position)
    {
        return isPlaying(position) ? SkinResource
                .getSkinColorStateList("track_play_textcolor_selector")
                : SkinResource.getSkinColorStateList("track_textcolor_selector");
    }

    private int getIconBackgroundResource(int position)
    {
        return SkinResource.getSkinDrawableIdByName("track_icon_selector");
    }

    /**
     * Masks resId to its low 24 bits and fetches from mViewModel only while data is null, then
     * reuses the cached object; returns an empty string if nothing is found.
     */
    private String getStringProperty(int resId){
       if(data==null){
           data = (TextViewData) mViewModel.getViewDataProperty(resId & 0xffffff);
       }
       if(data==null)
       return "";
       else
           return data.getText();         
    }
    private boolean isPlaying(int position)
    {
        String curFilePath = getStringProperty(1049099);
        if (curFilePath != null && curFilePath.equals(tracks.get(position).getFilePath()))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Matches by full file path, so two tracks with the same name but different files are
     * distinguished.
     */
    private int indicatorVisibility(int position)
    {
        String curFilePath = getStringProperty(1049099);
        
        if (curFilePath != null && curFilePath.equals(tracks.get(position).getFilePath()))
        {
            return View.VISIBLE;
        }
        else
        {
            return View.GONE;
        }
    }

    public abstract View getItemLayout();

    /**
     * Scans in order and keeps the first index whose file path matches; otherwise mPlayingPosition
     * is left as before and returned.
     */
    @Override
    public synchronized int getPlayingPosition()
    {
        String curFilePath = getStringProperty(1049099);
        if (curFilePath != null)
        {
            for (int i=0; i<tracks.size(); i++)
            {
                if(curFilePath.equals(tracks.get(i).getFilePath()))
                {
                    mPlayingPosition = i;
                    break;
                }
            }            
        }
        return mPlayingPosition;
    }


    
}

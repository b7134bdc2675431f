/*
 * Binds a swappable list of Artist objects to skin-defined rows showing each artist's name and
 * song count, and marks artists whose name equals the current-artist text. getView reuses rows
 * through a ViewHolder stored in the row tag and fills them while holding the adapter's monitor.
 * setArrayList, getCount, getItem and getPlayingPosition take that same lock. The current-artist
 * text is read from a view-data object that getStringProperty fetches from mViewModel and caches
 * in data.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

/**
 * Adapter is used to bridge between artists and their indicator
 * 
 * 
 * @see ListAdapter
 */
public class ArtistListAdapter extends ListAdapter
{

    TextViewData data=null;
    class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView count;
        ImageView indicator;
    }

    /**
     * Same list object passed to the superclass, viewed as Artist; setArrayList replaces this
     * reference under the adapter's lock.
     */
    private ArrayList<Artist> artists;

    public ArtistListAdapter(ArrayList<?> list)
    {
        super(list);
        artists = (ArrayList<Artist>) list;
    }

    public void setArrayList(ArrayList<?> list)
    {
        synchronized (this)
        {
            artists = (ArrayList<Artist>) list;
        }
    }

    @Override
    public int getCount()
    {
        synchronized (this)
        {
            return artists.size();
        }
    }

    @Override
    public Artist getItem(int position)
    {
        synchronized (this)
        {
            return artists.get(position);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Row position doubles as the id, so ids are not stable across a list swap.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View retval = null;
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            retval = SkinResource.getSkinLayoutViewByName("list_item_common_artist");
            holder.icon = (ImageView) retval.findViewWithTag("list_item_icon");
            holder.title = (TextView) retval.findViewWithTag("list_item_top_line");
            holder.count = (TextView) retval.findViewWithTag("list_item_bottom_line");
            holder.indicator = (ImageView) retval.findViewWithTag("list_item_indicator");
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

            // the skin string holds "1" as the placeholder for the song count
            String artistTotalSongs = SkinResource.getSkinStringByName("artist_total_songs");
            // String.replace swaps every "1" in the skin string, e.g. "1 songs" for an artist with
            // 12 children becomes "12 songs".
            artistTotalSongs = artistTotalSongs.replace("1", String.valueOf(artists.get(position)
                    .getChildCount()));

            // Name and count go on separate lines when both views exist; a layout with only the
            // top line gets "name - count text" instead.
            if (holder.title != null && holder.count != null)
            {
                holder.title.setText(artists.get(position).getName());
                holder.count.setText(artistTotalSongs);
            }
            else if (holder.title != null)
            {
                holder.title.setText(artists.get(position).getName() + " - " + artistTotalSongs);
            }

            if (holder.indicator != null)
            {
                holder.indicator.setVisibility(indicatorVisibility(position));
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
        return SkinResource.getSkinDrawableIdByName("artist_icon_selector");
    }

    /**
     * Looks up the property only while data is null, so the first non-null result is kept for
     * later calls; masking with 0xffffff keeps the low 24 bits of resId. Returns an empty string
     * when nothing is found.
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
        String curArtist = getStringProperty(1049097);
        if (curArtist != null && curArtist.equals(artists.get(position).getName()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Name comparison is exact and case-sensitive; every row with the same name as the current
     * artist shows the indicator.
     */
    private int indicatorVisibility(int position)
    {
        String curArtist = getStringProperty(1049097);
        
        if (curArtist != null && curArtist.equals(artists.get(position).getName()))
        {
            return View.VISIBLE;
        }
        else
        {
            return View.GONE;
        }
    }

    /**
     * Returns the first matching index; if no name matches, the previously stored mPlayingPosition
     * is returned unchanged.
     */
    @Override
    public synchronized int getPlayingPosition()
    {
        String curArtist = getStringProperty(1049097);
        if (curArtist != null)
        {
            for (int i=0; i<artists.size(); i++)
            {
                if(curArtist.equals(artists.get(i).getName()))
                {
                    mPlayingPosition = i;
                    break;
                }
            }            
        }

        return mPlayingPosition;
    }
}

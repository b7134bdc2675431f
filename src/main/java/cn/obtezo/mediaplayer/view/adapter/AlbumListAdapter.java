/*
 * Binds a swappable list of Album objects to skin-defined list rows and marks albums whose title
 * matches the current-title text. getView builds or recycles a row, caches its tagged children in
 * a ViewHolder, and fills them under the adapter's monitor. setArrayList, getCount, getItem and
 * getPlayingPosition take that same lock. The current title comes from a view-data object looked
 * up through mViewModel and cached in data.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

/**
 * Adapter is used to bridge between albums and their indicator
 * 
 * 
 * @see ListAdapter
 */
public class AlbumListAdapter extends ListAdapter
{
    private ArrayList<Album> albums;
    
    /**
     * Set by getStringProperty on its first non-null lookup and reused afterwards, so the view
     * model is not queried again once it is found.
     */
    TextViewData data=null;

    class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView artist;
        ImageView indicator;
    }

    public AlbumListAdapter(ArrayList<?> list)
    {
        super(list);
        // Unchecked cast: element types are not checked here, only when an element is read as
        // Album.
        albums = (ArrayList<Album>) list;
    }

    public void setArrayList(ArrayList<?> list)
    {
        synchronized (this)
        {
            albums = (ArrayList<Album>) list;
        }
    }

    @Override
    public int getCount()
    {
        synchronized (this)
        {
            return albums.size();
        }
    }

    @Override
    public Album getItem(int position)
    {
        synchronized (this)
        {
            return albums.get(position);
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
        // Without a recycled row, build one from the skin layout and look up its children by tag
        // once; a recycled row gets its holder back from its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            retval = SkinResource.getSkinLayoutViewByName("list_item_common_album");

            holder.icon = (ImageView) retval.findViewWithTag("list_item_icon");
            holder.title = (TextView) retval.findViewWithTag("list_item_top_line");
            holder.artist = (TextView) retval.findViewWithTag("list_item_bottom_line");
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
            if (holder.icon!=null)
            {
                holder.icon.setImageResource(getIconBackgroundResource(position));
            }

            // Any tagged child may be missing from the skin layout; with only the top line
            // present, one combined string is shown, e.g. artist "A" and title "B" give "A - B".
            if (holder.title != null && holder.artist != null)
            {
                holder.title.setText(albums.get(position).getTitle());
                holder.artist.setText(albums.get(position).getArtist());
            }
            else if (holder.title != null)
            {
                holder.title.setText(albums.get(position).getArtist() + " - "
                        + albums.get(position).getTitle());
            }

            if (holder.indicator!=null)
            {
                holder.indicator.setVisibility(indicatorVisibility(position,albums));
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
        return SkinResource.getSkinDrawableIdByName("ablum_icon_selector");
    }

    /**
     * Masks resId to its low 24 bits (1049096 is below 0x1000000, so it passes unchanged); once
     * data is cached, resId is ignored. An empty string is returned when no object is found.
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
        String curTitle = getStringProperty(1049096);
        if (curTitle != null && curTitle.equals(albums.get(position).getTitle()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private int indicatorVisibility(int position,ArrayList<Album> list)
    {
        String curTitle = getStringProperty(1049096);
        if (curTitle != null && curTitle.equals(list.get(position).getTitle()))
        {
            return View.VISIBLE;
        }
        else
        {
            return View.GONE;
        }
    }

    /**
     * Stops at the first matching title, so the lowest index wins among duplicates; with no match
     * mPlayingPosition keeps its previous value.
     */
    @Override
    public synchronized int getPlayingPosition()
    {
        String curTitle = getStringProperty(1049096);
        if (curTitle != null)
        {
            for (int i=0; i<albums.size(); i++)
            {
                if(curTitle.equals(albums.get(i).getTitle()))
                {
                    mPlayingPosition = i;
                    break;                    
                }
            }            
        }

        return mPlayingPosition;
    }
}

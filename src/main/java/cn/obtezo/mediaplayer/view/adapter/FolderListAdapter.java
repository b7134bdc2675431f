/*
 * Binds a swappable list of Folder objects to skin-defined rows showing name, path and child
 * count, and marks folders whose path equals the current-path text. Rows are recycled through a
 * ViewHolder kept in the view tag and filled while holding the adapter's monitor. setArrayList,
 * getCount, getItem and getPlayingPosition take that same lock. Folders are matched by path rather
 * than name, so two folders with the same name are told apart.
 */
package cn.obtezo.mediaplayer.view.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.module.viewdata.TextViewData;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;

/**
 * Adapter is used to bridge between folders and their indicator
 * 
 * 
 * @see ListAdapter
 */
public class FolderListAdapter extends ListAdapter
{
    private ArrayList<Folder> folders;
    /**
     * Cached view-data object for the current path; getStringProperty fills it on the first
     * non-null lookup and does not replace it afterwards.
     */
    TextViewData data=null;

    /**
     * Each field stays null when the skin layout has no child with the matching tag; count uses
     * the layout's duration-tagged view.
     */
    class ViewHolder
    {
        ImageView icon;
        TextView name;
        TextView path;
        TextView count;
        ImageView indicator;
    }

    public FolderListAdapter(ArrayList<?> list)
    {
        super(list);
        folders = (ArrayList<Folder>) list;
    }

    public void setArrayList(ArrayList<?> list)
    {
        synchronized (this)
        {
            // Held under the same lock as the list reads so the reference cannot change in the
            // middle of a getView or getPlayingPosition call.
            folders = (ArrayList<Folder>) list;
        }
    }

    @Override
    public int getCount()
    {
        synchronized (this)
        {
            return folders.size();
        }
    }

    @Override
    public Folder getItem(int position)
    {
        synchronized (this)
        {
            return folders.get(position);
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
            holder = new ViewHolder();
            retval = SkinResource.getSkinLayoutViewByName("list_item_common_folder");
            holder.icon = (ImageView) retval.findViewWithTag("list_item_icon");
            holder.name = (TextView) retval.findViewWithTag("list_item_top_line");
            holder.path = (TextView) retval.findViewWithTag("list_item_bottom_line");
            holder.count = (TextView) retval.findViewWithTag("list_item_duration");
            holder.indicator =  (ImageView) retval.findViewWithTag("list_item_indicator");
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

            // Name and path go on separate lines when both exist, otherwise "name - path" goes on
            // the top line, e.g. "Music - /sdcard/Music".
            if (holder.name != null && holder.path != null)
            {
                holder.name.setText(folders.get(position).getName());
                holder.path.setText(folders.get(position).getPath());
            }
            else if (holder.name != null)
            {
                holder.name.setText(folders.get(position).getName() + " - " + folders.get(position).getPath());
            }

            if (holder.count!=null)
            {
                // Set visible on each bind so a recycled row shows the count, written as the
                // folder's child count in plain digits.
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(folders.get(position).getChildCount()));
            }
            
            if (holder.indicator!=null)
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
        return SkinResource.getSkinDrawableIdByName("folder_icon_selector");
    }

    /**
     * Masks resId to the low 24 bits and queries mViewModel only while data is null; with no
     * object found it returns an empty string, which matches only a folder with an empty path.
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
        String curPath = getStringProperty(1049098);
        if (curPath != null && curPath.equals(folders.get(position).getPath()))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    private int indicatorVisibility(int position)
    {
        String curPath = getStringProperty(1049098);
        if (curPath != null && curPath.equals(folders.get(position).getPath()))
        {
            return View.VISIBLE;
        }
        else
        {
            return View.GONE;
        }
    }

    /**
     * First matching path wins; with no match the inherited mPlayingPosition is returned as it
     * was.
     */
    @Override
    public synchronized int getPlayingPosition()
    {
        String curPath = getStringProperty(1049098);

        if (curPath != null )
        {
            for (int i=0; i<folders.size(); i++)
            {
                if(curPath.equals(folders.get(i).getPath()))
                {
                    mPlayingPosition = i;
                    break;                    
                }
            }            
        }
 
        return mPlayingPosition;
    }
}

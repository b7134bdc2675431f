/*
 * Reuses the all-tracks row layout unchanged; only the list it is given differs.
 */
package cn.obtezo.mediaplayer.view.adapter;

import java.util.ArrayList;

/** The track list of one artist, album or folder: rows as in the list of all tracks. */
public class LocationTrackListAdapter extends AllTrackListAdapter
{
    public LocationTrackListAdapter(ArrayList<?> list)
    {
        super(list);
    }
}

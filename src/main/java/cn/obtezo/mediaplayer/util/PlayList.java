/*
 * Keeps the track file paths alongside an order list that maps play positions to track indices.
 * The order list is the identity in normal mode and is shuffled in the other modes. The selected
 * field is a position in that order list, so selectNext and selectPrev walk the order, while
 * getCurItemPosition turns the position back into a track index. Repeat and shuffle modes are held
 * here and pushed to the shared ViewModel as UI state. A shuffle-mode change rebuilds the order
 * but keeps the current track selected, and subclasses supply getSelectedItem.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

public abstract class PlayList<T> {

    public static final String TAG = "PlayList";
    public static final boolean DEBUG = true;
    /**
     * When set, the next selectNext or selectPrev call jumps to order position 0 instead of
     * stepping, then clears the flag, so it acts only once.
     */
    private boolean bReload = false;
    private String mFolderPath;
    /**
     * playlist holds the file paths of the tracks
     */
    private ArrayList<String> playlist = null;

    /**
     * order is consistent of order ids for the playlist(changed with shuffle mode)
     */
    protected ArrayList<Integer> mPlayOrder = new ArrayList<Integer>();

    /**
     * selected position in the play order
     */
    protected int selected = -1;
    private ShuffleMode mShuffleMode = ShuffleMode.NORMAL;
    private RepeatMode mRepeatMode = RepeatMode.REPEAT_ALL;

    /**
     * context of the owner, available to subclasses
     */
    protected Context mContext;

    public enum RepeatMode {
        REPEAT_ALL, REPEAT_NONE, REPEAT_CURRENT
    };

    public enum ShuffleMode {
        NORMAL, SHUFFLE, SHUFFLE_AND_REPEAT
    }

    protected ViewModel mViewModel;

    /**
     * The modes come from TrackUtils before the first calculateOrder. The list is still empty, so
     * the order stays empty, and selected ends at 0 in normal mode or -1 when shuffled, because
     * indexOf finds nothing.
     */
    public PlayList(Context context) {
        mContext = context;
        playlist = new ArrayList<String>();
        mViewModel = ViewModel.getInstance();

        if (playlist != null) {

            setShuffleMode(TrackUtils.getCurShuffleMode());
            setRepeatMode(TrackUtils.getCurRepeatMode());

        }
        calculateOrder(true);
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    /**
     * Returns the field itself, not a copy, so edits made through it change the playlist without
     * updating mPlayOrder.
     */
    public ArrayList<String> getList() {
        return playlist;
    }

    /**
     * For duplicate paths indexOf gives the first match; a path that is not present gives -1.
     */
    public int getItemIndexOfPlayList(String key) {
        if (playlist == null || playlist.isEmpty()) {
            return -1;
        }
        return playlist.indexOf(key);
    }

    private void testIndex() {
        Log.d(TAG, "testIndex--> size = " + size());
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                Log.d(TAG, "testIndex--> path = " + playlist.get(i) + "; index = " + i);
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return mRepeatMode;
    }

    public ShuffleMode getShuffleMode() {
        return mShuffleMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (DEBUG)
            Log.d(TAG, "setShuffleMode mode = " + mode);
        mRepeatMode = mode;
        // Each repeat change is mirrored to the ViewModel at once, so the button follows the mode.
        setRepeatButtonState();
    }

    public void setShuffleMode(ShuffleMode mode) {
        if (DEBUG)
            Log.d(TAG, "setShuffleMode mode = " + mode);
        // The order is rebuilt only when moving between normal and a shuffled mode. SHUFFLE and
        // SHUFFLE_AND_REPEAT switch without reshuffling, although calculateOrder(false) still
        // builds an order when it is empty.
        boolean needReCalculation = false;
        switch (mode) {
        case NORMAL:
            if (mShuffleMode == ShuffleMode.SHUFFLE || mShuffleMode == ShuffleMode.SHUFFLE_AND_REPEAT)
                needReCalculation = true;
            break;
        case SHUFFLE:
        case SHUFFLE_AND_REPEAT:
            if (mShuffleMode == ShuffleMode.NORMAL)
                needReCalculation = true;
            break;

        default:
            break;
        }

        mShuffleMode = mode;
        calculateOrder(needReCalculation);
        setShuffleButtonState();
    }

    /**
     * change the repeat mode of the player
     */
    public void changeRepeatMode() {
        // let get the current state before we can toggle
        RepeatMode repeatMode = getRepeatMode();
        // Cycles REPEAT_NONE to REPEAT_ALL to REPEAT_CURRENT and back to REPEAT_NONE.
        switch (repeatMode) {
        case REPEAT_NONE:
            repeatMode = RepeatMode.REPEAT_ALL;
            break;
        case REPEAT_CURRENT:
            repeatMode = RepeatMode.REPEAT_NONE;
            break;
        case REPEAT_ALL:
            repeatMode = RepeatMode.REPEAT_CURRENT;
            if (getShuffleMode() == ShuffleMode.SHUFFLE || getShuffleMode() == ShuffleMode.SHUFFLE_AND_REPEAT) {
                // repeating the current track turns shuffle off
                setShuffleMode(ShuffleMode.NORMAL);
            }
            break;
        }
        // update the repeat mode
        setRepeatMode(repeatMode);
    }

    /**
     * change the shuffle mode of the player
     */
    public void changeShuffleMode() {
        // let get the current state before we can toggle
        ShuffleMode shuffleMode = getShuffleMode();

        // Toggles between NORMAL and SHUFFLE. SHUFFLE_AND_REPEAT maps to itself, so setShuffleMode
        // gets the same mode back and the order is not reshuffled.
        switch (shuffleMode) {
        case NORMAL:
            shuffleMode = ShuffleMode.SHUFFLE;
            if(getRepeatMode() == RepeatMode.REPEAT_CURRENT)
            {
                setRepeatMode(RepeatMode.REPEAT_ALL);
            }
            break;
        case SHUFFLE:
            shuffleMode = ShuffleMode.NORMAL;
            break;
        default:
            break;
        }
        // update the shuffle mode
        setShuffleMode(shuffleMode);
    }

    /**
     * calculate track play order, keeping the currently selected track
     * 
     * @param forced, recalculate even when the order is not empty
     */
    private void calculateOrder(boolean forced) {
        synchronized (this) {
            // Reads the track index at the selected position, rebuilds the identity order
            // 0..size-1, and then finds that track again. Example: order [2,0,1] with selected 0
            // gives st 2; in NORMAL mode the order becomes [0,1,2] and selected becomes 2.
            if (mPlayOrder.isEmpty() || forced) {
                int st = 0;
                if (!mPlayOrder.isEmpty()) {
                    st = mPlayOrder.get(selected);
                    mPlayOrder.clear();
                }
                for (int i = 0; i < size(); i++) {
                    mPlayOrder.add(i, i);
                }

                switch (mShuffleMode) {
                case NORMAL:
                    selected = st;
                    break;
                case SHUFFLE:
                case SHUFFLE_AND_REPEAT:
                    // After shuffling, the same track is located at its new position, so playback
                    // continues on it.
                    Collections.shuffle(mPlayOrder);
                    selected = mPlayOrder.indexOf(st);
                    break;
                default:
                    break;
                }

                try {
                    Log.d(TAG, "calculateOrder PlayList Order :" + mPlayOrder.toString());
                } catch (Exception e) {
                    Log.d(TAG, "calculateOrder PlayList Order Exception = " + e.toString());
                }
            }
        }
    }

    public void addTrack(String filePath) {
        // append the track to the end of the play list
        playlist.add(filePath);
        // The new track's index goes to the end of the order, even in a shuffled mode, so it plays
        // last until the next rebuild.
        mPlayOrder.add(size() - 1);
    }

    public void remove(int fileIndex) {
        if(playlist == null)
            return;
        if(fileIndex >= playlist.size() || fileIndex < 0)
            return;
        Log.d(TAG, "remove position : " + fileIndex);
        // Example: order [2,0,1] with selected 2 (track 1), then remove(0). orderIndex is 1, so
        // selected drops to 1. The order loses position 1 and becomes [2,1], then is renumbered to
        // [1,0]. The rebuild then keeps the same track, which is now index 0.
        int orderIndex = mPlayOrder.indexOf(fileIndex);
        // selected moves back by one when it is at or after the removed track's order position,
        // but never below the first position.
        if(selected > orderIndex || (selected == orderIndex && selected > 0))
            selected = selected - 1;
        playlist.remove(fileIndex);
        // orderIndex is an int, so this removes by position, not by value.
        mPlayOrder.remove(orderIndex);
        // Track indices after the removed one shift down by one to match the shortened playlist.
        for (int i = 0; i < mPlayOrder.size(); i++) {
            if (mPlayOrder.get(i) > fileIndex)
                mPlayOrder.set(i, mPlayOrder.get(i) - 1);
        }
        calculateOrder(true);
    }

    public void openPlayList(ArrayList<FileInfo> tempList, FileUtils.FileType fileType) {
        if (tempList == null || tempList.size() == 0) {
            clearCurPlayList();
            return;
        }

        // FileUtils turns the file entries into paths. If it yields none, the private overload
        // returns early and keeps the current list.
        openPlayList(FileUtils.getInstance().getFolderFiles(tempList));
    }

    private void openPlayList(String[] filepaths) {
        if (filepaths == null || filepaths.length == 0) {
            return;
        }

        playlist.clear();
        mPlayOrder.clear();

        // Set to 0 before the rebuild, so calculateOrder keeps order position 0, which is track 0
        // after the identity fill, as the selected track.
        selected = 0;
        for (String i : filepaths) {
            addTrack(i);
        }
        calculateOrder(true);
    }

    public void select(int position) {
        if (!isEmpty() && position >= 0 && position < playlist.size()) {
            // Turns a track index into its position in the play order. An out-of-range index
            // leaves selected unchanged.
            selected = mPlayOrder.indexOf(position);
        }
        if (DEBUG)
            Log.d(TAG, "Select selected = " + selected);
    }

    public void selectNext() {
        if (!isEmpty()) {
            if(needToReload()) {
                disableReload();
                selected = 0;
                return;
            }
            // set up next track
            selected++;
            // Wraps to the start: with 3 tracks, selected 2 becomes 0.
            selected %= playlist.size();
            if (DEBUG)
                Log.d(TAG, "Current (next) selected = " + selected);
        }
    }

    public void selectPrev() {
        if (!isEmpty()) {
            if(needToReload()) {
                disableReload();
                selected = 0;
                return;
            }
            // set up the prev track
            selected--;
            // Stepping back from position 0 wraps to the last position.
            if (selected < 0) {
                selected = playlist.size() - 1;
            }
        }
        if (DEBUG)
            Log.d(TAG, "Current (prev) selected = " + selected);
    }

    /**
     * return selected item in playlist
     * 
     * @return selected element of the play list
     */

    public abstract T getSelectedItem();
    
    /**
     * Returns a position in the play order, not a track index. It is -1 for an empty list, and -1
     * is promoted to 0 once tracks exist.
     */
    public int getSelectedIndex() {
        if (isEmpty()) {
            selected = -1;
        }

        if (selected == -1 && !isEmpty()) {
            selected = 0;
        }
        return selected;
    }

    public int getCurItemPosition() {
        int selectedPos = getSelectedIndex();
        if (selectedPos == -1) {
            return 0;
        }

        try {
            // Maps the position to a track index: with order [2,0,1] and position 0 this gives
            // track 2. If the lookup throws, the position value is returned as it is.
            selectedPos = mPlayOrder.get(selectedPos);
        } catch (Exception e) {
        }
        if (selectedPos == -1) {
            return 0;
        }
        return selectedPos;
    }

    /**
     * returns the file count of play list
     * 
     * @return file count
     */
    public int size() {
        if (playlist == null) {
            return 0;
        }
        return playlist.size();
    }

    public boolean isEmpty() {
        return playlist.size() == 0;
    }

    public void reloadPlayList() {
        bReload = true;
    }

    public void disableReload() {
        bReload = false;
    }

    private boolean needToReload() {
        return bReload;
    }

    public boolean playlistSerial() {
        Log.d(TAG, "playlistSerial getRepeatMode = " + getRepeatMode());
        // True only at the last order position while playing in sequence with no repeat, meaning
        // there is no next track to play.
        return getRepeatMode() == RepeatMode.REPEAT_NONE && getShuffleMode() == ShuffleMode.NORMAL
                && getSelectedIndex() == size() - 1;
    }

    /**
     * Empties both lists but leaves selected as it is; getSelectedIndex then reports -1.
     */
    public void clearCurPlayList() {
        Log.d(TAG, "clearCurPlayList");
        if(playlist != null)
            playlist.clear();
        if(mPlayOrder != null)
            mPlayOrder.clear();
    }

    private void setRepeatButtonState() {
        switch (mRepeatMode) {
        case REPEAT_NONE:
            // The repeat mode is written to one int state as 0, 1 or 2.
            mViewModel.setIntState(35717386, 0);
            break;
        case REPEAT_CURRENT:
            mViewModel.setIntState(35717386, 1);
            break;
        case REPEAT_ALL:
            mViewModel.setIntState(35717386, 2);
            break;
        default:
            break;
        }
    }

    private void setShuffleButtonState() {
        // SHUFFLE_AND_REPEAT falls to the default case, so neither UI state is updated for it.
        switch (mShuffleMode) {
        case NORMAL:
            mViewModel.setSelected(538968328, false);
            mViewModel.setBoolState(2162963, false);
            break;
        case SHUFFLE:
            mViewModel.setSelected(538968328, true);
            mViewModel.setBoolState(2162963, true);
            break;
        default:
            break;
        }
    }
}

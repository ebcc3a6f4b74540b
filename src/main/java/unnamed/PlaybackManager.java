/*
 * Holds the app-wide playback queue as a lazily created singleton: the playlist, the index and
 * model of the current track, the media player and its equalizer, bass boost and virtualizer
 * effects. Queue edits such as addNext, removeAt and swap keep currentIndex pointing at the same
 * track. getNext and getPrevious move through selectNext, which applies the shuffle and repeat
 * preferences. addNext records a pending id so the following forward step jumps to the inserted
 * track. onServiceStopped releases the effects, clears the queue and drops the singleton.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class PlaybackManager {
    public static final String TAG = "PlaybackManager";
    /**
     * Reset to null by clear, so the next getInstance call creates a new, empty manager.
     */
    private static PlaybackManager instance = null;
    private final Random random = new Random();
    private ArrayList<YPYMusicModel> playlist;
    private YPYMusicModel currentModel;
    /**
     * -1 means no current track; setPlaylist sets it to 0 for a non-empty list.
     */
    private int currentIndex = -1;
    private boolean preparing;
    private BassBoost bassBoost;
    private MediaPlayer mediaPlayer;
    private Equalizer equalizer;
    private Virtualizer virtualizer;
    /**
     * Id of a track placed by addNext; zero means none, and selectNext consumes it on the next
     * forward step.
     */
    private long pendingNextId;

    private PlaybackManager() {
    }

    private void releaseEffects() {
        try {
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the track to play, or null when the queue is empty or a forward step runs past the
     * end without repeat-all; it updates currentIndex and currentModel even in that null wrap
     * case.
     */
    private YPYMusicModel selectNext(Context context,int step,boolean completed) {
        final int size = this.playlist != null?this.playlist.size():0;
        if (size > 0) {
            // A pending addNext track takes priority on forward steps only, and the pending id is
            // cleared whether or not that track is still queued.
            if (this.pendingNextId > 0L && step > 0) {
                final YPYMusicModel nextModel = findById(this.pendingNextId);
                this.pendingNextId = 0L;
                Log.e(TAG,"====>nextModel="+nextModel);
                if (nextModel != null) {
                    this.currentIndex = this.playlist.indexOf(nextModel);
                    this.currentModel = nextModel;
                    Log.e(TAG,"====>currentIndex="+this.currentIndex+"==>currentModel="+this.currentModel);
                    return this.currentModel;
                }
            }
            final int repeatType = PreferenceHelper.getInt(context,"repeat_type");
            // Repeat-one keeps the current track when it completed
            if(repeatType == 1 && completed) {
                if(this.currentModel != null)
                    return this.currentModel;
            }
            // Shuffle picks any index, possibly the current one again, and ignores step, so
            // previous is random too.
            if (PreferenceHelper.getBoolean(context,"is_Shuffle")) {
                this.currentIndex = this.random.nextInt(size);
                this.currentModel = this.playlist.get(this.currentIndex);
                return this.currentModel;
            } else {
                // With 3 tracks and current 2, a forward step gives 3, resets to 0 and returns the
                // first track only under repeat-all. A backward step from 0 gives -1 and wraps to
                // 2 whatever the repeat setting. With no current track (-1), a forward step starts
                // at 0.
                this.currentIndex += step;
                if (this.currentIndex >= size) {
                    this.currentIndex = 0;
                    this.currentModel = this.playlist.get(0);
                    // Only repeat-all wraps around to the first track
                    if(repeatType == 2)
                        return this.currentModel;
                    else
                        return null;
                } else {
                    if (this.currentIndex < 0) {
                        this.currentIndex = size - 1;
                    }
                    this.currentModel = this.playlist.get(this.currentIndex);
                    return this.currentModel;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the shared PlaybackManager instance
     */
    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /**
     * Tracks whose id is already queued are refused; the stored item is the clone, and a null
     * clone adds nothing. With no queue yet, a new one is started and this track becomes current.
     */
    public synchronized boolean addToQueue(YPYMusicModel model) {
        if (this.playlist != null) {
            if (findById(model.getId()) == null) {
                final YPYMusicModel track = model.cloneObject();
                if (track != null) {
                    this.playlist.add(track);
                    return true;
                }
            }
        } else {
            ArrayList<YPYMusicModel> list = new ArrayList<YPYMusicModel>();
            final YPYMusicModel track = model.cloneObject();
            if (track != null) {
                list.add(track);
                setPlaylist(list);
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts at position 1, not after the current index. A new track goes to 1 when the queue
     * holds two or more, otherwise to the end. A queued track beyond position 1 is swapped into
     * it, and one already at 0 or 1 returns false.
     */
    public synchronized boolean addNext(YPYMusicModel model) {
        if (this.playlist != null) {
            final YPYMusicModel existing = this.findById(model.getId());
            if (existing == null) {
                YPYMusicModel track = model.cloneObject();
                if (track != null) {
                    if (this.playlist.size() >= 2) {
                        this.pendingNextId = track.getId();
                        this.playlist.add(1, track);
                        // A current track at position 1 or later moves one place down.
                        if (this.currentIndex >= 1) this.currentIndex++;
                    } else {
                        this.playlist.add(track);
                    }
                    return true;
                }
            } else {
                // Example: queue A, B, C, D with D requested swaps to A, D, C, B, and if B was
                // current its index is looked up again as 3.
                final int idx = this.playlist.indexOf(existing);
                if(idx > 1) {
                    Collections.swap(this.playlist,idx,1);
                    this.currentIndex = this.playlist.indexOf(this.currentModel);
                    this.pendingNextId = existing.getId();
                    return true;
                }
            }
        } else {
            ArrayList<YPYMusicModel> list = new ArrayList<YPYMusicModel>();
            final YPYMusicModel track = model.cloneObject();
            if (track != null)
                list.add(track);
            setPlaylist(list);
            return true;
        }
        return false;
    }

    /**
     * Matches by id, so a different instance with the same id still finds the queued clone.
     */
    public synchronized boolean removeModel(YPYMusicModel entity) {
        final YPYMusicModel track = this.findById(entity.getId());
        if (track != null) {
            return this.removeAt(this.playlist.indexOf(track));
        }
        return false;
    }

    /**
     * Returns Bassboost object, used for equalizer implementation
     */
    public BassBoost getBassBoost() {
        return bassBoost;
    }

    /**
     * Setter for Bassboost object
     */
    public void setBassBoost(BassBoost bassBoost) {
        this.bassBoost = bassBoost;
    }

    /**
     * Returns the index of the current model in the playlist
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Keeps the queued instance rather than the argument, and returns false without changing
     * anything when the id is not queued.
     */
    public boolean setCurrentModel(YPYMusicModel model) {
        final YPYMusicModel track = this.findById(model.getId());
        if (track != null) {
            this.currentModel = track;
            this.currentIndex = this.playlist.indexOf(track);
            return true;
        }
        return false;
    }

    public YPYMusicModel getCurrentModel() {
        return currentModel;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public ArrayList<YPYMusicModel> getPlaylist() {
        return playlist;
    }

    /**
     * The previous list object is emptied before it is replaced; a null or empty list leaves no
     * current track, otherwise the first track becomes current.
     */
    public void setPlaylist(ArrayList<YPYMusicModel> list) {
        if (this.playlist != null) {
            this.playlist.clear();
            this.playlist = null;
        }
        this.currentIndex = -1;
        this.currentModel = null;
        this.playlist = list;

        final int size = this.playlist != null?this.playlist.size():0;
        if(size > 0) {
            this.currentIndex = 0;
            this.currentModel = this.playlist.get(currentIndex);
        }
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Linear scan returning the first track with a matching id, or null.
     */
    public YPYMusicModel findById(long id) {
        if (this.playlist != null && this.playlist.size() > 0) {
            for (YPYMusicModel item : this.playlist) {
                if (item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    public int size() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(Virtualizer virtualizer) {
        this.virtualizer = virtualizer;
    }

    public boolean hasItems() {
        return (this.playlist != null && this.playlist.size() > 0);
    }

    public boolean contains(long id) {
        return this.findById(id) != null;
    }

    /**
     * True for the current track or for one at position 0 or 1, the slot addNext fills.
     */
    public boolean isNearCurrent(long id) {
        if(this.currentModel!=null && this.currentModel.getId()==id)
            return true;
        final YPYMusicModel find = this.findById(id);
        if(find != null) {
            int idx = this.playlist != null?this.playlist.indexOf(find):-1;
            return idx==1 || idx==0;
        }
        return false;
    }
    /**
     * Checks to see if player is playing
     */
    public boolean isPlaying() {
        // MediaPlayer throws in some states, such as after release; any exception is reported as
        // not playing.
        try {
            return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isCurrent(long id) {
        return this.currentModel != null && this.currentModel.getId() == id;
    }

    /**
     * An audio session id of zero is treated as no session.
     */
    public boolean hasAudioSession() {
        try {
            return this.mediaPlayer != null && this.mediaPlayer.getAudioSessionId()!=0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public YPYMusicModel getNext(Context context,boolean completed) {
        return selectNext(context,1,completed);
    }
    public YPYMusicModel getPrevious(Context context) {
        return selectNext(context,-1,false);
    }
    /**
     * Clear the entire list
     */
    public void clear() {
        if (this.playlist != null) {
            this.playlist.clear();
            this.playlist = null;
        }
        this.currentIndex = -1;
        this.currentModel = null;
        // Dropping the instance means getInstance returns a new manager, while a caller still
        // holding this one sees an empty queue.
        instance = null;
    }

    /**
     * The service has stopped: the effects are released and the queue is cleared, so the mini
     * player hides and the next tap starts a new queue.
     */
    public void onServiceStopped() {
        release();
        clear();
    }
    /**
     * Keeps the current index pointing at the same track: with 4 tracks and current 2, removing 0
     * gives current 1. Removing the current track keeps index 2, so the following track becomes
     * current; removing it from the end makes the first track current, and removing the only one
     * leaves none. An out-of-range position is caught and returns false.
     */
    public synchronized boolean removeAt(int pos) {
        try {
            if (hasItems()) {
                this.playlist.remove(pos);
                if (this.currentIndex > pos) {
                    this.currentIndex--;
                } else if (this.currentIndex == pos) {
                    if (this.hasItems()) {
                        this.currentIndex = pos < this.playlist.size() ? pos : 0;
                    } else {
                        this.currentIndex = -1;
                        this.currentModel = null;
                    }
                }
                if (this.currentIndex >= 0 && this.currentIndex < this.playlist.size()) {
                    this.currentModel = this.playlist.get(this.currentIndex);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void swap(int posA, int posB) {
        try {
            if (hasItems()) {
                Collections.swap(this.playlist,posA,posB);
                // The index is found again from the model rather than adjusted, so any two
                // positions can be swapped; with no current track it becomes 0, and an
                // out-of-range position is caught.
                this.currentIndex = this.currentModel != null ? this.playlist.indexOf(this.currentModel):0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the player reference and frees the effects but keeps the queue, unlike clear.
     */
    public void release() {
        mediaPlayer = null;
        releaseEffects();
    }
}

/*
 * Shows one page per track with that track's artwork in a pager, and reports double taps on the
 * image to an optional listener. instantiateItem inflates a new page each time, loads the artwork
 * from the track's URI or its default image resource, adds the page to the container and returns
 * the page view itself as the key. That is why isViewFromObject compares by identity. setTracks
 * swaps the list and notifies the pager. Since getItemPosition always answers POSITION_NONE, every
 * page is then destroyed and rebuilt from the new list.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.imageloader.GlideImageLoader;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import java.util.ArrayList;

import unnamed.AppConstants;

public class TrackPagerAdapter extends PagerAdapter implements AppConstants {
    private Context context;
    private ArrayList<? extends YPYMusicModel> tracks;
    private LayoutInflater inflater;

    /**
     * Read when the tap happens, not when the page is built, so a listener set later still applies
     * to pages already shown.
     */
    private OnDoubleTapListener doubleTapListener;

    public interface OnDoubleTapListener{
        void onDoubleTap();
    }

    public TrackPagerAdapter(Context context, ArrayList<? extends YPYMusicModel> tracks) {
        this.context = context;
        this.tracks = tracks;
        inflater = LayoutInflater.from(context);
    }

    public void setTracks(ArrayList<? extends YPYMusicModel> tracks) {
        if (this.tracks != null) {
            this.tracks.clear();
            this.tracks = null;
        }
        this.tracks = tracks;
        // With getItemPosition returning POSITION_NONE, this call rebuilds every page rather than
        // keeping the current ones.
        notifyDataSetChanged();
    }
    public void setOnDoubleTapListener(OnDoubleTapListener listener){
        doubleTapListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The key returned by instantiateItem is the page view, so it can be removed directly;
            // any exception is only printed.
            container.removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing until setTracks supplies
        // one.
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layoutView = inflater.inflate(R.layout.item_view_pager_play, container, false);
        AppCompatImageView imgPlayTrack = layoutView.findViewById(R.id.img_play_track);
        // Relies on the pager asking only for positions below getCount, so the list must not
        // shrink without setTracks.
        YPYMusicModel track = tracks.get(position);

        Uri uri = track.getUriArtWork();
        // Artwork from the URI when there is one, otherwise the track's default image resource.
        if (uri != null) {
            GlideImageLoader.displayImage(context, imgPlayTrack, uri, track.getResImgDefault());
        } else {
            GlideImageLoader.displayImage(context, imgPlayTrack, track.getResImgDefault());
        }

        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onDoubleTap();
                }
                // Consumes the double tap whether or not a listener is set.
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the touch listener claim the gesture, so
                // the later events that make up a double tap reach the detector.
                return true;
            }
        });
        // The detector's result becomes the touch listener's result, so the image handles the
        // whole gesture.
        imgPlayTrack.setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));

        container.addView(layoutView);
        return layoutView;
    }

    // Forces every page to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Pager adapter that serves pages from a given list of YPYFragments, with the page count and each
 * item taken from that list. When the pager state is saved, the view hierarchy state of every
 * attached ViewPager child that allows it goes into one SparseArray, stored under the key
 * "tagViews". restoreState reads that array back from the Bundle.
 */
package com.lorbetec.app.ypylibs.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class YPYFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept by reference, so changes to the caller's list change getCount and getItem.
     */
    private ArrayList<YPYFragment> fragments;
    private ViewPager viewPager;
    /**
     * saveHierarchyState keys entries by view id, and the array is reused across saves, so older
     * entries stay unless they are overwritten.
     */
    private SparseArray<Parcelable> viewStates = new SparseArray<>();

    public YPYFragmentPagerAdapter(FragmentManager fm, ArrayList<YPYFragment> fragments, ViewPager viewPager) {
        super(fm);
        this.fragments = fragments;
        this.viewPager = viewPager;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removes the page view from the pager; any failure is printed and ignored.
        try {
            ((ViewPager) container).removeView((View) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        try {
            /*restoring the saved child view states*/
            Bundle b = (Bundle) parcelable;
            // Setting the class loader lets the stored Parcelable entries unmarshal with the app's
            // classes.
            b.setClassLoader(classLoader);
            viewStates = b.getSparseParcelableArray("tagViews");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Parcelable saveState() {
        try {
            int childCount = viewPager.getChildCount();
            View childAt;
            for (int position = 0; position < childCount; position++) {
                childAt = viewPager.getChildAt(position);
                // Children that opt out of saving from their parent are skipped.
                if (childAt.isSaveFromParentEnabled()) {
                    childAt.saveHierarchyState(viewStates);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Bundle is built even if the loop failed, so a state object is always returned.
        Bundle stateSave = new Bundle();
        stateSave.putSparseParcelableArray("tagViews", viewStates);
        return stateSave;
    }

}

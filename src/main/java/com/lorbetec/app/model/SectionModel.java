/*
 * Pairs an array of section header titles with a list of integer header positions, either passed
 * in or starting empty from the no-argument constructor.
 */
package com.lorbetec.app.model;

import java.util.ArrayList;

public class SectionModel {
    private String[] mSectionHeader;
    private ArrayList<Integer> mSectionHeaderPos;

    public SectionModel(String[] mSectionHeader, ArrayList<Integer> mSectionHeaderPos) {
        this.mSectionHeader = mSectionHeader;
        this.mSectionHeaderPos = mSectionHeaderPos;
    }

    public SectionModel() {
        mSectionHeader = new String[0];
        mSectionHeaderPos = new ArrayList<>();
    }

    public String[] getSectionHeader() {
        return mSectionHeader;
    }

    public ArrayList<Integer> getSectionHeaderPos() {
        return mSectionHeaderPos;
    }

    /**
     * Clears the position list and drops both references, so the getters return null afterwards
     * and the model must not be used again.
     */
    public void onDestroy() {
        if (mSectionHeaderPos != null) {
            mSectionHeaderPos.clear();
            mSectionHeaderPos = null;
        }
        mSectionHeader = null;
    }

    public void setSectionHeader(String[] mSectionHeader) {
        this.mSectionHeader = mSectionHeader;
    }

    public void setSectionHeaderPos(ArrayList<Integer> mSectionHeaderPos) {
        this.mSectionHeaderPos = mSectionHeaderPos;
    }
}

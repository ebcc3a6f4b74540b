/*
 * Holds the settings for one filter dialog. The fragment type and dialog layout id are fixed at
 * construction. Two key strings and two int arrays arrive later through setters and stay null
 * until set.
 */
package com.lorbetec.app.model;

public class FilterDialogModel {
    private int resLayoutDialogId, typeFragment;
    private String keyAscending, keyFilterType;
    private int[] filterTypes, viewIds;

    public FilterDialogModel(int typeFragment, int resLayoutDialogId) {
        this.resLayoutDialogId = resLayoutDialogId;
        this.typeFragment = typeFragment;
    }

    public int[] getFilterTypes() {
        return filterTypes;
    }

    public String getKeyAscending() {
        return keyAscending;
    }

    public String getKeyFilterType() {
        return keyFilterType;
    }

    public int getResLayoutDialogId() {
        return resLayoutDialogId;
    }

    public int getTypeFragment() {
        return typeFragment;
    }

    public int[] getViewIds() {
        return viewIds;
    }

    /**
     * A layout id of 0 means no dialog layout was given, so 0 reports no filter and any other
     * value reports one.
     */
    public boolean isHasFilter() {
        return resLayoutDialogId != 0;
    }

    public void setFilterTypes(int[] filterTypes) {
        this.filterTypes = filterTypes;
    }

    public void setKeyAscending(String keyAscending) {
        this.keyAscending = keyAscending;
    }

    public void setKeyFilterType(String keyFilterType) {
        this.keyFilterType = keyFilterType;
    }

    /**
     * Arrays are kept by reference, so later changes to the caller's array show through the
     * getters.
     */
    public void setViewIds(int[] viewIds) {
        this.viewIds = viewIds;
    }
}

/*
 * Base for list adapters over the files of a detail page. It holds the activity, the file list and
 * the callback for check changes. Subclasses supply the count, the items and the row views.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.zm.module.clean.component.layout.CleanPageLayout;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the files of a detail page; its rows tell the callback of each check change.
 */
public abstract class GridBaseAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Starts empty, so a subclass can count rows before any data arrives.
     */
    protected List<BaseCleanSpicialInfo> infoList = new ArrayList<>();
    protected CleanPageLayout.CleanCallback callback;

    public GridBaseAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<BaseCleanSpicialInfo> infoList) {
        // Keeps the list the caller passes in, without copying it, and does not refresh the list
        // view; the caller must call notifyDataSetChanged after this.
        this.infoList = infoList;
    }

    public void setCleanCallback(CleanPageLayout.CleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow row order and are not stable when the list
        // changes.
        return position;
    }
}

/*
 * Groups a flat list of image entries into rows of four. getCount gives the number of rows, and
 * getItem slices out the entries for one row. getView hands that slice and the shared callback to
 * a new ThumbnailCheckLayout. infoList, activity and callback come from GridBaseAdapter.
 */
package com.zm.module.clean.component.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zm.module.clean.component.layout.ThumbnailCheckLayout;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;

import java.util.ArrayList;
import java.util.List;

public class RowGridAdapter extends GridBaseAdapter {
    final private int itemsPerRow=4;

    public RowGridAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public List<BaseCleanSpicialInfo> getItem(int position) {
        List<BaseCleanSpicialInfo> childItems=new ArrayList<>();
        int index=0;
        while(index<itemsPerRow){
            int size = infoList.size();
            // Example: row 2 covers indexes 8 to 11. With 10 entries, only 8 and 9 exist, so that
            // row's list holds two entries.
            int currentInfoPosition = position * itemsPerRow + index;
            if(size>currentInfoPosition){
                childItems.add(infoList.get(currentInfoPosition));
            }
            index++;
        }
        return childItems;
    }

    @Override
    public int getCount() {
        // number of rows, the last one may be partly filled
        if(infoList.size()% itemsPerRow!=0){
            // Example: 10 entries give 10 / 4 + 1 = 3 rows, while 8 entries give exactly 2. An
            // empty list gives 0.
            return infoList.size()/ itemsPerRow+1;
        }else{
            return infoList.size()/ itemsPerRow;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailCheckLayout thumbnailCheckLayout=new ThumbnailCheckLayout(activity);
        thumbnailCheckLayout.setItems(getItem(position));
        thumbnailCheckLayout.setCallback(callback);
        return thumbnailCheckLayout.getContainer();
    }
}

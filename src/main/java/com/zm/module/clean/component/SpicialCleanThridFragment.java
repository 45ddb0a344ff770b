/*
 * Builds the detail page for one cleaning category from the last scan result. onCreateView reads
 * the "index" and "type" arguments and takes the result list for type 3 or 4 from BaseCleanImpl.
 * It hands unchecked copies of that list to a SpecialCleanPagerLayout, whose container becomes the
 * fragment view. The immersion bar of the hosting BaseActivity is switched on when the fragment
 * attaches and off when its view is destroyed, so the two calls pair up over the fragment's life.
 */
package com.zm.module.clean.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zm.common.BaseActivity;
import com.zm.common.BaseFragment;
import com.zm.module.clean.component.layout.SpecialCleanPagerLayout;
import com.zm.module.clean.data.iteminfo.BaseCleanSpicialItemInfo;
import com.zm.module.clean.impl.BaseCleanImpl;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/module_clean/main/spicial_clean/details_file")
public class SpicialCleanThridFragment extends BaseFragment {

    /**
     * Holds the copies shown by this fragment; it is filled again on each onCreateView and given
     * to the layout.
     */
    private List<BaseCleanSpicialItemInfo> items = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getActivity() != null && getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).initImmersionBar(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments; a missing key reads as 0, so a missing type
        // matches neither branch below and the layout gets an empty list.
        int index = getArguments().getInt("index");
        int type = getArguments().getInt("type");

        SpecialCleanPagerLayout layout = new SpecialCleanPagerLayout(getActivity(), index);
        List<BaseCleanSpicialItemInfo> results;

        // copy the source items unchecked, type 3 and type 4 read from different holders; a view
        // made again on this fragment starts from an empty list
        items.clear();
        // A null or empty result for the requested type leaves the list empty rather than failing,
        // and any type other than 3 or 4 does the same.
        if (type == 3 && (results = BaseCleanImpl.lastResult(3)) != null && results.size() > 0) {
            for (BaseCleanSpicialItemInfo group : results) {
                BaseCleanSpicialItemInfo copy = BaseCleanSpicialItemInfo.copy(group);
                copy.setChecked(false);
                items.add(copy);
            }
        } else if (type == 4 && (results = BaseCleanImpl.lastResult(4)) != null && results.size() > 0) {
            for (BaseCleanSpicialItemInfo group : results) {
                BaseCleanSpicialItemInfo copy = BaseCleanSpicialItemInfo.copy(group);
                copy.setChecked(false);
                items.add(copy);
            }
        }
        if (items == null)
            items = new ArrayList<>();
        layout.setData(type, items);
        ViewGroup root = layout.getContainer();
        // The layout may have no back icon, so the click handler is only attached when one exists;
        // a tap pops this page through the router.
        if (layout.backIcon != null) {
            layout.backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    router.back();
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).initImmersionBar(false);
    }
}

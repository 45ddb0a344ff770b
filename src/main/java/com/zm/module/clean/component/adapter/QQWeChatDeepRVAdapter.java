/*
 * Shows the files of one chat cleaning category in a single flat list with two row layouts. The
 * delegate maps a fixed set of image and video type strings to an image tile and everything else
 * to a file row. File rows carry a check icon that toggles the item and reports a +1 or -1 step to
 * the listener set through setListener. Image tiles only load the picture, at a height of a
 * quarter of the screen width.
 */
package com.zm.module.clean.component.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zm.common.util.ScreenUtils;
import com.zm.module.clean.R;
import com.zm.module.clean.data.info.BaseCleanSpicialInfo;
import com.zm.module.clean.impl.CleanAppImpl;

import configs.MyKueConfigsKt;

import java.text.SimpleDateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QQWeChatDeepRVAdapter extends BaseDelegateMultiAdapter<BaseCleanSpicialInfo, BaseViewHolder> {

    public final static int TYPE_FILE = 1000;
    public final static int TYPE_IMAGE = 1001;
    private SimpleDateFormat dateFormat;
    private int imageSize;
    private Context context;
    private OnFileCheckListener listener;

    public QQWeChatDeepRVAdapter(Context context) {
        super();
        this.context = context;
        // Fixed once at construction; on a screen 1080 pixels wide each image tile is 270 pixels
        // high.
        imageSize = ScreenUtils.Companion.getScreenWidth() / 4;
        // Only hours and minutes are shown, so the day of the update time does not appear in the
        // row.
        dateFormat = new SimpleDateFormat("HH:mm");
        setMultiTypeDelegate(new BaseMultiTypeDelegate<BaseCleanSpicialInfo>() {
            @Override
            public int getItemType(@NotNull List<? extends BaseCleanSpicialInfo> data, int position) {
                String qqWeChatType = data.get(position).getQqWeChatType();
                // Only these exact strings, compared case-sensitively, give an image tile; a null
                // or unknown type falls through to the file layout.
                if ("TYPE_IMAGES".equals(qqWeChatType) || "TYPE_VIDEO".equals(qqWeChatType) || "TYPE_IMAGE_HEAD".equals(qqWeChatType) ||
                        "TYPE_IMAGE_CACHE".equals(qqWeChatType) || "TYPE_IMAGE_EMOJI".equals(qqWeChatType) || "TYPE_IMAGE_PYQ".equals(qqWeChatType) ||
                        "TYPE_IMAGES_OTHER".equals(qqWeChatType))
                    return TYPE_IMAGE;
                return TYPE_FILE;
            }
        });
        // The two types map to separate layouts, and convert switches on the same constants to
        // fill each one.
        getMultiTypeDelegate().addItemType(TYPE_FILE, R.layout.layout_item_qqwechat_deep_view_child_file).addItemType(TYPE_IMAGE, R.layout.layout_item_qqwechat_deep_view_child_image);
    }

    @Override
    public void convert(@NotNull final BaseViewHolder holder, final BaseCleanSpicialInfo item) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case TYPE_FILE:

                holder.setImageResource(R.id.iv_icon, R.drawable.icon_file_unknown);
                holder.setImageResource(R.id.iv_check, item.isChecked() ? R.drawable.ic_check_garbage_clean : R.drawable.ic_uncheck_garbage_clean);
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_date, dateFormat.format(item.getUpdateTime()) + " " + CleanAppImpl.formatSize(item.getSize()));
                holder.getView(R.id.iv_check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is flipped first, so the step sent is +1 when the tap checked
                        // the item and -1 when it unchecked it; the listener can keep a running
                        // count from these steps.
                        item.setChecked(!item.isChecked());
                        if (listener != null) {
                            listener.onCheckChanged(item.isChecked() ? 1 : -1);
                        }
                        // Only this row is redrawn, using the holder's current adapter position so
                        // the right row refreshes after inserts or removals.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
                break;
            case TYPE_IMAGE:
                View flContent = holder.getView(R.id.fl_content);
                ViewGroup.LayoutParams layoutParams = flContent.getLayoutParams();
                // The height is only written when it differs, which avoids requesting a new layout
                // on every rebind of a recycled tile.
                if (layoutParams != null && layoutParams.height != imageSize) {
                    layoutParams.height = imageSize;
                    flContent.setLayoutParams(layoutParams);
                }
                ImageView ivImage = holder.getView(R.id.iv_image);
                MyKueConfigsKt.loadImage(ivImage, item.getPath(), null, null, ScreenUtils.Companion.getImageCornerRadius());
                break;
        }
    }

    public interface OnFileCheckListener {
        void onCheckChanged(int step);
    }

    public void setListener(OnFileCheckListener listener) {
        this.listener = listener;
    }
}

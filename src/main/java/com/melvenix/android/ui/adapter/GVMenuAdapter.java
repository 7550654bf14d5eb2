package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.MutilClickGesture;
import com.melvenix.android.util.FileSaveManager;
import com.melvenix.client.R;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName: GVMenuAdapter
 * @Description: 该类使用表格实现底部菜单列表
 */
public class GVMenuAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater mInflater;
    private List<GridMenuItem> datas;
    /**
     * -1 means no cell is hidden.
     */
    private int mHidePosition = -1;
    private MutilClickGesture mGesture;
    /**
     * -1 means the selection is unknown, as after a reorder. -2 means it was cleared, and the next
     * time position 0 is drawn, that item becomes selected. Values of 0 or more are item indexes.
     */
    private int currentMenuSelection = -1;
    private boolean isNeedSave = true;

    public GVMenuAdapter(Context ctx, List<GridMenuItem> datas) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
        this.datas = datas;
    }

    public void setMutilClickGesture(MutilClickGesture gesture) {
        mGesture = gesture;
    }

    public void setIsNeedSave(boolean needSave) {
        isNeedSave = needSave;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridMenuItem item = datas.get(position);
        View view = null;
        // A new view is inflated on every call and convertView is never reused, so the badge
        // lookup below finds no tag and creates a new BadgeView each time.
        view = mInflater.inflate(R.layout.act_footer_menu_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.footer_menu_item_icon);
        TextView text = (TextView) view.findViewById(R.id.footer_menu_item_text);

        if (currentMenuSelection == -2 && position == 0) {
            currentMenuSelection = 0;
            item.itemSelected = true;
        }

        icon.setImageResource(item.itemSelected ? item.iconDownRid
                : item.iconNormalRid);
        text.setTextColor(item.itemSelected ? ctx.getResources()
                .getColor(R.color.timeline_types_text_selected) : ctx
                .getResources().getColor(R.color.timeline_types_text_normal));
        text.setText(item.itemStrRid);
        View layout = view.findViewById(R.id.footer_menu_item_ll_details);
        BadgeView badgeView = (BadgeView) layout.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(ctx, layout);
            badgeView.setBadgePosition(2);
            layout.setTag(badgeView);
        }
        if (item.unReadCount > 0) {
            // Counts above 99 are shown as "N".
            badgeView.setText(item.unReadCount > 99 ? "N" : String.valueOf(item.unReadCount));
            // unReadType 2 shows the count, 0 shows a dot drawable, and any other value shows the
            // icon only.
            if (item.unReadType == 2) {
                badgeView.show();
            }
            // 圆点
            else if (item.unReadType == 0) {
                badgeView.show(R.drawable.common_img_new_normal);
            }
            // 仅图标
            else {
                badgeView.showOnlyIcon();
            }
        } else {
            badgeView.hide();
        }

        if (position == mHidePosition) {
            view.setVisibility(View.INVISIBLE);

        }
        // Only the item whose orgPosition is 0 gets the multi-click gesture.
        if (item.orgPosition == 0 && mGesture != null)
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mGesture.onTouchEvent(event);
                }
            });

        return view;
    }

    public void removeCurrentSelection() {
        currentMenuSelection = -2;
    }

    public int getCurrentSelection() {
        // With no known index, the selected flag is searched for; 0 is returned if no item is
        // flagged.
        if (currentMenuSelection == -1 || currentMenuSelection == -2) {
            for (int i = 0; i < datas.size(); i++) {
                GridMenuItem item = datas.get(i);
                if (item.itemSelected) {
                    return i;
                }
            }
            return 0;
        }
        return currentMenuSelection;
    }

    public int getPositionByStrRid(int value) {
        for (int i = 0; i < datas.size(); i++) {
            GridMenuItem item = datas.get(i);
            if (value == item.itemStrRid) {
                return i;
            }
        }
        // A miss returns 0, the same result as a match on the first item.
        return 0;
    }

    public static final String SAVE_FILE_NAME = "GridMenuItem.sortlist";

    /**
     * 更改对应位置未读数
     *
     * @param position
     * @param unReadCount
     */
    public void setItemUnreadCount(int position, long unReadCount, int unReadType) {
        // Only the item at position changes; an out-of-range position changes nothing.
        // setItemHide(-1) clears the hidden slot and redraws.
        for (int i = 0; i < getCount(); i++) {
            GridMenuItem item = (GridMenuItem) getItem(i);
            if (position == i) {
                item.unReadCount = unReadCount;
                item.unReadType = unReadType;
            }
        }
        setItemHide(-1);
    }

    /**
     * 更改对应点击图标状态
     *
     * @param downPosition
     */
    public void setSelectedIconRes(int downPosition) {
        // Leaves exactly one item flagged (none if downPosition is out of range) and saves the
        // list.
        currentMenuSelection = downPosition;
        for (int i = 0; i < getCount(); i++) {
            GridMenuItem item = (GridMenuItem) getItem(i);
            item.itemSelected = downPosition == i ? true : false;
        }
        setItemHide(-1);
        saveListDatas();
    }

    /**
     * @param oldPosition 要移动的中的对象
     * @param newPosition 移动到的位置
     */
    public void onChange(int oldPosition, int newPosition) {
        // Moves the item by adjacent swaps so the items between shift by one. For example, moving
        // from 1 to 4 turns [A,B,C,D,E] into [A,C,D,E,B]. The moved cell stays hidden until
        // setItemHide(-1).
        currentMenuSelection = -1;
        GridMenuItem temp = datas.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(datas, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(datas, i, i - 1);
            }
        }
        datas.set(newPosition, temp);

        setItemHide(newPosition);

    }

    public List<GridMenuItem> getLocalListDatas() {
        // Returns null when saving is disabled.
        return !isNeedSave ? null : (List<GridMenuItem>) FileSaveManager.getInfosFromFile(ctx, SAVE_FILE_NAME);
    }

    public void saveListDatas() {
        // Nothing is written when saving is off or the list is null or empty.
        if (!isNeedSave || datas == null || datas.size() <= 0) {
            return;
        }

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<List<GridMenuItem>>() {

            @Override
            public void run(List<GridMenuItem> list) throws AbsException {
                // Writes the adapter's own list on a background task. The task's list argument is
                // null.
                FileSaveManager.saveInfosToFile(ctx, SAVE_FILE_NAME, datas);
            }

            @Override
            public void success(List<GridMenuItem> list) {
            }

            @Override
            public void fail(List<GridMenuItem> list, AbsException e) {
            }
        });

    }

    /**
     * 将拖动到新的位置后的item，执行隐藏操作（保留占位）
     *
     * @param position
     */
    public void setItemHide(int position) {
        mHidePosition = position;
        notifyDataSetChanged();
    }

}

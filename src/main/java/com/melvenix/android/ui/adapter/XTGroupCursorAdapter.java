package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;

/**
 * Cursor-backed group list. It starts with no cursor, so rows appear only once one is supplied.
 */
public class XTGroupCursorAdapter extends CursorAdapter {

    private Activity mAct;

    private LayoutInflater mInflater;

    public XTGroupCursorAdapter(Activity act) {
        super(act, null, false);
        this.mAct = act;
        mInflater = LayoutInflater.from(act);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Views without a holder or avatars are left unbound.
        AllCommonMemberHolder holder = AllCommonMemberHolder.returnHolder(view);
        if (null == holder) {
            return;
        }
        if (holder.avatars == null) {
            return;
        }

        Group grp = Group.fromCursor(cursor);
        // Sets a global flag that this adapter never clears.
        if ("行业主实时日清群".equals(grp.groupName) && "102".equals(Me.get().open_eid)) {
            MelvenixApplication.flag = true;
        }
        holder.showUnreadCount(grp.unreadCount);
        holder.tvName.setText(grp.groupName);

        holder.loadAvatar(grp);
        holder.setMsgContent(grp);
        //置顶群组处理
        if (((grp.status >> 2) & 1) == 1) {
            holder.setItemViewBackgroudColor(mAct.getResources().getColor(R.color.group_top_backgroud));
        } else {
            holder.setItemViewBackgroudColor(mAct.getResources().getColor(R.color.white));
        }

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return mInflater.inflate(R.layout.fag_common_item_withavatar, null);
    }

    @Override
    public Object getItem(int position) {
        // Moves the shared cursor; a position past its rows (the list's footer) gives null.
        if (!mCursor.moveToPosition(position))
            return null;
        Group grp = Group.fromCursor(mCursor);
        return grp;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view from another layout is dropped so that newView inflates a fresh one.
        if (null != convertView && convertView.getId() != R.id.common_item_withavatar)
            convertView = null;

        return super.getView(position, convertView, parent);
    }

    //检测群组中是否有名称为"名称"的群组
    public void checkMessage(Cursor cursor) {
        // Loops over the count of the given cursor but reads rows from the adapter's own cursor,
        // so both must hold the same rows. The adapter cursor is left on its last row.
        for (int i = 0; i < cursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            Group grp = Group.fromCursor(mCursor);
            if ("名称".equals(grp.groupName)) {
                MelvenixApplication.flag = true;
            }
        }
    }


}

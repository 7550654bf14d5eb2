/*
 * Lists saved login accounts by name in the login screen, each row with an icon that asks the
 * hosting XauthLoginActivity to remove that account by its position. Rows keep their views in a
 * CommunityViewHolder tag.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.ui.activity.XauthLoginActivity;
import com.melvenix.client.R;

import java.util.List;

public class LoginPersonListAdapter extends ArrayAdapter<LoginPersonTemp> {

    /**
     * The same list passed to ArrayAdapter, read directly in getView.
     */
    private List<LoginPersonTemp> mDatas;
    private Activity mContext;

    public LoginPersonListAdapter(Activity context, List<LoginPersonTemp> list) {
        // Resource id 0 is never used to inflate rows, because getView is overridden.
        super(context, 0, list);
        this.mDatas = list;
        mContext = context;
    }

    /**
     * Holds the name text and the delete icon for one row.
     */
    public static class CommunityViewHolder {
        public TextView loginPersonTemp;
        public ImageView personTempDel;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        CommunityViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.loginperson_list_item, null);
            holder = new CommunityViewHolder();
            holder.loginPersonTemp = (TextView) convertView.findViewById(R.id.loginPersonName);
            holder.personTempDel = (ImageView) convertView.findViewById(R.id.imgUserFooter);
            convertView.setTag(holder);
        } else {
            holder = (CommunityViewHolder) convertView.getTag();
        }
        holder.loginPersonTemp.setText(mDatas.get(position).name);
        // The listener is set again on every bind, so a recycled row deletes its current position
        // and not the one it was first built for.
        holder.personTempDel.setOnClickListener(new View.OnClickListener() {
            // The adapter must be built with an XauthLoginActivity; any other Activity fails with
            // a ClassCastException on click.
            public void onClick(View v) {
                ((XauthLoginActivity) mContext).delLoginUser(position);
            }
        });
        return convertView;
    }

}

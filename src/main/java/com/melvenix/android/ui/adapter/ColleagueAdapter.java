/*
 * Lists colleagues from address-book entries, each row showing avatar, name, department and a
 * collect marker. With the alphabet option on, each row can also show a letter header: the first
 * row always shows it, and later rows hide it when the entry's isProtected flag is set. Rows keep
 * a ColleagueViewHolder in the view tag, so inflation happens only for new rows.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class ColleagueAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero.
     */
    private List<AddressBook> addressBooks;

    private Context mContext;

    /**
     * When true, rows show the letter header and never show the collect icon.
     */
    private boolean isNeedAlphabet = false;

    /**
     * Holds the row's views, found once at inflation, together with the shared member views and
     * the bound user id.
     */
    private class ColleagueViewHolder {
        LinearLayout titleLayout;
        TextView title;
        CommonMemberHolder memberHolder;

        String userId;

        public ColleagueViewHolder(View view) {
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            title = (TextView) view.findViewById(R.id.title);
            memberHolder = new CommonMemberHolder(view);
        }
    }

    public ColleagueAdapter(Context context, List<AddressBook> books, boolean needAlphabet) {
        this.mContext = context;
        this.addressBooks = books;
        this.isNeedAlphabet = needAlphabet;
    }

    /**
     * Swaps in a new list; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setDataSet(List<AddressBook> addrs) {
        addressBooks = addrs;
    }

    public int getCount() {
        return addressBooks != null ? addressBooks.size() : 0;
    }

    public Object getItem(int position) {
        return addressBooks != null ? addressBooks.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Every field is set on both branches, so a recycled row never shows the previous person's
     * avatar, marker or department.
     */
    private void setColleagueInfos(ColleagueViewHolder colleagueViewHolder, AddressBook addressBook,
                                   int position) {

        String name = addressBook.name;

        String department = addressBook.department;
        colleagueViewHolder.userId = addressBook.id;
        if (StringUtils.hasText(addressBook.ProfileImageURL)) {
            // Asks for a 180 px resized version of the profile image instead of the full-size one.
            String url = ImageLoaderUtils.getResizeUrl(addressBook.ProfileImageURL, 180);
            ImageLoaderUtils.displayImage(url,
                    colleagueViewHolder.memberHolder.avatar,
                    R.drawable.common_img_userpic_normal);
        } else {
            colleagueViewHolder.memberHolder.avatar.setImageResource(R.drawable.common_img_userpic_normal);
        }

        colleagueViewHolder.memberHolder.rightIcon.setVisibility(addressBook.collect ? View.VISIBLE
                : View.GONE);
        colleagueViewHolder.memberHolder.tvName.setText(name);
        // A department stored as the literal text "null" is shown as blank, the same as a missing
        // one.
        if (StringUtils.hasText(department) && (!"null".equals(department))) {
            colleagueViewHolder.memberHolder.tvDepartment.setText(department);
        } else {
            colleagueViewHolder.memberHolder.tvDepartment.setText("");
        }

        // Outside alphabet mode the title views are left as the layout defines them.
        if (isNeedAlphabet) {
            // Overrides the collect-marker visibility set above, so alphabet mode never shows it.
            colleagueViewHolder.memberHolder.rightIcon.setVisibility(View.GONE);
            colleagueViewHolder.title.setVisibility(View.VISIBLE);
            // Header text comes from the entry's stort field.
            colleagueViewHolder.title.setText(addressBook.stort);

            if (position == 0) {
                colleagueViewHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                colleagueViewHolder.titleLayout.setVisibility(addressBook.isProtected ? View.GONE
                        : View.VISIBLE);
            }

        }

    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        ColleagueViewHolder colleagueViewHolder;
        if (convertView == null) {
            // The row is inflated without a parent, so the root's layout params from XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item, null);
            colleagueViewHolder = new ColleagueViewHolder(convertView);
            convertView.setTag(colleagueViewHolder);
        } else {
            colleagueViewHolder = (ColleagueViewHolder) convertView.getTag();
        }
        setColleagueInfos(colleagueViewHolder, addressBooks.get(position), position);
        return convertView;
    }
}

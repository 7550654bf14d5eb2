/*
 * Binds PersonDetail records to contact rows in a newer layout, each with an avatar, a name, an
 * opened-hint icon, an optional section header, and either a selection tick or a manager badge.
 * The constructor takes the row list and the list of selected person ids, and setPersonDetailItem
 * reads both on every bind. Each bind first restores the normal row layout. When a record's
 * identity_postion is "5", the bind switches the row to a placeholder layout that uses the
 * record's name as hint text.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueCommonAdapter extends BaseAdapter {

    private final int ROUNDRADIX = 10;
    private List<PersonDetail> mPersonDetails;
    /**
     * Person ids that get the ticked image; null means nothing is selected.
     */
    private List<String> selectedPersonId;
    private Context mContext;
    private boolean isNeedAlphabet = false;
    private boolean isShowRightIcon = false;

    public XTColleagueCommonAdapter(Context context, List<PersonDetail> mPersonDetails, List<String> selectedPersonId,
                                    boolean isNeedAlphabet, boolean isShowRightIcon) {
        this.mContext = context;
        this.mPersonDetails = mPersonDetails;
        this.selectedPersonId = selectedPersonId;
        this.isNeedAlphabet = isNeedAlphabet;
        this.isShowRightIcon = isShowRightIcon;
    }

    /**
     * Copies into the list given at construction, so that list must be non-null and mutable, and
     * the caller holding it sees the change. datas must not be that same object, since clear()
     * would empty it before addAll.
     */
    public void setDataSet(List<PersonDetail> datas) {
        mPersonDetails.clear();
        mPersonDetails.addAll(datas);
    }

    @Override
    public int getCount() {
        return mPersonDetails != null ? mPersonDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null list gives a null item rather than an exception.
        return mPersonDetails != null ? mPersonDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount, this assumes the list is non-null.
        final PersonDetail personDetail = mPersonDetails.get(position);
        PersonDetailHolder personDetailHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item_new, null);
            personDetailHolder = new PersonDetailHolder(convertView);
            convertView.setTag(personDetailHolder);
        } else {
            personDetailHolder = (PersonDetailHolder) convertView.getTag();
        }

        setPersonDetailItem(personDetailHolder, personDetail, position);

        return convertView;
    }

    private void setPersonDetailItem(PersonDetailHolder personDetailHolder, PersonDetail personDetail, int position) {
        // Resets the views that later branches only switch on, so a recycled row that was a
        // placeholder, a favorites header or a manager row binds correctly.
        personDetailHolder.common_colleague_rl.setVisibility(View.VISIBLE);
        personDetailHolder.no_recent_contact_data_layout.setVisibility(View.GONE);
        personDetailHolder.colleague_manage.setVisibility(View.GONE);
        personDetailHolder.fav_icon.setVisibility(View.GONE);

        String name = personDetail.name;
        String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);

        ImageLoaderUtils.displayImage(url, personDetailHolder.colleague_portrait_icon, R.drawable.common_img_userpic_normal, false, 10);
        if (isNeedAlphabet) {
            personDetailHolder.title.setVisibility(View.VISIBLE);
            personDetailHolder.title.setText(personDetail.stort);
            // Special stort keys become fixed headers: "*" shows the favorite-contacts label and
            // fav_icon, "a" shows the recent-contacts label, and "b" shows "#"; any other key is
            // shown as it is.
            if ("*".equals(personDetail.stort)) {
                personDetailHolder.title.setText("收藏联系人");
                personDetailHolder.fav_icon.setVisibility(View.VISIBLE);
            } else if ("a".equals(personDetail.stort)) {
                personDetailHolder.title.setText("最近联系人");
            } else if ("b".equals(personDetail.stort)) {
                personDetailHolder.title.setText("#");
            }
            personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            // Overrides the VISIBLE set just above, so the header stays only on the first row and
            // on rows flagged isFirstAlphabet.
            if (position == 0) {
                personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                personDetailHolder.titleLayout.setVisibility(personDetail.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        }

        // In selection mode, left_icon shows the ticked or unticked image depending on whether the
        // person's id is in selectedPersonId, and the manager badge stays hidden.
        if (isShowRightIcon) {
            personDetailHolder.left_icon.setVisibility(View.VISIBLE);
            if (selectedPersonId != null && selectedPersonId.contains(personDetail.id)) {
                personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_down);
            } else {
                personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_normal);
            }
        } else {
            // Outside selection mode, a manager value of 1 brings back the badge hidden at the top
            // of the bind.
            if (personDetail.manager == 1) {
                personDetailHolder.colleague_manage.setVisibility(View.VISIBLE);
            }
            personDetailHolder.left_icon.setVisibility(View.GONE);
        }

        // The literal string "null" counts as a missing name and blanks the field.
        if (StringUtils.hasText(name) && !"null".equals(name)) {
            personDetailHolder.colleague_name.setText(name.trim());
        } else {
            personDetailHolder.colleague_name.setText("");
        }

        // The hint icon shows only when hasOpened() returns false.
        personDetailHolder.has_opened_icon.setVisibility(
                personDetail.hasOpened() ? View.GONE : View.VISIBLE);
        // An identity_postion of "5" turns the row into a placeholder: the normal content is
        // hidden, and the record's name becomes clickable hint text.
        if ("5".equals(personDetail.identity_postion)) {
            personDetailHolder.common_colleague_rl.setVisibility(View.GONE);
            personDetailHolder.no_recent_contact_data_layout.setVisibility(View.VISIBLE);
            personDetailHolder.common_no_data_hint.setText(personDetail.name);
            personDetailHolder.common_no_data_hint.setClickable(true);
        }
    }

    /**
     * Looks up every row view once per inflated row; the views are then reused through the row's
     * tag.
     */
    private class PersonDetailHolder {
        private ImageView colleague_portrait_icon;
        private TextView colleague_name;
        private TextView colleague_manage;
        private ImageView has_opened_icon;
        private ImageView left_icon;
        private ImageView fav_icon;
        private TextView title;
        private LinearLayout titleLayout;
        private View common_colleague_rl;
        private View no_recent_contact_data_layout;
        private TextView common_no_data_hint;

        public PersonDetailHolder(View view) {
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            title = (TextView) view.findViewById(R.id.title);
            fav_icon = (ImageView) view.findViewById(R.id.fav_icon);
            left_icon = (ImageView) view.findViewById(R.id.left_icon);
            colleague_portrait_icon = (ImageView) view.findViewById(R.id.colleague_portrait_icon);
            common_colleague_rl = view.findViewById(R.id.common_colleague_rl);
            common_no_data_hint = (TextView) view.findViewById(R.id.common_no_data_hint);
            no_recent_contact_data_layout = view.findViewById(R.id.no_recent_contact_data_layout);
            colleague_manage = (TextView) view.findViewById(R.id.colleague_manage);
            colleague_name = (TextView) view.findViewById(R.id.colleague_name);
            has_opened_icon = (ImageView) view.findViewById(R.id.has_opened_icon);
        }
    }
}

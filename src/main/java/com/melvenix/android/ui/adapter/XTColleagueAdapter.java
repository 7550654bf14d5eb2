/*
 * Binds a list of PersonDetail records to colleague rows showing an avatar, a name, an optional
 * department line, an optional alphabet header and an optional right icon; the three options are
 * fixed at construction. getView inflates a row once, caches a PersonDetailHolder in its tag, and
 * passes every row to setPersonDetailItem. That method sets the department, right-icon and
 * opened-hint views on every bind, so recycled rows do not keep another person's state for those
 * views.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueAdapter extends BaseAdapter {

    private final int ROUNDRADIX = 10;
    private List<PersonDetail> mPersonDetails;
    private Context mContext;
    private boolean isShowDepartment = false;
    private boolean isNeedAlphabet = false;
    private boolean isShowRightIcon = false;

    public XTColleagueAdapter(Context context, List<PersonDetail> mPersonDetails,
                              boolean isShowDepartment, boolean isNeedAlphabet, boolean isShowRightIcon) {
        this.mContext = context;
        this.mPersonDetails = mPersonDetails;
        this.isShowDepartment = isShowDepartment;
        this.isNeedAlphabet = isNeedAlphabet;
        this.isShowRightIcon = isShowRightIcon;
    }

    /**
     * Swaps the list reference without refreshing anything; the view updates only after
     * notifyDataSetChanged is called.
     */
    public void setDataSet(List<PersonDetail> datas) {
        this.mPersonDetails = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mPersonDetails != null ? mPersonDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPersonDetails != null ? mPersonDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position rather than the person when the
        // data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount and getItem, this assumes the list is non-null.
        final PersonDetail personDetail = mPersonDetails.get(position);
        PersonDetailHolder personDetailHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item, null);
            personDetailHolder = new PersonDetailHolder(convertView);
            convertView.setTag(personDetailHolder);
        } else {
            personDetailHolder = (PersonDetailHolder) convertView.getTag();
        }

        setPersonDetailItem(personDetailHolder, personDetail, position);

        return convertView;
    }

    private void setPersonDetailItem(PersonDetailHolder personDetailHolder, PersonDetail personDetail, int position) {
        String name = personDetail.name;
        String dep = personDetail.department;

        // Requests a resized photo with the size argument 180 and shows the default user picture
        // as the placeholder.
        String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
        ImageLoaderUtils.displayImage(url, personDetailHolder.memberHolder.avatar, R.drawable.common_img_userpic_normal);
        if (isShowDepartment) {
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }
        // The header appears on the first row and on rows flagged isFirstAlphabet, labelled with
        // the stort value; when the option is off, the header views stay as inflated.
        if (isNeedAlphabet) {
            personDetailHolder.title.setVisibility(View.VISIBLE);
            personDetailHolder.title.setText(personDetail.stort);
            personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            // Overrides the VISIBLE set just above, so only the first row and flagged rows keep
            // the header.
            if (position == 0) {
                personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                personDetailHolder.titleLayout.setVisibility(personDetail.isFirstAlphabet ? View.VISIBLE : View.GONE);
            }
        }
        if (isShowRightIcon) {
            personDetailHolder.memberHolder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            personDetailHolder.memberHolder.rightIcon.setVisibility(View.GONE);
        }
        // The literal string "null" counts as a missing name and blanks the field.
        if (StringUtils.hasText(name) && !"null".equals(name)) {
            personDetailHolder.memberHolder.tvName.setText(name.trim());
        } else {
            personDetailHolder.memberHolder.tvName.setText("");
        }
        // This runs after the isShowDepartment check, so an empty department hides the department
        // line even when departments are shown.
        if (StringUtils.hasText(dep) && !"null".equals(dep)) {
            personDetailHolder.memberHolder.tvDepartment.setText(dep.trim());
        } else {
            personDetailHolder.memberHolder.tvDepartment.setText("");
            personDetailHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }
        // The hint icon shows only when hasOpened() returns false.
        personDetailHolder.memberHolder.openedHintIcon.setVisibility(
                personDetail.hasOpened() ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the header views itself; the avatar, name, department and icon views come from a
     * CommonMemberHolder built on the same row.
     */
    private class PersonDetailHolder {
        CommonMemberHolder memberHolder;
        TextView title;
        LinearLayout titleLayout;

        public PersonDetailHolder(View view) {
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            title = (TextView) view.findViewById(R.id.title);
            memberHolder = new CommonMemberHolder(view);
        }
    }

}

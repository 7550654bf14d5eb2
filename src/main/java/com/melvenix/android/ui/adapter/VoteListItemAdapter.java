/*
 * Renders vote options as list rows, each with its HTML text, a vote count with a rounded
 * percentage, a bar whose width and color follow that percentage, and a tick image. Callers set
 * the public state first: end, reCheck, bShow, creater, totalAll and ownVoteItemCheckList. They
 * then record taps with setCurrent or seed them with setCurrentMul, and getView reads that state
 * for every row. tempArry holds the selected row positions shared by setCurrent and setCheckMode,
 * and type decides whether it is read as a single or a multiple selection.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.VoteItem;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class VoteListItemAdapter extends ArrayListAdatper<VoteItem> {

	public boolean end;
	public List<String> ownVoteItemCheckList;
	public boolean reCheck;
	boolean ownCreater;
	/**
	 * Positions of the currently ticked rows; in single-choice mode only the first entry counts.
	 */
	public List<Integer> tempArry = new ArrayList<Integer>();
	/**
	 * 1 is single choice and 2 is multiple choice; any other value, including the initial 0, makes
	 * setCheckMode draw plain ticks and toggle the visibility of the results instead.
	 */
	public int type = 0;
	/**
	 * Denominator for every row's percentage; while it is 0, every row shows 0%.
	 */
	public int totalAll = 0;
	public boolean bShow = false;

	/**
	 * getView compares this id with the signed-in user's id to set ownCreater.
	 */
	public String creater = "";

	public VoteListItemAdapter(Activity context) {
		super(context);
	}

	/**
	 * Marks each row whose item id is in ownVoteItemCheckList, which must be non-null here;
	 * positions are appended to whatever tempArry already holds.
	 */
	public void setCurrentMul() {
		for (int i = 0; i < mDatas.size(); ++i) {
			if (ownVoteItemCheckList.contains(mDatas.get(i).getId())) {
				tempArry.add(i);
			}
		}
	}

	/**
	 * In single choice, tapping the ticked row clears the selection and tapping any other row
	 * replaces it; in multiple choice the row is added or removed.
	 */
	public void setCurrent(int pos, int stype) {
		type = stype;
		// 单选
		if (type == 1) {
			if (tempArry.contains(pos)) {
				tempArry.clear();
			} else {
				tempArry.clear();
				tempArry.add(pos);
			}
		} else { // 多选
			if (!tempArry.contains(pos)) {
				tempArry.add(pos);
			} else {
				// Boxing to Integer makes remove match by value; remove(int) would drop the entry
				// at index pos instead.
				tempArry.remove(Integer.valueOf(pos));
			}
		}
	}

	private void setCheckMode(DraftViewHolder holder, int pos) {
		if (type == 1) { // 单选

			// -1 matches no position, so an empty selection leaves every row unticked.
			int currentPos = -1;
			if (tempArry.size() > 0) {
				currentPos = tempArry.get(0);
			}

			if (pos == currentPos) {
				holder.ckVote
						.setBackgroundResource(R.drawable.common_btn_tick_down);
			} else {
				holder.ckVote
						.setBackgroundResource(R.drawable.common_btn_tick_normal);
			}
		} else if (type == 2) {// 多选

			if (tempArry.contains(pos)) {
				holder.ckVote
						.setBackgroundResource(R.drawable.common_btn_tick_down);
			} else {
				holder.ckVote
						.setBackgroundResource(R.drawable.common_btn_tick_normal);
			}

		} else {
			holder.ckVote
					.setBackgroundResource(R.drawable.common_btn_tick_normal);

			// Non-creators who have not voted get the count and bar hidden; the creator always
			// sees them.
			if (!ownCreater) {
				if (ownVoteItemCheckList == null
						|| ownVoteItemCheckList.size() < 1) {
					holder.txtRote.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
				}

			} else {
				holder.txtRote.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ownCreater keeps its previous value while creater is empty.
		if (StringUtils.hasText(creater)) {
			ownCreater = creater.equals(UserPrefs.getUser().getId());
		}

		DraftViewHolder holder;
		// Inflates and caches the row views once; recycled rows reuse the holder stored in the
		// tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.vote_list_item, null);
			holder = new DraftViewHolder();
			holder.ckVote = (ImageView) convertView.findViewById(R.id.ck);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.progressText);
			holder.txtContent = (TextView) convertView
					.findViewById(R.id.txtContent);

			holder.txtRote = (TextView) convertView.findViewById(R.id.txtRote);
			convertView.setTag(holder);
		} else {
			holder = (DraftViewHolder) convertView.getTag();
		}

		Spanned content = Html.fromHtml(mDatas.get(position).content);
		holder.txtContent.setText(content);

		int rote = 0;
		if (totalAll > 0) {
            // Math.rint rounds halves to even: 1 vote of 3 gives 33.33 and shows 33, while 1 of 8
            // gives 12.5 and shows 12. The totalAll check keeps the division away from zero.
            rote = (int)Math.rint((mDatas.get(position).getCount() * 100.f) / totalAll);
		}
		String strRote = "(" + rote + "%)";
		holder.txtRote.setText(mDatas.get(position).getCount() + strRote);
		if (rote > 0) {
			holder.txtRote.setPadding(10, 0, 0, 0);
		}
		setTextViewColor(holder.progressText, rote);
		if (!end) { // 投票尚未结束

			// Voters and the creator go to the branches below; everyone else sees only the live
			// selection ticks.
			if (((ownVoteItemCheckList == null || ownVoteItemCheckList.size() <= 0) && !ownCreater)) { // 尚未投票，无权限查看结果

				setTextViewColor(holder.progressText, rote);

				setCheckMode(holder, position);

			}

			else {
				// Outside re-vote mode, the user's own choices get the disabled tick, and a null
				// list falls back to the live selection.
				if (!reCheck) { // 是否出于改票状态
					// 显示结果
					if (ownVoteItemCheckList != null) {
						if (ownVoteItemCheckList
								.contains(mDatas.get(position).getId())) {
							holder.ckVote
									.setBackgroundResource(R.drawable.common_btn_tick_disable);
						} else {
							holder.ckVote
									.setBackgroundResource(R.drawable.common_btn_tick_normal);
						}
					} else {
						setCheckMode(holder, position);

					}

				} else { // 显示改票
					// In re-vote mode, own choices are ticked only when bShow is set and the list
					// exists; otherwise tempArry drives the tick.
					if (ownVoteItemCheckList == null || !bShow) {

						setCheckMode(holder, position);

					} else {

						if (ownVoteItemCheckList.contains(mDatas.get(position)
								.getId())) {
							holder.ckVote
									.setBackgroundResource(R.drawable.common_btn_tick_down);
						} else {
							holder.ckVote
									.setBackgroundResource(R.drawable.common_btn_tick_normal);
						}
					}
				}
			}

		} else {// 投票结束

			// After the end, the live selection is ignored: non-voters who are not the creator get
			// plain ticks, and when the list exists, own choices get the disabled tick.
			if (((ownVoteItemCheckList == null || ownVoteItemCheckList.size() <= 0) && !ownCreater)) { // 未投票，无权限查看结果
				holder.ckVote
						.setBackgroundResource(R.drawable.common_btn_tick_normal);
			} else {
				// 显示结果
				if (ownVoteItemCheckList != null) {
					if (ownVoteItemCheckList.contains(mDatas.get(position)
							.getId())) {
						holder.ckVote
								.setBackgroundResource(R.drawable.common_btn_tick_disable);

					} else {
						holder.ckVote
								.setBackgroundResource(R.drawable.common_btn_tick_normal);

					}
				}
			}
		}
		return convertView;
	}

	/**
	 * 设置textview的宽度和颜色
	 */
	private void setTextViewColor(TextView textView, int progress) {
		// 设置宽度
		android.view.ViewGroup.LayoutParams layoutParams = textView
				.getLayoutParams();
		// Scales a 200dp maximum by the percentage, so 40% gives 80dp in pixels; integer division
		// truncates.
		layoutParams.width = (Utils.dip2px(mContext, 200.0F) * progress) / 100;
		textView.setLayoutParams(layoutParams);
		// 设置颜色
		if (progress <= 25) {
			textView.setBackgroundColor(Color.parseColor("#ff625a"));
		} else if (progress <= 50) {
			textView.setBackgroundColor(Color.parseColor("#ff9249"));
		} else if (progress <= 75) {
			textView.setBackgroundColor(Color.parseColor("#3cdbb8"));
		} else {
			textView.setBackgroundColor(Color.parseColor("#4c9fff"));
		}
	}

	public class DraftViewHolder {

		public int id;
		public TextView txtContent;
		public TextView txtCount;
		public TextView txtRote;
		public ImageView ckVote;
		public TextView progressText;
	}
}

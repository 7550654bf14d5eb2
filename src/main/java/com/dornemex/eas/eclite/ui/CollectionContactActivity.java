/*
 * Lets the user pick people from the list in the "intent_original_datas" extra, starting from the
 * picks in "intent_selected_person", and returns the result in "intent_selected_from". Taps on
 * list rows and on avatars in the bottom strip both go through selectPerson. It toggles membership
 * in mSelectedPersonDetails, syncs the select-all tick, and rebuilds the strip and confirm button
 * through refreshBottomView. The header row toggles the whole list at once. Confirming adds the
 * "intent_is_confirm_to_end" flag, while any other exit returns the selection without it.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.ConfirmToShareDialog;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionContactActivity extends SwipeBackActivity {

	public static final String INTENT_ORG_NAME = "intent_org_name";

	private Button confirmBtn;
	private TextView opened_deparment;
	private LinearLayout department_header_layout;

	private RelativeLayout person_select_bottom_layout;
	private LinearLayout add_person_layout;
	private HorizontalScrollView bottom_horizontalScoll_view;
	private ImageView choose_tick;

	private List<PersonDetail> mOriginalDetails;// 当前组织下所有的人
	/**
	 * The same list object is handed to the adapter and put into the result intent, so it is
	 * changed in place rather than replaced.
	 */
	private List<PersonDetail> mSelectedPersonDetails;// 选择的人

	private PersonChooseAdapter mAdapter;

	public static final String FROMWHERE = "fromwhere";

	public static final String INTENT_IS_FROM_WHAT = "intent_is_from_what";
	
	private ListView mListView;
	private String fromwhere = "";
	
	/**
	 * Mirrors the header tick: true when every non-null listed person is selected; flipped by
	 * updateSelectedPersons and recomputed by setChooseTickImageStatus.
	 */
	private boolean isContainAll = false;
	private boolean isConfirmToShare = false;

	private String orgName = "";
		
	/**
	 * False means single choice: selecting someone clears earlier picks, and the select-all header
	 * is disabled.
	 */
	private boolean isMult = true;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.collection_contact_layout);

		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	private void initViewsEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPerson(mOriginalDetails.get(position));
			}
		});
		
		department_header_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateSelectedPersons(mOriginalDetails);
				
				refreshBottomView(mSelectedPersonDetails);
			}
		});
	}
	
	/**
	 * Toggles the whole list. If all were selected, every listed person is removed, while people
	 * selected from outside this list stay; otherwise the missing ones are appended in list order.
	 * Tracking fires once per newly added person, e.g. 5 listed with 2 already selected gives 3
	 * events.
	 */
	private void updateSelectedPersons(List<PersonDetail> mOriginalDetails){
		if(isContainAll){
			for (PersonDetail person : mOriginalDetails) {
				if(person==null)continue;
				if (mSelectedPersonDetails.contains(person)) {
					mSelectedPersonDetails.remove(person);
				}
			}
			choose_tick.setImageResource(R.drawable.common_btn_tick_normal);
			
			isContainAll =  false;
		}else{
			int addedCount = 0;
			for (PersonDetail person : mOriginalDetails) {
				if(person==null)continue;
				if (!mSelectedPersonDetails.contains(person)) {
					mSelectedPersonDetails.add(person);
					addedCount++;
				}
			}
			choose_tick.setImageResource(R.drawable.common_btn_tick_down);
			
			isContainAll = true;
			
              for(int i=0;i<addedCount;i++){
            	  trackUmeng();
			}
		}
	}
	
	// 检查是否全部选中
	private boolean checkTickStatus(List<PersonDetail> checkedPersons, List<PersonDetail> mOriginalDetails) {
		// An empty or null list never counts as all selected, so the tick stays off; null entries
		// are ignored, so [A, null] with A selected counts as all.
		if (mOriginalDetails == null ||mOriginalDetails.size()==0)
			return false;
		boolean isContainAllDatas = true;
		for (PersonDetail person : mOriginalDetails) {
			if(person==null)continue;
			if (!checkedPersons.contains(person)) {
				isContainAllDatas = false;
				break;
			}
		}
		// 子元素都全选,父元素显示√
		return isContainAllDatas;
	}


	private void initFindViews() {
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		opened_deparment = (TextView) findViewById(R.id.opened_deparment);
		department_header_layout = (LinearLayout) findViewById(R.id.department_header_layout);
		person_select_bottom_layout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
		add_person_layout = (LinearLayout) findViewById(R.id.add_person_layout);
		bottom_horizontalScoll_view = (HorizontalScrollView) findViewById(R.id.bottom_horizontalScoll_view);
		choose_tick = (ImageView) findViewById(R.id.choose_tick);
		mListView = (ListView) findViewById(R.id.collection_person_list_view);
	}

	@SuppressWarnings("unchecked")
	private void initViewsValue() {
		// Missing lists are replaced with empty ones below, so later code needs no null checks on
		// them. The adapter must exist before the final refreshBottomView call, since that method
		// notifies it.
		isMult = getIntent().getBooleanExtra("is_multiple_choice", true);
		mSelectedPersonDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
		mOriginalDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_original_datas");
		isConfirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
		isFromTitle = getIntent().getStringExtra(INTENT_IS_FROM_WHAT);
		orgName = getIntent().getStringExtra(INTENT_ORG_NAME);
		if (isFromTitle == null) {
			isFromTitle = "";
		}
		
		getTitleBar().setTopTitle(isFromTitle);
		
		if (!isMult) {
			department_header_layout.setEnabled(false);
		}
		if (mSelectedPersonDetails == null)
			mSelectedPersonDetails = new ArrayList<PersonDetail>();

		if (mOriginalDetails == null)
			mOriginalDetails = new ArrayList<PersonDetail>();

		mAdapter = new PersonChooseAdapter(this, mOriginalDetails, mSelectedPersonDetails);
		mListView.setAdapter(mAdapter);

		// 设置department_header_layout显示内容

		if (mOriginalDetails != null && mOriginalDetails.size() > 0) {
			opened_deparment.setText(StringUtils.hasText(orgName) ? orgName : "");
			person_select_bottom_layout.setVisibility(View.VISIBLE);
		}

		// The select-all header appears only when the caller's title equals the
		// person_select_choose_item string and there is at least one person.
		if (isFromTitle != null && isFromTitle.equals(getResources().getString(R.string.person_select_choose_item)) && mOriginalDetails.size() > 0) {
			department_header_layout.setVisibility(View.VISIBLE);
		} else {
			department_header_layout.setVisibility(View.GONE);
		}

		// Both operands are literals, so only the second branch runs: the bottom confirm button is
		// shown, disabled until someone is selected.
		if ("bottom_right".equals("top_right")) {
			confirmBtn.setVisibility(View.GONE);
			mTitleBar.setRightBtnStatus(0);
			mTitleBar.setRightBtnText("开始");
			mTitleBar.setRightBtnEnable(false);
			mTitleBar.setTopRightClickListener(confirm_btn);

		} else if ("bottom_right".equals("bottom_right")) {
			mTitleBar.setRightBtnStatus(4);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setEnabled(false);
			confirmBtn.setOnClickListener(confirm_btn);

		}
		setChooseTickImageStatus();
		refreshBottomView(mSelectedPersonDetails);
       
		fromwhere = getIntent().getExtras().getString(FROMWHERE);
	}
	
	/**
	 * With share confirmation on, the dialog text joins the selected names with "、", e.g. A, B, C
	 * gives "A、B、C", and confirmAndFinish waits for the dialog's confirm; otherwise it finishes at
	 * once.
	 */
	View.OnClickListener confirm_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isConfirmToShare) {
				String title = "确认分享到新建会话";

				String confirmContent = "";

				int length = mSelectedPersonDetails.size();
				for (int i = 0; i < length; i++) {
					if (i != length - 1) {
						confirmContent += mSelectedPersonDetails.get(i).name + "、";
					} else {
						confirmContent += mSelectedPersonDetails.get(i).name;
					}
				}

				ConfirmToShareDialog confirmDialog = new ConfirmToShareDialog(CollectionContactActivity.this,mSelectedPersonDetails);
				confirmDialog.initConfirmClickListener(confirmClickListener);
				confirmDialog.showConfirmShareDialog(title, confirmContent);

			} else {
				confirmAndFinish();
			}
		}
	};
	
	/**
	 * Does nothing while the header is hidden, so isContainAll then keeps its previous value.
	 */
	private void setChooseTickImageStatus() {
		if (department_header_layout.getVisibility() == View.VISIBLE) {
			isContainAll = checkTickStatus(mSelectedPersonDetails, mOriginalDetails);
			if (isContainAll) {
				choose_tick.setImageResource(R.drawable.common_btn_tick_down);
			} else {
				choose_tick.setImageResource(R.drawable.common_btn_tick_normal);
			}
		}
	}


	/**
	 * Each avatar in the bottom strip carries its person as a tag, so tapping it deselects that
	 * person through the same toggle the list uses.
	 */
	private View.OnClickListener onClickDeleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			selectPerson((PersonDetail) view.getTag());
		}
	};

	/**
	 * Rebuilds the strip from scratch on every call, so its order always matches the selection
	 * list. A null list only refreshes the adapter and leaves the strip and button as they were.
	 */
	private void refreshBottomView(List<PersonDetail> selectedDatas) {
		add_person_layout.removeAllViews();
		if (selectedDatas == null) {
			mAdapter.notifyDataSetChanged();
		} else {
			for (PersonDetail person : selectedDatas) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View convertView = inflater.inflate(R.layout.person_contacts_selected_item, null);
				ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
				photo.setTag(person);
				photo.setOnClickListener(onClickDeleteListener);
				String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
				ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);
				add_person_layout.addView(convertView);
			}
			ImageView last_null_photo = (ImageView) findViewById(R.id.last_null_photo);
			int[] location = new int[2];
			last_null_photo.getLocationOnScreen(location);
			int lay_width = last_null_photo.getLayoutParams().width;
			int lay_height = last_null_photo.getLayoutParams().height;
			int x = location[0];
			int y = location[1];
			bottom_horizontalScoll_view.scrollBy(x + lay_width, y + lay_height);
			// The delayed fullScroll runs after the new avatars have had time to lay out, so the
			// strip ends at its right edge with the newest pick in view.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					bottom_horizontalScoll_view.fullScroll(View.FOCUS_RIGHT);
				}
			}, 50);

			// The button shows the count, e.g. "开始(3)" for three people, and falls back to plain
			// "开始", disabled, when nothing is selected.
			if (selectedDatas.size() > 0) {
				if ("bottom_right".equals("bottom_right")) {
					confirmBtn.setText("开始(" + selectedDatas.size() + ")");
					confirmBtn.setEnabled(true);
				} else if ("bottom_right".equals("top_right")) {
					mTitleBar.setRightBtnText("开始(" + selectedDatas.size() + ")");
					mTitleBar.setRightBtnEnable(true);
				}
				person_select_bottom_layout.postInvalidate();
			} else {
				if ("bottom_right".equals("bottom_right")) {
					confirmBtn.setText("开始");
					confirmBtn.setEnabled(false);
				} else if ("bottom_right".equals("top_right")) {
					mTitleBar.setRightBtnText("开始");
					mTitleBar.setRightBtnEnable(false);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removing a person also drops the avatar at the same index, which relies on the strip order
	 * matching the list. Adding in single-choice mode clears earlier picks first. Either way the
	 * tick and the whole strip are refreshed afterwards.
	 */
	private void selectPerson(PersonDetail personDetail) {
		// 如果已经选择
		if (mSelectedPersonDetails.contains(personDetail)) {
			int position = mSelectedPersonDetails.indexOf(personDetail);
			mSelectedPersonDetails.remove(position);
			add_person_layout.removeViewAt(position);
		} else {
			// 如果未选择，选择
			if (!isMult) {
				mSelectedPersonDetails.clear();
			}
			mSelectedPersonDetails.add(personDetail);
			LayoutInflater inflater = LayoutInflater.from(this);
			View convertView = inflater.inflate(R.layout.person_contacts_selected_item, null);
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			photo.setTag(personDetail);
			photo.setOnClickListener(onClickDeleteListener);
			String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
			ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);
			add_person_layout.addView(convertView);
			trackUmeng();
		}

		setChooseTickImageStatus();
		refreshBottomView(mSelectedPersonDetails);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("");
		mTitleBar.setRightBtnStatus(4);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			confirmAndFinish();
		}
	};
	
	private String isFromTitle;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void sendSelectResult() {
		Intent result = new Intent();
		result.putExtra("intent_selected_from", (Serializable) mSelectedPersonDetails);
		setResult(RESULT_OK, result);
	}

	/**
	 * Every ordinary exit, including back and the title-bar left button, passes through here and
	 * returns the current selection without the confirm flag.
	 */
	@Override
	public void finish() {
		sendSelectResult();
		super.finish();
	}

	/**
	 * Calls super.finish() directly so the overriding finish() does not replace this result and
	 * its confirm flag.
	 */
	private void confirmAndFinish() {
		Intent result = new Intent();
		result.putExtra("intent_selected_from", (Serializable) mSelectedPersonDetails);
		result.putExtra("intent_is_confirm_to_end", true);
		setResult(RESULT_OK, result);
		super.finish();
	}
	


	/**
	 * Logs an add-user event labelled by entry point; any other fromwhere value logs nothing.
	 */
	private void trackUmeng() {
		if ("department".equals(fromwhere)) {
			TrackUtil.traceEvent(this, "session_adduser", "我的部门");
		}else if("organization".equals(fromwhere)){
			TrackUtil.traceEvent(this, "session_adduser", "组织架构");
		}else if("existing_multisession".equals(fromwhere)){
			TrackUtil.traceEvent(this, "session_adduser", "已有会话");
		}
	}
}

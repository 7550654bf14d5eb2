/*
 * Inflates kd_titlebar into itself and offers setters for the left button, the centre title area
 * and the right button, plus a lazily built pop-up menu anchored to the more button. The drop-down
 * arrow and the more button start hidden and appear only when a caller makes them visible. The
 * menu's dismiss listener writes back into the more button, so the menu and the bar share that
 * button's icon.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;

/**
 * Custom action-bar view: a left button, a centred title with an optional drop-down arrow, a
 * "more" button that opens a pop-up menu, and a right button that shows text or an icon.
 */
public class TitleBar extends LinearLayout {

	private ImageButton btnLeft;
	private View llCenter;
	private TextView tvTitle;
	private ImageView ivDownList;
	private ImageButton btnPopUp;
	private Button btnRight;
	private PopUpWindow popUpWindow;

	public TitleBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.kd_titlebar, this, true);
		btnLeft = (ImageButton) findViewById(R.id.titlebar_btn_left);
		llCenter = findViewById(R.id.titlebar_ll_center);
		tvTitle = (TextView) findViewById(R.id.titlebar_tv_title);
		ivDownList = (ImageView) findViewById(R.id.titlebar_iv_downlist);
		btnPopUp = (ImageButton) findViewById(R.id.titlebar_btn_popup);
		btnRight = (Button) findViewById(R.id.btn_right);
		// Both start GONE. The caller opts in through setIconDownListStatus and setPopUpBtnStatus.
		ivDownList.setVisibility(View.GONE);
		btnPopUp.setVisibility(View.GONE);
	}

	public void setTopTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTopTitle(int resId) {
		tvTitle.setText(resId);
	}

	public void setLeftBtnIcon(int resId) {
		btnLeft.setImageResource(resId);
	}

	public void setRightBtnIcon(int resId) {
		// The text is cleared so no label is drawn over the icon background. setRightBtnText
		// undoes this by replacing the background with colour 0, which is fully transparent.
		btnRight.setText("");
		btnRight.setBackgroundResource(resId);
	}

	public void setRightBtnText(String text) {
		btnRight.setBackgroundColor(0);
		btnRight.setText(text);
	}

	public void setRightBtnStatus(int visibility) {
		btnRight.setVisibility(visibility);
	}

	public void setRightBtnEnable(boolean enable) {
		btnRight.setEnabled(enable);
	}

	public void setTopCenterStatus(int visibility) {
		// Only clickability follows the value: VISIBLE makes the centre area clickable, while
		// INVISIBLE or GONE does not. The area stays shown either way.
		llCenter.setClickable(visibility == View.VISIBLE);
	}

	public void setIconDownListStatus(int visibility) {
		ivDownList.setVisibility(visibility);
	}

	public void setPopUpBtnStatus(int visibility) {
		btnPopUp.setVisibility(visibility);
	}

	public void setPopUpBtnIcon(int resId) {
		btnPopUp.setImageResource(resId);
	}

	public View getPopUpBtn() {
		return btnPopUp;
	}

	public PopUpWindow getPopUpWindow() {
		// Built on first request and reused afterwards, so every caller shows the same menu with
		// the same two items.
		if (popUpWindow == null) {
			popUpWindow = new PopUpWindow(getContext());
		}
		return popUpWindow;
	}

	public void setTopLeftClickListener(View.OnClickListener l) {
		btnLeft.setOnClickListener(l);
	}

	public void setTopRightClickListener(View.OnClickListener l) {
		btnRight.setOnClickListener(l);
	}

	public void setTopPopClickListener(View.OnClickListener l) {
		btnPopUp.setOnClickListener(l);
	}

	/**
	 * Menu of the "more" button: start a chat or invite colleagues. Dismissing it puts the button
	 * back to its normal icon.
	 */
	public class PopUpWindow extends PopupWindow {

		PopUpWindow(final Context context) {
			super(context);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setBackgroundResource(R.color.c4_titlebar_bg);
			// "create": one person picked opens the chat with them, several make a new group
			addItem(content, "发起聊天", new Intent(context, PersonContactsSelectActivity.class).putExtra("grouplist", "create"));
			addItem(content, "邀请同事", new Intent(context, InvitesColleaguesActivity.class));
			setContentView(content);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Being focusable and outside-touchable, with a transparent background, lets the back
			// key or a tap outside the menu close it.
			setFocusable(true);
			setOutsideTouchable(true);
			setBackgroundDrawable(new ColorDrawable(0));
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Whatever icon a caller set on the more button before showing the menu,
					// closing the menu by any path restores the normal icon.
					setPopUpBtnIcon(R.drawable.common_btn_more_normal);
				}
			});
		}

		/**
		 * getContext and getResources here resolve to the enclosing TitleBar, since PopupWindow
		 * declares neither. Padding is 12dp vertically and 24dp horizontally: at density 2.0, pad
		 * is 24 pixels and each side gets 48.
		 */
		private void addItem(LinearLayout content, String text, final Intent target) {
			TextView item = new TextView(getContext());
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			item.setPadding(pad * 2, pad, pad * 2, pad);
			item.setTextColor(0xFFFFFFFF);
			item.setText(text);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing before starting the activity also runs the dismiss listener, so
					// the more button is reset before the next screen opens.
					dismiss();
					getContext().startActivity(target);
				}
			});
			content.addView(item);
		}

		public void showwindow(View anchor) {
			showAsDropDown(anchor);
		}
	}
}

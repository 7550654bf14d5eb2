package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dornemex.eas.eclite.model.XtMenu;

import java.util.List;

/**
 * Pop-up list of the sub-menu items of a public-account menu. Each button carries its XtMenu
 * in the tag and goes to the given click listener, like the main menu buttons.
 */
public class SubMenuWindow extends PopupWindow {

	public SubMenuWindow(Context context, View.OnClickListener listener, List<XtMenu> subMenus) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (XtMenu menu : subMenus) {
			Button button = new Button(context);
			button.setText(menu.getName());
			button.setTag(menu);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(listener);
			content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}

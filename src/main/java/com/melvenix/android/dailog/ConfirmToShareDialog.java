/*
 * Builds and shows a new confirm AlertDialog on each call to showConfirmShareDialog, using the
 * persons given to the constructor. initConfirmClickListener has to be called before showing,
 * because the listener is read while the dialog is built; a later change does not reach a dialog
 * already shown. The shown dialog is returned so the caller can dismiss it.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Asks to confirm a share: the title, the avatars of the receivers (five at most) and the text
 * naming them. "确定" goes to the confirm listener, "取消" only closes.
 */
public class ConfirmToShareDialog {

	private static final int MAX_AVATARS = 5;

	private final Context mContext;
	private final List<PersonDetail> mPersons;
	private DialogInterface.OnClickListener mConfirmListener;

	public ConfirmToShareDialog(Context context, List<PersonDetail> persons) {
		mContext = context;
		mPersons = persons;
	}

	public void initConfirmClickListener(DialogInterface.OnClickListener listener) {
		mConfirmListener = listener;
	}

	public AlertDialog showConfirmShareDialog(String title, String content) {
		float density = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setPadding(pad, pad, pad, pad);
		LinearLayout avatars = new LinearLayout(mContext);
		if (mPersons != null) {
			// Only the first five persons get an avatar: eight receivers show five, and a null
			// list shows none. The content text is still shown in full.
			for (int i = 0; i < mPersons.size() && i < MAX_AVATARS; i++) {
				ImageView iv = new ImageView(mContext);
				// 40 dp squares: at density 3 that is 120 px, with a right gap of pad/2 = 18 px.
				int size = (int) (40 * density);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.rightMargin = pad / 2;
				avatars.addView(iv, lp);
				// Requests the photo resized to 180, passing the default user picture as the
				// placeholder resource.
				ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(mPersons.get(i).photoUrl, 180), iv,
						R.drawable.common_img_userpic_normal);
			}
		}
		view.addView(avatars);
		TextView text = new TextView(mContext);
		text.setPadding(0, pad, 0, 0);
		text.setText(content);
		view.addView(text);
		// With a null confirm listener, "确定" still closes the dialog, as AlertDialog buttons
		// dismiss on their own.
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setView(view)
				.setPositiveButton("确定", mConfirmListener)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}
}

/*
 * Reuses the phone-number invite screen but first opens the system contact picker. It copies the
 * chosen contact's name and number into the inherited fields and sends source type "2".
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * 通讯录邀请：从系统通讯录选一个联系人，用短信发送邀请链接
 */
public class InvitesSystemNumberActivity extends InvitesPhoneNumberActivity {
	private static final int REQ_PICK_CONTACT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker opens only on a fresh start, so a recreated activity does not launch it a
		// second time.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(pick, REQ_PICK_CONTACT);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("通讯录邀请");
	}

	@Override
	protected String sourceType() {
		return "2";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request code or an empty result leaves the fields
		// untouched.
		if (requestCode != REQ_PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Cursor c = getContentResolver().query(data.getData(), new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					nameEdit.setText(c.getString(0));
					// Keeps only digits, so "(555) 010-2000" becomes "5550102000" and a leading +
					// is dropped; a null number gives an empty field.
					phoneEdit.setText(c.getString(1) == null ? "" : c.getString(1).replaceAll("[^0-9]", ""));
				}
			} finally {
				c.close();
			}
		}
	}
}

/*
 * Lists the people of a last-level org unit, passed as the "person" extra, with one row each, and
 * opens a person's profile on tap. The title comes from the "orgName" extra.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构的末级部门：列出部门人员（"person"），点击查看资料
 */
public class XTNavOrgLastFragmentActivity extends SwipeBackActivity {
	private List<PersonDetail> persons;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nav_org_last);
		persons = (List<PersonDetail>) getIntent().getSerializableExtra("person");
		// A missing extra becomes an empty list, so the loop and the click handler both work on an
		// empty list instead of null.
		if (persons == null) {
			persons = new ArrayList<PersonDetail>();
		}
		List<String> names = new ArrayList<String>();
		for (PersonDetail p : persons) {
			// A row is the name, two spaces, then the job title. names is built in the order of
			// persons, so a tapped position indexes persons directly.
			names.add(p.jobTitle == null ? p.name : p.name + "  " + p.jobTitle);
		}
		ListView list = (ListView) findViewById(R.id.nav_org_last_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityIntentTools.gotoPersonInfoActivity(XTNavOrgLastFragmentActivity.this, persons.get(position));
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getIntent().getStringExtra("orgName"));
		// The title bar's right button is hidden on this page.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}

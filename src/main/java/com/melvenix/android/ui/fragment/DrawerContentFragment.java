/*
 * Side menu of the main screen. Row 0 shows the current work circle name and does nothing when
 * tapped. Row 1 opens the colleague invite through execuOpenBuildingRing. Rows 2 to 5 show
 * ITEMS[1] to ITEMS[4] and open SETTINGS[position - 2]; for example, row 4 opens SETTINGS[2],
 * PushSettingActivity.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.client.R;

/**
 * 主界面侧滑菜单：当前工作圈、"邀请同事"、设置入口和企业公共号
 */
public class DrawerContentFragment extends Fragment {
	private static final String[] ITEMS = { "邀请同事", "设置", "通用设置", "推送设置", "企业公共号" };
	/**
	 * SETTINGS must stay in the same order as ITEMS[1..4], because a row's position picks its
	 * class by index.
	 */
	private static final Class<?>[] SETTINGS = { FeatureSettingFragment.class, CommonSettingFragment.class, PushSettingActivity.class,
			PublicSubscriptionActivity.class };
	private ListView list;

	public static DrawerContentFragment newInstance() {
		return new DrawerContentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawer_content, container, false);
		list = (ListView) view.findViewById(R.id.drawer_list);
		String cust = ShellContextParamsModule.getInstance().getCurCustName();
		list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1,
				new String[] { cust == null ? "" : cust, ITEMS[0], ITEMS[1], ITEMS[2], ITEMS[3], ITEMS[4] }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position == 1) {
					execuOpenBuildingRing(false);
				} else if (position > 1) {
					startActivity(new Intent(getActivity(), SETTINGS[position - 2]));
				}
			}
		});
		return view;
	}

	/**
	 * 打开邀请同事；fromInvite 为 true 表示由邀请链接进入
	 */
	public void execuOpenBuildingRing(boolean fromInvite) {
		// Without an attached activity there is no context to build the intent from, so the call
		// does nothing.
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), InvitesColleaguesActivity.class);
		// The FROMWHERE extra tells the invite screen which entry point opened it.
		intent.putExtra(InvitesColleaguesActivity.FROMWHERE, fromInvite ? "邀请链接" : "侧滑菜单");
		startActivity(intent);
	}
}

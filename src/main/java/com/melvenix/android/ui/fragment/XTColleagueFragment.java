/*
 * Shows the cached colleague list with one text row per person, and opens that person's profile on
 * tap. onCreateView binds an ArrayAdapter directly to names. Each time the page resumes, onResume
 * refills the paired lists persons and names from the cache, so row i on screen is persons.get(i).
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面"同事"页：本地人员缓存中的同事，点击查看资料
 */
public class XTColleagueFragment extends KDBaseFragment {
	/**
	 * onResume fills persons and names in the same loop, so the two lists keep the same length and
	 * order.
	 */
	private final List<PersonDetail> persons = new ArrayList<PersonDetail>();
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xt_colleague, container, false);
		ListView list = (ListView) view.findViewById(R.id.colleague_list);
		// The adapter reads names itself, so onResume can change the list in place and then only
		// needs notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActivityIntentTools.gotoPersonInfoActivity(getActivity(), persons.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		persons.clear();
		names.clear();
		List<PersonDetail> all = Cache.getAllPersonList("colleague");
		// A null cache result leaves both lists empty, and the list shows no rows.
		if (all != null) {
			for (PersonDetail p : all) {
				persons.add(p);
				// A row is the name, two spaces, then the department, e.g. name N with department
				// D gives "N  D"; with no department it is the name alone.
				names.add(p.department == null ? p.name : p.name + "  " + p.department);
			}
		}
		adapter.notifyDataSetChanged();
	}
}

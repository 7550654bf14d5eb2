/*
 * Lists the messages of one conversation that have a single type, image or file, and returns the
 * id of the tapped message. actionSearchImage and actionSearchFile differ only in the type they
 * pass to start. start packs the ids and the message to scroll to into the launch intent. onCreate
 * filters the cached messages of "groupId" by that type and opens the list at the scrolled-to
 * message. It also keeps a map from image address to row, which is read back through
 * getHolderFromMapper.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话内按类型查找：图片或文件消息列表，点击后以 ChatActivity.RESULT_EXTRA_MSGID 返回消息 id
 */
public class SearchConversationActivity extends SwipeBackActivity {
	private static final String EXTRA_MSG_TYPE = "msgType";
	/**
	 * Soft references let the garbage collector drop rows under memory pressure; a lookup then
	 * finds nothing and yields null.
	 */
	private final Map<String, SoftReference<XTMessageAdapter.XTViewHolder>> imgViewMapping =
			new HashMap<String, SoftReference<XTMessageAdapter.XTViewHolder>>();

	public static void actionSearchImage(int requestCode, Activity activity, String groupId, String publicId,
			String userId, String title, String scrolledId) {
		start(requestCode, activity, groupId, publicId, userId, title, scrolledId, SendMessageItem.TYPE_IMAGE);
	}

	public static void actionSearchFile(int requestCode, Activity activity, String groupId, String publicId,
			String userId, String title, String scrolledId) {
		start(requestCode, activity, groupId, publicId, userId, title, scrolledId, SendMessageItem.TYPE_SHARE_FILE);
	}

	/**
	 * Opens the screen for a result. The caller gets the chosen message id back in
	 * onActivityResult under the given requestCode.
	 */
	private static void start(int requestCode, Activity activity, String groupId, String publicId, String userId,
			String title, String scrolledId, int msgType) {
		Intent intent = new Intent(activity, SearchConversationActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("publicId", publicId);
		intent.putExtra("userId", userId);
		intent.putExtra("title", title);
		intent.putExtra("scrolledId", scrolledId);
		intent.putExtra(EXTRA_MSG_TYPE, msgType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_conversation);
		Intent in = getIntent();
		// If no type was passed, the screen falls back to image messages, and the title bar makes
		// the same choice.
		int msgType = in.getIntExtra(EXTRA_MSG_TYPE, SendMessageItem.TYPE_IMAGE);
		List<RecMessageItem> found = new ArrayList<RecMessageItem>();
		List<RecMessageItem> all = Cache.queryAllMsg(in.getStringExtra("groupId"));
		int scrollTo = 0;
		if (all != null) {
			for (RecMessageItem item : all) {
				if (item.msgType == msgType) {
					// scrollTo records the index the match is about to take. For example, with
					// matching messages A, B and C and scrolledId equal to B's id, found.size() is
					// 1 when B is met, so the list opens at B. Without a match it opens at the
					// top.
					if (item.msgId != null && item.msgId.equals(in.getStringExtra("scrolledId"))) {
						scrollTo = found.size();
					}
					found.add(item);
				}
			}
		}
		XTMessageAdapter adapter = new XTMessageAdapter(this, in.getStringExtra("publicId"), in.getStringExtra("groupId"),
				in.getStringExtra("userId"), new XTMessageAdapter.OnContentClickListener() {
					@Override
					public void onContentClick(RecMessageItem item) {
						Intent data = new Intent();
						data.putExtra(ChatActivity.RESULT_EXTRA_MSGID, item.msgId);
						setResult(RESULT_OK, data);
						finish();
					}
				});
		ListView list = (ListView) findViewById(R.id.search_conversation_list);
		list.setAdapter(adapter);
		adapter.reload(found);
		list.setSelection(scrollTo);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getIntent().getIntExtra(EXTRA_MSG_TYPE, SendMessageItem.TYPE_IMAGE) == SendMessageItem.TYPE_IMAGE
				? "图片" : "文件");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 图片行按地址登记，图片加载回调据此找到行
	 */
	public void putViewHolderIntoMapper(XTMessageAdapter.XTViewHolder viewHolder, String url) {
		// Registering the same address again replaces the earlier row, so only the latest row per
		// address can be found.
		imgViewMapping.put(url, new SoftReference<XTMessageAdapter.XTViewHolder>(viewHolder));
	}

	/**
	 * 地址对应的行仍可达且图片视图仍标记着该地址时返回它，否则返回 null
	 */
	public XTMessageAdapter.XTViewHolder getHolderFromMapper(String url) {
		SoftReference<XTMessageAdapter.XTViewHolder> ref = imgViewMapping.get(url);
		XTMessageAdapter.XTViewHolder holder = ref == null ? null : ref.get();
		// Rows are recycled, so a row whose image view now carries another address in its tag
		// counts as stale and is not returned.
		if (holder != null && holder.contentImage != null && url.equals(holder.contentImage.getTag())) {
			return holder;
		}
		return null;
	}
}

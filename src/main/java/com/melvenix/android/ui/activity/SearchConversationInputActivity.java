/*
 * Searches the cached messages of one conversation as the user types and returns the id of the
 * tapped result. Text messages match on their content, and file messages match when any attachment
 * name contains the key. The messages are loaded once in onCreate, and every text change reruns
 * search over that list. The trimmed key is stored in keyWord and can be read back through
 * getKeyWord.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话内按关键字查找文字消息和文件名，点击后以 ChatActivity.RESULT_EXTRA_MSGID 返回消息 id
 */
public class SearchConversationInputActivity extends SwipeBackActivity {
	private String keyWord = "";
	private List<RecMessageItem> all;
	private XTMessageAdapter adapter;

	public static void actionSearch(int requestCode, Activity activity, String groupId, String publicId, String userId,
			String title) {
		Intent intent = new Intent(activity, SearchConversationInputActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("publicId", publicId);
		intent.putExtra("userId", userId);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, requestCode);
	}

	public String getKeyWord() {
		return keyWord;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_conversation_input);
		Intent in = getIntent();
		// This is loaded once; messages that arrive while the screen is open are not searched.
		all = Cache.queryAllMsg(in.getStringExtra("groupId"));
		adapter = new XTMessageAdapter(this, in.getStringExtra("publicId"), in.getStringExtra("groupId"),
				in.getStringExtra("userId"), new XTMessageAdapter.OnContentClickListener() {
					@Override
					public void onContentClick(RecMessageItem item) {
						Intent data = new Intent();
						data.putExtra(ChatActivity.RESULT_EXTRA_MSGID, item.msgId);
						setResult(RESULT_OK, data);
						finish();
					}
				});
		((ListView) findViewById(R.id.search_result_list)).setAdapter(adapter);
		EditText input = (EditText) findViewById(R.id.search_input);
		input.setHint("搜索聊天记录");
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Trimming means a key of only spaces acts like an empty key and empties the
				// result list.
				search(s.toString().trim());
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("搜索");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 文字消息按内容、文件消息按文件名匹配，不区分大小写
	 */
	void search(String key) {
		// keyWord is updated before filtering, even when the key is empty.
		keyWord = key;
		List<RecMessageItem> found = new ArrayList<RecMessageItem>();
		// Both sides are lowercased with the default locale, so "Re" matches "Report" and "PRE".
		String k = key.toLowerCase();
		// An empty key, or a conversation with no cached messages, gives an empty result, and the
		// list is cleared.
		if (k.length() > 0 && all != null) {
			for (RecMessageItem item : all) {
				if (item.msgType == SendMessageItem.TYPE_TEXT && item.content != null
						&& item.content.toLowerCase().contains(k)) {
					found.add(item);
				} else if (item.msgType == SendMessageItem.TYPE_SHARE_FILE && item.param != null) {
					for (MessageAttach a : item.param) {
						if (a.name != null && a.name.toLowerCase().contains(k)) {
							found.add(item);
							// The break adds a file message once, even when several of its
							// attachments match.
							break;
						}
					}
				}
			}
		}
		adapter.reload(found);
	}
}

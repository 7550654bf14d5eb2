/*
 * Built-in browser that loads the URL passed under webviewUrl, with JavaScript and DOM storage
 * enabled. The title bar shows the passed title; when none is passed, it shows the page's own
 * title once a page finishes loading. Back steps through the page history before leaving the
 * screen, and the WebView is destroyed together with the activity.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 内置浏览器：打开新闻、公共号菜单和轻应用的网页
 */
public class NewsWebViewActivity extends SwipeBackActivity {
	public static final String EXTRA_URL = "webviewUrl";
	public static final String EXTRA_TITLE = "titleName";
	public static final String EXTRA_BACKNAME = "backName";
	public static final String EXTRA_APPID = "appId";
	public static final String EXTRA_GROUPID = "groupId";
	public static final String EXTRA_MSGID = "msgId";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news_webview);
		webView = (WebView) findViewById(R.id.news_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = getIntent().getStringExtra(EXTRA_TITLE);
				// A caller-supplied title always wins; the page title is used only when the extra
				// is blank and the page reports a non-blank title.
				if (StringUtils.isBlank(title) && !StringUtils.isBlank(view.getTitle())) {
					mTitleBar.setTopTitle(view.getTitle());
				}
			}
		});
		String url = getIntent().getStringExtra(EXTRA_URL);
		// A blank or missing URL leaves the WebView empty.
		if (!StringUtils.isBlank(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		mTitleBar.setTopTitle(StringUtils.emptyIfNull(title));
		mTitleBar.setRightBtnStatus(android.view.View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates inside the WebView only while it has history; on the first page it falls
		// through and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Destroys the WebView before the activity's own teardown so its resources are
			// released with the screen.
			webView.destroy();
		}
		super.onDestroy();
	}
}

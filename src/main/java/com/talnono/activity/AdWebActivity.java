/*
 * Shows a web page whose address comes in the "url" intent extra, with toolbar buttons for
 * refresh, forward and back. init reads the extras, builds the WebView through initView, and then
 * loads the page only when the url is non-empty. The "title" extra sets the header: any value
 * other than null or the literal "title" is shown fixed. Otherwise onReceivedTitle copies the
 * page's own title in. onDestroy stops and destroys the WebView.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talnono.main.R;

/**
 * 网页浏览Activity：显示"url"传入的网页，底部有刷新、前进、后退按钮
 */
public class AdWebActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private String title;

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_ad_web_layout);
		setRightButtonVisibility(false);
		onLeftButtonClick(null);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// 调用方传 "title" 表示用网页自己的标题
		if (title != null && !title.equals("title")) {
			setTitleTextNoShadow(title);
		}

		initView();
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.webview_ad);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Shows the bar while loading and hides it at 100, e.g. 40 shows it at 40%, 100
				// hides it.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (title == null || title.equals("title")) {
					setTitleTextNoShadow(pageTitle);
				}
			}
		});
	}

	/**
	 * Handler for the toolbar buttons; forward and back do nothing when the history has no entry
	 * that way.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ad_refresh:
			webView.reload();
			break;
		case R.id.btn_ad_front:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.btn_ad_back:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// webView is null only if init never reached initView.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}

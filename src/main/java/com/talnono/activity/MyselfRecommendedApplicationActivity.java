/*
 * Lists recommended apps and opens each one's download link, read from a string resource, in
 * whatever app handles ACTION_VIEW for it. Two clickable views map to the two links.
 */
package com.talnono.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talnono.main.R;

/***
 * 推荐应用
 *
 */
public class MyselfRecommendedApplicationActivity extends BaseActivity {

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_my_recommended_application_layout);
        setRightButtonVisibility(false);
        setTitleTextNoShadow("推荐应用");
        onLeftButtonClick(null);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_download:// 第一个应用下载
                openUrl(getString(R.string.zpb_url));
                break;
            case R.id.download:// 第二个应用下载
                openUrl(getString(R.string.newhouse_url));
                break;
            default:
                break;
        }
    }

    /**
     * 用浏览器打开下载链接
     */
    private void openUrl(String url) {
        // The link is parsed from the resource text as is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            simpleShowToast("没有可以打开链接的浏览器");
        }
    }

}

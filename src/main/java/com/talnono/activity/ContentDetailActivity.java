/*
 * Shows a text passed by the caller under a header title: init sets the layout and header buttons,
 * finds the text view, then fills title and body from the "title" and "content" intent extras.
 */
package com.talnono.activity;

import android.content.Context;
import android.widget.TextView;

import com.talnono.main.R;

/**
 * 内容详情Activity
 */
public class ContentDetailActivity extends BaseActivity {

    private TextView txt_content; // 内容详情
    private String content; // 传输过来的内容详情
    private String title;  // 传输过来的标题

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_contentdetail_layout);

        // 设置头部
        setRightButtonVisibility(false);
        onLeftButtonClick(null);

        initView();
        initData();
    }

    /**
     * Both extras are expected; getString yields null for a missing key.
     */
    private void initData() {
        // 设置头部
        title=getIntent().getExtras().getString("title");
        setTitleTextNoShadow(title);

        content=getIntent().getExtras().getString("content");

        // 显示文字内容
        txt_content.setText(content);
    }

    private void initView() {
        txt_content=(TextView)findViewById(R.id.txt_contentdetail);
    }
}

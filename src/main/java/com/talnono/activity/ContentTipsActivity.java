/*
 * Shows one of two text screens chosen by the "contenttips" intent extra: an about-us page built
 * from a constant HTML string, or filing rules taken from the "filingRules" extra. Both are
 * rendered through Html.fromHtml, so the text may carry markup such as links.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.talnono.main.R;

/**
 * 关于我们及报备须知Activity
 */
public class ContentTipsActivity extends BaseActivity {

    /**
     * Values callers pass in the "contenttips" extra.
     */
    public static final int TYPE_ABOUTUS=10001;  // 关于我们
    public static final int TYPE_RULESREPORT=10002; // 报备须知

    TextView contentTextView;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_contenttips_layout);
        //设置头部
        setRightButtonVisibility(false);
        onLeftButtonClick(null);

        contentTextView = (TextView)findViewById(R.id.contentText);

        initData();
    }

    @SuppressLint("NewApi")
    private void initData() {
        // A missing extra falls back to TYPE_ABOUTUS; any other value matches no case and leaves
        // title and text unset.
        int type=getIntent().getIntExtra("contenttips", TYPE_ABOUTUS);
        String content;
        switch(type){
            case TYPE_ABOUTUS:   // 关于我们

                setTitleTextNoShadow("关于我们");  // 设置头部

                content="\t\t\t广西房地产信息网(<a href=\"http://www.house-info.example/\">http://www.house-info.example</a>)是示例信息服务商运营的广西第一家房地产专业门户网站，知名度高、权威性强。成立于1998年，经过11年的经营，成立了桂林、北海、玉林、钦州等分站，已成为广西区内房地产的第一门户网站。在多年的网站推广运营中，积累丰富经验，并使广西房地产信息网这一行业网站在业界、广大购房者树立起区域品牌形象，形成集权威性、及时性为一体的专业网站。";
                contentTextView.setText(Html.fromHtml(content));
                break;
            case TYPE_RULESREPORT: // 报备须知

                setTitleTextNoShadow("报备规则");  // 设置头部

                content=getIntent().getExtras().getString("filingRules", "待定"); // 未传入时显示“待定”
                contentTextView.setText(Html.fromHtml(content));
                break;
        }

    }
}

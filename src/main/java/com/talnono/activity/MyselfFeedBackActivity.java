/*
 * Sends user feedback with an optional contact phone. submit rejects empty content and a non-empty
 * phone that fails AppInfo.isCorrectPhone. It then shows a progress dialog and calls
 * loadSuggestion on a plain thread. The thread passes the ResultCode as SUBMIT_OVER through
 * sendMessage to onHandleMessage. On success that method toasts the server message and finishes; a
 * negative ret shows the network-slow text, and any other failure shows the server message.
 */
package com.talnono.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talnono.bll.MoreBll;
import com.talnono.main.R;
import com.talnono.model.ResultCode;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

/***
 * 意见反馈
 *
 */
public class MyselfFeedBackActivity extends BaseActivity {

    /**
     * Message code that carries the submit result from the worker thread to onHandleMessage.
     */
    private static final int SUBMIT_OVER = 4001;

    private EditText edt_feedback;
    private EditText edt_phone;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_my_feedback_layout);
        setRightButtonVisibility(false);
        setTitleTextNoShadow("意见反馈");
        onLeftButtonClick(null);
        initView();
    }

    /***
     * 初始化布局
     */
    private void initView() {
        edt_feedback = (EditText) findViewById(R.id.edt_feedback);
        edt_phone = (EditText) findViewById(R.id.feedback_phone);
        // 已登录时带出自己的手机号
        edt_phone.setText(app.user.getTelephone());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:// 提交
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交反馈，内容为空时不提交
     */
    private void submit() {
        final String content = edt_feedback.getText().toString().trim();
        final String phone = edt_phone.getText().toString().trim();
        if (content.length() == 0) {
            simpleShowToast("请输入您的意见或建议");
            return;
        }
        // An empty phone is allowed; only a filled-in one must pass the format check.
        if (phone.length() > 0 && !AppInfo.isCorrectPhone(phone)) {
            simpleShowToast("请输入正确的手机号码");
            return;
        }
        AppInfo.hideSoftKeyboard(edt_feedback);
        showProgressDialog("正在提交...");
        new Thread() {
            public void run() {
                // The app name is sent along with the content and phone.
                ResultCode r = new MoreBll(getContext()).loadSuggestion(getString(R.string.app_name), content, phone);
                sendMessage(SUBMIT_OVER, r);
            }
        }.start();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // The dialog is hidden for any message, before the what check.
        hideProgressDialog();
        // isFinishing keeps a late result from toasting or calling finish on a screen that is
        // already closing.
        if (msg.what == SUBMIT_OVER && !isFinishing()) {
            ResultCode r = (ResultCode) msg.obj;
            if (r.getRet() == Constants.RET.SUCCESS) {
                // 提交成功，提示后关闭
                simpleShowToast(r.getMsg());
                finish();
            } else if (r.getRet() < 0) {
                simpleShowToast(getString(R.string.commom_data_net_slow));
            } else {
                simpleShowToast(r.getMsg());
            }
        }
    }

}

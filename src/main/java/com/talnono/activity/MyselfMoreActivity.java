/*
 * Builds the "more" screen: it shows the installed version and routes taps on its rows to
 * feedback, about, recommended apps, a customer-service call, logout or an update check. The
 * update check runs MoreBll.getVersion on a new thread. That thread sends one of three message
 * codes, and onHandleMessage turns the code into a toast or a confirmation dialog on the UI
 * thread. The note field carries the release text from the worker to showConfirmDialog, so it is
 * written before HAVE_NEW_VERSION is sent.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnono.bll.MoreBll;
import com.talnono.log.Log;
import com.talnono.main.R;
import com.talnono.util.AppInfo;

/***
 * 更多
 *
 */
public class MyselfMoreActivity extends BaseActivity {

    /**
     * Version label, filled once in initView with the same app.appVersion that the update check
     * compares against.
     */
    private TextView tv_oldVersion;

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void init() {
        setContentView(R.layout.m_my_more_layout);
        setRightButtonVisibility(false);
        setTitleTextNoShadow("更多");
        onLeftButtonClick(null);
        initView();
    }

    /***
     * 初始化布局
     */
    private void initView() {
        tv_oldVersion = (TextView) findViewById(R.id.txt_more_version);
        tv_oldVersion.setText(app.appVersion);
    }


    /**
     * Dispatches on the tapped view's id, reusing one Intent for the screens it opens; unknown ids
     * do nothing.
     */
    public void onClick(View view) {
        Intent jumpIntent = new Intent();
        switch (view.getId()) {
            case R.id.layout_feedback:// 意见反馈
                jumpIntent.setClass(this, MyselfFeedBackActivity.class);
                startActivity(jumpIntent);
                break;
            case R.id.layout_check_for_updates:// 检查更新
                checkNewVersion();
                break;
            case R.id.layout_about_us:// 关于我们
                jumpIntent.setClass(this, ContentTipsActivity.class);
                // The "contenttips" extra tells ContentTipsActivity to show its TYPE_ABOUTUS
                // content.
                jumpIntent.putExtra("contenttips", ContentTipsActivity.TYPE_ABOUTUS);
                startActivity(jumpIntent);
                break;
            case R.id.layout_recommended_application:// 推荐应用
                jumpIntent.setClass(this, MyselfRecommendedApplicationActivity.class);
                startActivity(jumpIntent);
                break;
            case R.id.layout_contact_customer_service:// 联系客服
                makePhoneCall("90000", "", "现在就拨打示例客服热线0000-90000！", "0");
                break;
            case R.id.layout_submit:// 退出登录
                // onLeft performs the logout and onRight does nothing, so the other button only
                // closes the dialog.
                showNoticeDialog(NOTICE_WARN, "提示", "是否退出登录？", "退出", "取消", new OnDialogButtonClickListener() {
                    @Override
                    public void onRight() {
                    }

                    @Override
                    public void onLeft() {
                        simpleShowToast("退出登录");
                        app.logout();
                        Intent intent = new Intent(getContext(), TabActivity.class);
                        intent.putExtra("index", 0);
                        // CLEAR_TOP finishes any activities above an existing TabActivity,
                        // including this screen, so Back does not return to the logged-in pages.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    // ------------------------------------------用于检查新版本-----------------------------------------------------

    public static final int HAVE_NEW_VERSION = 3001;// 检测到有新版本信息

    /**
     * These values are the msg.what codes that the runnable sends and onHandleMessage matches.
     */
    public static final int NO_NEW_VERSION = 3002;// 没有检测到新版本信息
    public static final int CHECK_FAILED = 3003;// 检查更新失败



    /**
     * Release text taken from saversion[1] on the worker thread, then rendered with Html.fromHtml
     * in showConfirmDialog.
     */
    private String note;

    /**
     * 检查新版本
     */
    private void checkNewVersion() {
        // Every path through checkNewVersionRunnable ends in a sendMessage call, and
        // onHandleMessage hides this dialog for any message it gets.
        showProgressDialog("正在检查更新，请稍后...");
        // A new thread per tap keeps the version request off the UI thread.
        new Thread(checkNewVersionRunnable).start();
    }

    /***
     * 检查版本更新任务
     */
    private Runnable checkNewVersionRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                MoreBll mb = new MoreBll(getContext());
                // Index 0 is read as the latest version and index 1 as its note; a null array
                // throws here and lands in the catch.
                String[] saversion = mb.getVersion();
                String latestVersion = saversion[0];
                Log.d("新版本号", latestVersion);
                String nowVersion = app.appVersion;
                Log.d("旧版本号", nowVersion);
                // Parts are compared as numbers, so "1.10" is newer than "1.9". Any value greater
                // than the installed version counts as new.
                if (AppInfo.compareVersion(nowVersion, latestVersion) < 0) {
                    Log.d("版本号", "需要更新");
                    note = saversion[1];
                    sendMessage(HAVE_NEW_VERSION);
                } else {
                    sendMessage(NO_NEW_VERSION);
                }
            } catch (Exception ex) {
                // Any failure, network or parsing (getVersion returns null), is reported as a
                // failed check, not as "already the latest version".
                sendMessage(CHECK_FAILED);
            }
        }
    };

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Hides the progress dialog before the isFinishing check, so it is dismissed even when the
        // result is then ignored.
        hideProgressDialog();
        if (!this.isFinishing()) {
            switch (msg.what) {
                case HAVE_NEW_VERSION:
                    showConfirmDialog();
                    break;
                case NO_NEW_VERSION:
                    simpleShowToast("您当前使用的已经是最新版本");
                    break;
                case CHECK_FAILED:
                    simpleShowToast(getString(R.string.commom_data_net_slow));
                    break;
                default:
                    break;
            }
        }
    }

    private void showConfirmDialog() {
        // Looks for the update service by class name; while it runs, only a toast is shown instead
        // of offering a second download.
        if (AppInfo.isServiceRunning(getContext(), "com.talnono.service.UpdateVersionService")) {
            simpleShowToast("更新程序正在下载，请稍后");
        } else {
            // "确定" is the right button, so onRight starts the download and onLeft just closes the
            // dialog.
            showNoticeDialog(NOTICE_WARN, getString(R.string.update_app_title), getString(R.string.update_app_checkmessage) + "\n" + Html.fromHtml(note), "取消", "确定", new OnDialogButtonClickListener() {
                @Override
                public void onRight() {
                    // Checked again because the service may have started while the dialog was
                    // open.
                    if (!AppInfo.isServiceRunning(getContext(), "com.talnono.service.UpdateVersionService")) {
                        getContext().startService(app.updateIntent);
                    }
                }

                @Override
                public void onLeft() {
                }

            });
        }
    }

}

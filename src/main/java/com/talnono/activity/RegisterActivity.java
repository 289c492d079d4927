/*
 * Registration form taking a phone number, a password typed twice, an SMS code and agreement
 * consent. A code request and the final registration share RegisterRunnable, and isGettingVerify,
 * set just before execution, picks which LoginModelBll call it makes. The worker stores the server
 * reply in rescode and sends ActionResult.SUCCESS or FAILED with arg1 1 for the code request or 2
 * for registration. onHandleMessage reads rescode's message on the UI thread. After a code is
 * sent, GetVerifyCountDown locks the code button for 60 seconds, and isCountDown stops the phone
 * text watcher from unlocking it early.
 */
package com.talnono.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.bll.LoginModelBll;
import com.talnono.main.R;
import com.talnono.model.ResultCode;
import com.talnono.util.ActionResult;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private EditText edt_username, // 用户名
            edt_company, // 企业名称
            edt_pwd1, // 密码
            edt_pwd2, // 确认密码
            edt_phone, // 手机号
            edt_code;// 验证码

    private Button btn_getcode;// 获取验证码按钮

    private ImageView btn_check;// 判断是否同意条约的按钮

    private TextView txt_agreeMent;// 同意条约

    /**
     * Starts false, so the user must tap img_agreement once before uploadUserInfo will submit.
     */
    private boolean isAgreement;

    /**
     * Captured by uploadUserInfo and the focus listeners; RegisterRunnable reads phone, code and
     * both passwords from these fields on its worker thread.
     */
    private String pwd1, pwd2, phone, code;// 注册用户密码、确认密码、注册用户手机号、验证码

    /**
     * True from setVerifyCountDown until the countdown loop ends; the phone text watcher reads it
     * so that retyping the number cannot re-enable the button mid-countdown.
     */
    private boolean isCountDown = false;// 是否倒数

    /**
     * Set true before a code request and false before registration; RegisterRunnable branches on
     * it and clears it after a code request.
     */
    public boolean isGettingVerify = false;// 是否获取验证码

    /**
     * Replaced on the worker thread with each server reply, then read in onHandleMessage for the
     * toast text.
     */
    private ResultCode rescode = new ResultCode();

    /**
     * A new cached pool and runnable are created for each request, in both onClick and
     * uploadUserInfo.
     */
    private ExecutorService mExecutorService;
    private RegisterRunnable mRegisterRunnable;

    @Override
    protected Context getContext() {
        return this;
    }


    @Override
    protected void init() {
        setContentView(R.layout.m_register_layout);
        setRightButtonVisibility(false);
        setTitleTextNoShadow("注册");
        onLeftButtonClick(null);
        initView();
    }

    /***
     * 初始化布局
     */
    private void initView() {
        edt_username = (EditText) findViewById(R.id.edt_regist_username);
        edt_company = (EditText) findViewById(R.id.edt_regist_company);
        edt_pwd1 = (EditText) findViewById(R.id.edt_regist_pwd1);
        edt_pwd2 = (EditText) findViewById(R.id.edt_regist_pwd2);
        edt_phone = (EditText) findViewById(R.id.edt_regist_phone);
        edt_code = (EditText) findViewById(R.id.edt_regist_code);
        btn_getcode = (Button) findViewById(R.id.btn_regist_getcode);
        btn_check = (ImageView) findViewById(R.id.img_agreement);
        txt_agreeMent = (TextView) findViewById(R.id.txt_agreement);
        // Underlines the agreement text so it reads as a link.
        txt_agreeMent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The code field stays disabled until the phone field holds exactly 11 characters.
        edt_code.setEnabled(false);
        initListener();
    }


    /***
     * 初始化监听
     */
    private void initListener() {
        // -------------------------根据输入手机号码位数判断改变是否获取验证码按钮-----------------------------
        edt_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here, for example typing the 11th digit enables the
                // code field and, if no countdown runs, the button; deleting one digit disables
                // both. The number's format is checked later with isCorrectPhone.
                if (s.length() == 11) {
                    edt_code.setEnabled(true);
                    if (!isCountDown) {
                        btn_getcode.setEnabled(true);
                        btn_getcode.setBackgroundColor(getResources().getColor(R.color.comm_fz1));
                    } else {
                        btn_getcode.setEnabled(false);
                        btn_getcode.setBackgroundColor(getResources().getColor(R.color.comm_bor));
                    }
                } else {
                    edt_code.setEnabled(false);
                    btn_getcode.setEnabled(false);
                    btn_getcode.setBackgroundColor(getResources().getColor(R.color.comm_bor));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //---------------------------两次密码不一致，清空内容-----------------------------------------
        edt_pwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compared when the confirm field loses focus, after trimming. For example "abc"
                // against "abd" toasts and clears both fields, while two empty fields count as
                // equal and pass.
                if (!hasFocus) {
                    pwd1 = edt_pwd1.getText().toString().trim();
                    pwd2 = edt_pwd2.getText().toString().trim();
                    if (!pwd1.equals(pwd2)) {
                        toastCenterShortshow("您输入的两次密码不一致，请更正密码！");
                        edt_pwd1.setText("");
                        edt_pwd2.setText("");
                    }
                }
            }
        });
        //--------------------------验证手机号的正确性-----------------------------------------------
        edt_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only warns; a bad number is still blocked later by onClick and uploadUserInfo.
                if (!hasFocus) {
                    phone = edt_phone.getText().toString().trim();
                    if (!AppInfo.isCorrectPhone(phone)) {
                        simpleShowToast("请输入正确的手机号码");
                    }
                }
            }
        });
        //--------------------------设置验证码输入框编辑监听-------------------------------------------
        edt_code.setOnEditorActionListener(this);
    }

    /***
     * 点击监听
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_regist_getcode:// 获取验证码按钮
                // The code is requested only for a number that passes isCorrectPhone, a stricter
                // test than the 11-character length check.
                if (AppInfo.isCorrectPhone(edt_phone.getText().toString().trim())) {
                    showProgressDialog("正在加载，请耐心等待...");
                    // 标志须在任务启动前设置，任务据此决定获取验证码还是注册
                    isGettingVerify = true;
                    mExecutorService = Executors.newCachedThreadPool();
                    mRegisterRunnable = new RegisterRunnable();
                    mExecutorService.execute(mRegisterRunnable);
                } else {
                    toastCenterShortshow("请输入正确的手机号码");
                }
                break;
            case R.id.layout_submit:// 完成注册按钮
                uploadUserInfo(view);
                break;
            case R.id.layout_main:// 主布局
                // Tapping the background hides the soft keyboard.
                AppInfo.hideSoftKeyboard(view);
                break;
            case R.id.img_agreement:// 是否同意条约
                // Flips isAgreement and swaps the tick image so the two always match.
                if (isAgreement) {
                    this.isAgreement = false;
                    btn_check.setImageDrawable(getResources().getDrawable(R.drawable.no_tick));
                } else {
                    this.isAgreement = true;
                    btn_check.setImageDrawable(getResources().getDrawable(R.drawable.check));
                }
                break;
            case R.id.layout_txtagreement:// 同意条约
                Intent intent = new Intent(getContext(), AdWebActivity.class);
                // Opens the agreement page at a fixed address in AdWebActivity.
                intent.putExtra("url", "http://m.app.example/fxs/Agreement.aspx");
                intent.putExtra("title", "title");
                intent.putExtra("target", "_blank");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /***
     * 发布用户信息
     *
     * @param v
     */
    private void uploadUserInfo(View v) {
        // Checks run in order: phone format, non-empty password, matching passwords, non-empty
        // code, agreement. The first failure shows a toast and stops; a password mismatch also
        // clears both password fields.
        AppInfo.hideSoftKeyboard(v);
        phone = edt_phone.getText().toString().trim();
        pwd1 = edt_pwd1.getText().toString().trim();
        pwd2 = edt_pwd2.getText().toString().trim();
        code = edt_code.getText().toString().trim();
        if (!AppInfo.isCorrectPhone(phone)) {
            toastCenterShortshow("请输入正确的手机号码");
        } else {
            if (pwd1.length() == 0) {
                toastCenterShortshow("密码不能为空");
            } else {
                if (!pwd1.equals(pwd2)) {
                    toastCenterShortshow("您输入的两次密码不一致，请更正密码！");
                    edt_pwd1.setText("");
                    edt_pwd2.setText("");
                } else {
                    if (code.length() == 0) {
                        toastCenterShortshow("验证码不能为空");
                    } else {
                        if (!isAgreement) {
                            toastCenterShortshow("请勾选注册协议");
                        } else {
                            showProgressDialog("正在加载，请耐心等待...");
                            // False selects the registration branch of RegisterRunnable, which
                            // sends the phone, code and pwd1/pwd2 captured above.
                            isGettingVerify = false;
                            mExecutorService = Executors.newCachedThreadPool();
                            mRegisterRunnable = new RegisterRunnable();
                            mExecutorService.execute(mRegisterRunnable);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Every result message ends the progress dialog shown when the request started.
        hideProgressDialog();
        switch (msg.what) {
            case ActionResult.SUCCESS:// 服务器访问成功
                // arg1 tells the code request (1) apart from registration (2).
                switch (msg.arg1) {
                    case 1:// 获取验证码
                        setVerifyCountDown();
                        break;
                    case 2:// 注册账号
                        // On success, shows the server's message and returns to TabActivity with
                        // index 0, clearing the activities above it.
                        simpleShowToast(rescode.getMsg());
                        Intent intent = new Intent(getContext(), TabActivity.class);
                        intent.putExtra("index", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
            case ActionResult.FAILED:// 服务器访问失败
                switch (msg.arg1) {
                    case 1:// 获取验证码
                        // Both failure kinds show the server's own message from rescode.
                        simpleShowToast(rescode.getMsg());
                        break;
                    case 2:// 注册
                        simpleShowToast(rescode.getMsg());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /***
     * 获取验证码
     */
    private void setVerifyCountDown() {
        simpleShowToast(rescode.getMsg());
        // THREAD_POOL_EXECUTOR lets the minute-long countdown run alongside other AsyncTasks
        // instead of waiting in the default serial queue. onPreExecute runs during this call, so
        // the button is locked at once.
        new GetVerifyCountDown().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        isCountDown = true;
    }


    /***
     * 验证码按钮倒数
     *
     */
    class GetVerifyCountDown extends AsyncTask<String, String, Integer> {

        /**
         * Seconds left; the button shows this number.
         */
        int count = 60;// 倒数60秒

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_getcode.setEnabled(false);
            btn_getcode.setBackgroundColor(getResources().getColor(R.color.comm_bor));
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            btn_getcode.setText(values[0]);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Publishes 60, 59, down to 1, with one second of sleep after each, so the countdown
            // takes about 60 seconds. An interrupted sleep skips the decrement, and the same
            // number is shown again.
            while (count > 0) {
                try {
                    publishProgress(count + "");
                    Thread.sleep(1000);
                    count--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared on the background thread, before onPostExecute re-enables the button.
            isCountDown = false;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the loop; it restores the button to its enabled colour
            // and clears isGettingVerify.
            btn_getcode.setText("再次获取验证码");
            btn_getcode.setEnabled(true);
            btn_getcode.setBackgroundColor(getResources().getColor(R.color.comm_fz1));
            isGettingVerify = false;
            edt_phone.setEnabled(true);
        }
    }

    /**
     * 监听键盘发送事件
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing Send on the code field's keyboard submits the form just like the submit button.
        // Returning true consumes every editor action on the views this listens to, not only Send.
        switch (v.getId()) {
            case R.id.edt_regist_code:
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    uploadUserInfo(v);
                }
                break;
            default:
                break;
        }
        return true;
    }


    // -----------------------------------------------获取验证码注册线程----------------------------------------

    /***
     * 获取验证码注册线程
     *
     */
    private class RegisterRunnable implements Runnable {

        @Override
        public void run() {
            if (isGettingVerify) {
                // Reads the phone field's current text directly, not the phone member, which only
                // uploadUserInfo and the focus listener set.
                rescode = new LoginModelBll(getContext()).getVerifyCode(edt_phone.getText().toString().trim());
                isGettingVerify = false;
                // A ret of 0 means success; msg.what SUCCESS is success and FAILED failure, and arg1 1 is
                // the code request and 2 is registration.
                if (rescode.getRet() == Constants.RET.SUCCESS) {
                    sendMessage(ActionResult.SUCCESS, 1);
                } else {
                    sendMessage(ActionResult.FAILED, 1);
                }
            } else {
                // Uses the values that uploadUserInfo validated and stored just before starting
                // this task.
                rescode = new LoginModelBll(getContext()).RegisterLogin(phone, code, pwd1, pwd2);
                if (rescode.getRet() == Constants.RET.SUCCESS) {
                    sendMessage(ActionResult.SUCCESS, 2);
                } else {
                    sendMessage(ActionResult.FAILED, 2);
                }
            }
        }
    }
}

/*
 * Logs an agent in, then checks the agent's certification state before saving the session. Fields
 * are prefilled from app.user, with the password only when remember is set; the remember toggle
 * flips isRemember and swaps two images. On submit, a trimmed non-empty passport and password
 * start LoginTask, which calls LoginApp and then checkJJRState in the background. onPostExecute
 * turns -1 and -2 into toasts. Otherwise it stores the credentials and the state as userstate,
 * saves them and finishes, first opening JoinFXSActivity when the state is 3.
 */
package com.talnono.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talnono.bll.LoginModelBll;
import com.talnono.bll.UserBll;
import com.talnono.listener.OnTitleButtonClickListener;
import com.talnono.main.R;
import com.talnono.model.ResultCode;
import com.talnono.util.AppInfo;
import com.talnono.util.Constants;

/***
 * 登录
 *
 */
public class LoginActivity extends BaseActivity {

	private EditText edt_passport, // 账号（手机号）
			edt_password;// 密码

	private ImageView img_switchoff, img_switchon;// 记住密码开关

	private boolean isRemember;// 是否记住密码

	private String passport, password;

	/**
	 * Kept as a field because onPostExecute reads the login result's message after doInBackground
	 * replaces it.
	 */
	private ResultCode rescode = new ResultCode();

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		setContentView(R.layout.m_login_layout);
		setTitleTextNoShadow("登录");
		onLeftButtonClick(null);
		setRightButtonText("注册");
		onRightButtonClick(new OnTitleButtonClickListener() {

			@Override
			public void onButtonClick() {
				startActivity(new Intent(getContext(), RegisterActivity.class));
			}
		});
		initView();
	}

	/***
	 * 初始化布局
	 */
	private void initView() {
		edt_passport = (EditText) findViewById(R.id.edt_login_passport);
		edt_password = (EditText) findViewById(R.id.edt_login_password);
		img_switchoff = (ImageView) findViewById(R.id.img_switchoff);
		img_switchon = (ImageView) findViewById(R.id.img_switchon);
		// 上次登录的账号；记住密码时一并填上密码
		isRemember = app.user.isRemember();
		edt_passport.setText(app.user.getPassport());
		if (isRemember)
			edt_password.setText(app.user.getPassword());
		setSwitch(isRemember);
	}

	/***
	 * 记住密码开关
	 */
	private void setSwitch(boolean on) {
		// Exactly one of the two images is visible, e.g. on=true shows img_switchon and hides
		// img_switchoff.
		img_switchon.setVisibility(on ? View.VISIBLE : View.GONE);
		img_switchoff.setVisibility(on ? View.GONE : View.VISIBLE);
	}

	/***
	 * 点击监听
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_remember:// 记住密码
			isRemember = !isRemember;
			setSwitch(isRemember);
			break;
		case R.id.layout_submit:// 登录
			AppInfo.hideSoftKeyboard(view);
			passport = edt_passport.getText().toString().trim();
			password = edt_password.getText().toString().trim();
			if (passport.length() == 0) {
				toastCenterShortshow("请输入账号");
			} else if (password.length() == 0) {
				toastCenterShortshow("密码不能为空");
			} else {
				showProgressDialog("正在登录，请稍候...");
				// The string argument is not read by doInBackground; passport and password come
				// from the fields set just above.
				new LoginTask().execute("");
			}
			break;
		case R.id.layout_main:// 主布局
			AppInfo.hideSoftKeyboard(view);
			break;
		default:
			break;
		}
	}

	/***
	 * 登录，再查询经纪人认证状态
	 *
	 */
	class LoginTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Returns -1 for a failed login, -2 for a negative state total, otherwise the state total
		 * itself as listed below.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// 登录成功时LoginApp已把token、手机号、passportId写入app.user
			rescode = new LoginModelBll(getContext()).LoginApp(passport, password);
			if (rescode.getRet() != Constants.RET.SUCCESS)
				return -1;
			// total：0审核中，1已通过，2未通过，3尚未加入
			ResultCode state = new UserBll(getContext()).checkJJRState(app.user.getPassportId());
			if (state.getTotal() < 0)
				return -2;
			return state.getTotal();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			hideProgressDialog();
			if (result == -1) {
				// 密码错误、账号不存在等，显示服务器的提示；无应答时提示网络
				if (rescode.getMsg().length() > 0)
					simpleShowToast(rescode.getMsg());
				else
					simpleShowToast(getString(R.string.commom_data_net_slow));
				return;
			}
			if (result == -2) {
				simpleShowToast(getString(R.string.commom_data_net_slow));
				return;
			}
			// 保存登录信息，isLogined()据userstate判断是否已登录
			app.user.setPassport(passport);
			app.user.setPassword(password);
			app.user.setRemember(isRemember);
			// The state is stored as a string, e.g. 1 becomes "1".
			app.user.setUserstate(result + "");
			app.saveUserInfo();
			if (result == 3) {
				// 尚未加入泛销售，先去加入
				simpleShowToast("您还未加入泛销售，请先填写资料");
				startActivity(new Intent(getContext(), JoinFXSActivity.class));
			} else {
				simpleShowToast("登录成功");
			}
			// Finishes in both branches, so after state 3 the back stack holds JoinFXSActivity in
			// place of this screen.
			finish();
		}
	}
}

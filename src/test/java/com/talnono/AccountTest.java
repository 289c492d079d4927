/*
 * Robolectric tests that drive the account flows through the app's own screens and then check both
 * the screen and the test backend's tables. The flows are registration, login with remembered
 * password, joining as a broker with certificate pictures and a bound phone, editing details
 * later, and the local and server-side form checks. Screens are reached by clicking through them
 * with next, or built directly with Robolectric.buildActivity. Network work is awaited with
 * waitUntil before toasts or rows are read. Results from screens started for a result are passed
 * back by hand with receiveResult. The helpers at the end bundle steps that repeat: register then
 * log in, add one picture, and pick a company from the popup.
 */
package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.activity.AdWebActivity;
import com.talnono.adapter.UploadPicAdapter;
import com.talnono.model.Image;
import com.talnono.activity.BindingPhoneActivity;
import com.talnono.activity.JoinFXSActivity;
import com.talnono.activity.LoginActivity;
import com.talnono.activity.MyselfMoreActivity;
import com.talnono.activity.RegisterActivity;
import com.talnono.activity.TabActivity;
import com.talnono.application.FXSApplication;
import com.talnono.main.R;
import com.talnono.util.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * 账号：登录、注册、加入泛销售（及修改资料）、绑定手机，都经应用自己的界面走到后台替身。
 */
public class AccountTest extends AppTestBase {

	private FXSApplication app;

	@Before
	public void setUp() {
		// Each test starts from the application object, skips the guide screen, and registers the
		// media provider below.
		app = app();
		skipGuide();
		// Registered under the MediaStore authority so that the camera branch of addPicture finds
		// a provider to answer the scan.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * 媒体库的替身：目标 SDK 低于 30 时，系统把相机意图里 file:// 的输出地址先经 MediaStore.scanFile
	 * 登记进媒体库；这里只把那个文件地址原样答回。
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as created.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations return null or 0 because the tests only go through call.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// ------------------------------------------------ 各项工作 ------------------------------------------------

	/** 注册：11 位手机号启用获取验证码，倒数开始；用打印出的验证码注册，回到标签页 */
	@Test
	public void registerWithPrintedCode() {
		// Reached the way a user would: tabs, then login, then register from the login screen's
		// title bar.
		RegisterActivity reg = openRegister(openLogin(openTabs().get()));
		Button getCode = (Button) reg.findViewById(R.id.btn_regist_getcode);
		// Ten digits leave the code button disabled; the eleventh digit enables it.
		type(reg, R.id.edt_regist_phone, "1390000001");
		assertFalse(getCode.isEnabled());
		type(reg, R.id.edt_regist_phone, "13900000011");
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		// The label turns into a number when the countdown starts, which also shows the server
		// answered.
		waitUntil(() -> getCode.getText().toString().matches("\\d+"));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		// Above 50 shows the countdown has only just started.
		assertTrue(Integer.parseInt(getCode.getText().toString()) > 50);
		assertFalse(getCode.isEnabled());
		// Uses the code the backend recorded for this phone, and ticks the agreement.
		fillRegister(reg, server.lastCode("13900000011"), "abc123", "abc123", true);
		reg.findViewById(R.id.layout_submit).performClick();
		next(TabActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The new account row is keyed by passport, which equals the phone number.
		assertNotNull(row("accounts", "passport", "13900000011"));
	}

	/** 登录：记住密码，会话存下，登录按钮消失；退出后再登录时密码已填好，不记住时被清空 */
	@Test
	public void agentLogsInAndPasswordIsRemembered() {
		ActivityController<TabActivity> tabs = openTabs();
		View loginButton = tabs.get().findViewById(R.id.Relative_bar_right);
		assertEquals(View.VISIBLE, loginButton.getVisibility());
		LoginActivity login = openLogin(tabs.get());
		// The tab screen is stopped while login is in front of it and restarted afterwards, so
		// that it re-reads the login state.
		tabs.pause().stop();
		// Ticks "remember password" before logging in.
		login.findViewById(R.id.layout_remember).performClick();
		logIn(login, "13800000001", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		tabs.restart().start().resume();
		assertEquals(View.GONE, loginButton.getVisibility());
		assertTrue(app.isLogined());
		// These values come from the seeded account 13800000001: certified, identity 1, id 1001.
		assertEquals("1", app.user.getUserstate());
		assertEquals("1", app.user.getIdentity());
		assertEquals("1001", app.user.getPassportId());
		String token = row("accounts", "passport", "13800000001").get("token");
		// The session token is also saved in settings under "token".
		assertEquals(token, AppInfo.getSettingFromSharedPreferences(app, "token", ""));

		logOut();
		assertFalse(app.isLogined());
		login = openLogin(tabs.get());
		// After logging out, the remembered account and password are filled in again.
		assertEquals("13800000001", text(login, R.id.edt_login_passport));
		assertEquals("123456", text(login, R.id.edt_login_password));
		// A second click unticks "remember", so this logout clears the saved password.
		login.findViewById(R.id.layout_remember).performClick();
		logIn(login, "13800000001", "123456");
		logOut();
		assertEquals("", text(openLogin(tabs.get()), R.id.edt_login_password));
	}

	/**
	 * 加入泛销售：新用户登录后被送到加入界面，拍照和从相册各加一张证件照，在手机一行绑定手机，
	 * 选公司后提交；替身存下带两张上传图片的经纪人（审核中）；之后从“我的”的头部修改资料。
	 */
	@Test
	public void newUserJoinsWithTwoPicturesAndBoundPhone() throws Exception {
		JoinFXSActivity join = registerAndLogIn("13900000022");
		assertEquals("加入泛销售", text(join, R.id.TextView_bar_title));
		TextView phoneRow = (TextView) join.findViewById(R.id.txt_regist_phone);
		// A newly registered account has no bound phone, so the phone row is empty.
		assertEquals("", phoneRow.getText().toString());

		// One picture from the camera and one from the gallery.
		addPicture(join, true);
		addPicture(join, false);
		GridView grid = (GridView) join.findViewById(R.id.GridView_img_certificate);
		waitUntil(() -> grid.getChildCount() == 2);
		// 两张已满，没有添加格；删掉一张又出现添加格，再拍一张
		File first = new File(((UploadPicAdapter) grid.getAdapter()).getData().get(0).getUri());
		grid.getChildAt(0).findViewById(R.id.Button).performClick();
		assertFalse(first.exists());
		// With one picture left, the second cell has no delete Button, which makes it the add cell
		// again.
		waitUntil(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.Button) == null);
		addPicture(join, true);
		waitUntil(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.Button) != null);

		// 绑定手机
		join.findViewById(R.id.Fifth_View).performClick();
		assertEquals("手机未绑定，请绑定手机", ShadowToast.getTextOfLatestToast());
		IntentForResult toBind = startedForResult(join);
		BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, toBind.intent).setup().get();
		type(bind, R.id.edt_regist_phone, "13900000099");
		Button getCode = (Button) bind.findViewById(R.id.btn_regist_getcode);
		getCode.performClick();
		waitUntil(() -> getCode.getText().toString().matches("\\d+"));
		assertFalse(getCode.isEnabled());
		type(bind, R.id.edt_regist_code, server.lastCode("13900000099"));
		bind.findViewById(R.id.layout_submit).performClick();
		// The binding screen finishes itself after the server accepts the code.
		waitUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The binding result is passed back to the join screen by hand, because the two activities
		// are built separately.
		shadowOf(join).receiveResult(toBind.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13900000099", phoneRow.getText().toString());
		// Binding stores the phone in the account's Telephone column at once, before the join form
		// is submitted.
		assertEquals("13900000099", row("accounts", "passport", "13900000022").get("Telephone"));

		// 姓名、公司（下拉）
		type(join, R.id.edt_regist_username, "赵六");
		// The company is chosen from the popup list by its displayed name.
		pickCompany(join, "广西恒信地产代理有限公司");
		// 提交前界面被重建（比如旋转）：填好的姓名、选好的公司和绑定的手机都还在
		Bundle saved = new Bundle();
		// Saves state the way the system does before recreating a screen. The copy is built from
		// the same intent and restored from the saved bundle.
		ReflectionHelpers.callInstanceMethod(Activity.class, join, "performSaveInstanceState", ClassParameter.from(Bundle.class, saved));
		JoinFXSActivity again = Robolectric.buildActivity(JoinFXSActivity.class, join.getIntent()).setup(saved).get();
		assertEquals("赵六", text(again, R.id.edt_regist_username));
		assertEquals("广西恒信地产代理有限公司", text(again, R.id.txt_regist_company));
		assertEquals("13900000099", text(again, R.id.txt_regist_phone));
		// Submits from the original screen; the restored copy is used only for the checks above.
		join.findViewById(R.id.layout_submit).performClick();
		next(TabActivity.class);
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		// Joining puts the user under review ("0"), both in memory and in settings.
		assertEquals("0", app.user.getUserstate());
		assertEquals("0", AppInfo.getSettingFromSharedPreferences(app, app.USERSTATE, ""));

		String id = row("accounts", "passport", "13900000022").get("passportId");
		Map<String, String> agent = row("agents", "zp_User_ID", id);
		assertEquals("赵六", agent.get("User_Name"));
		// "2" is the id the backend gives the picked company.
		assertEquals("2", agent.get("CompanyID"));
		assertEquals("13900000099", agent.get("Mobile"));
		assertEquals("0", agent.get("User_state"));
		assertEquals("1", agent.get("Identity"));
		List<Map<String, String>> uploads = server.rows("uploads");
		// Only the two pictures still in the grid were uploaded. The deleted one never reached the
		// server.
		assertEquals(2, uploads.size());
		// The upload order matches uploadfile1 and uploadfile2.
		assertEquals(uploads.get(0).get("fileName"), agent.get("uploadfile1"));
		assertEquals(uploads.get(1).get("fileName"), agent.get("uploadfile2"));
		// Every upload is tagged with the new user's id.
		for (Map<String, String> u : uploads)
			assertEquals(id, u.get("zp_User_ID"));
	}

	/** 修改经纪人资料：“我的”头部带着 user 打开加入界面，已有的图片留在服务器上，改为公司资料提交 */
	@Test
	public void agentUnderReviewEditsDetails() throws Exception {
		JoinFXSActivity join = registerAndLogIn("13900000033");
		addPicture(join, false);
		// typeGroup2 switches the form to company details.
		join.findViewById(R.id.typeGroup2).performClick();
		type(join, R.id.edt_regist_company2, "邕城置业顾问有限公司");
		type(join, R.id.edt_phone2, "0771-5550000");
		join.findViewById(R.id.layout_submit).performClick();
		TabActivity tab = next(TabActivity.class);
		String id = app.user.getPassportId();
		// Identity "3" marks the company type.
		assertEquals("3", row("agents", "zp_User_ID", id).get("Identity"));

		// Remembers the stored picture name so the test can check that editing keeps it.
		String picture = row("agents", "zp_User_ID", id).get("uploadfile1");

		// The third tab shows the fragment tagged "MyselfTab".
		tab.findViewById(R.id.tab_button3).performClick();
		View mine = tab.getSupportFragmentManager().findFragmentByTag("MyselfTab").getView();
		// Waits until the header has loaded and shows the submitted company name before tapping
		// it.
		waitUntil(() -> mine.findViewById(R.id.layout_up) != null
				&& "邕城置业顾问有限公司".equals(text(mine, R.id.txt_myself_company)));
		mine.findViewById(R.id.layout_up).performClick();
		JoinFXSActivity edit = next(JoinFXSActivity.class);
		assertEquals("修改经纪人信息", text(edit, R.id.TextView_bar_title));
		// In edit mode the first row is hidden, and the company form is shown because the user
		// submitted as a company.
		assertEquals(View.GONE, edit.findViewById(R.id.Zero_1_View).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.Company_View).getVisibility());
		assertEquals("0771-5550000", text(edit, R.id.edt_phone2));
		GridView grid = (GridView) edit.findViewById(R.id.GridView_img_certificate);
		// The existing picture fills the first cell, with its delete Button, and the second cell
		// is the add cell.
		waitUntil(() -> grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.Button) != null);
		// 已上传的图片从图片主机取回显示
		waitUntil(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.ImageView)).getDrawable() != null);
		type(edit, R.id.edt_regist_company2, "邕城置业有限公司");
		edit.findViewById(R.id.layout_submit).performClick();
		TabActivity back = next(TabActivity.class);
		// 回到“我的”，它重新加载；等改过的资料显示出来，这次加载不会在测试结束后才回来
		View mineAgain = back.getSupportFragmentManager().findFragmentByTag("MyselfTab").getView();
		// Waiting here also keeps the fragment's reload from finishing after the test has ended.
		waitUntil(() -> mineAgain.findViewById(R.id.layout_up) != null
				&& "邕城置业有限公司".equals(text(mineAgain, R.id.txt_myself_company)));
		Map<String, String> agent = row("agents", "zp_User_ID", id);
		assertEquals("邕城置业有限公司", agent.get("User_Name"));
		// An edit leaves the state under review.
		assertEquals("0", agent.get("User_state"));
		// The same file name and still one upload show that the server-side picture was not
		// uploaded again.
		assertEquals(picture, agent.get("uploadfile1"));
		assertEquals(1, server.rows("uploads").size());
	}

	// ------------------------------------------------ 规则和出错 ------------------------------------------------

	/** 注册的检查：uploadUserInfo 依次检查，服务器拒绝已注册、过短的密码和错误的验证码；协议在网页打开 */
	@Test
	public void registerChecks() {
		// The account count is taken first so the test can show that no account was created by any
		// of the rejected attempts.
		int accounts = server.rows("accounts").size();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View submit = reg.findViewById(R.id.layout_submit);
		// These first checks are local: each toast appears right after the click, with no waiting.
		type(reg, R.id.edt_regist_phone, "12345");
		submit.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.edt_regist_phone, "13900000044");
		submit.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		fillRegister(reg, "", "abc123", "abc124", false);
		submit.performClick();
		assertEquals("您输入的两次密码不一致，请更正密码！", ShadowToast.getTextOfLatestToast());
		// A mismatch clears the first password field.
		assertEquals("", text(reg, R.id.edt_regist_pwd1));
		fillRegister(reg, "", "abc123", "abc123", false);
		submit.performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// "000000" passes the local non-empty check; only the unticked agreement stops it here.
		fillRegister(reg, "000000", "abc123", "abc123", false);
		submit.performClick();
		assertEquals("请勾选注册协议", ShadowToast.getTextOfLatestToast());

		// Once the agreement is ticked the request reaches the server, which rejects the code.
		reg.findViewById(R.id.img_agreement).performClick();
		submitAndWait(reg, "验证码错误");
		// 13800000001 is already registered by the seeded account.
		type(reg, R.id.edt_regist_phone, "13800000001");
		submitAndWait(reg, "该手机号已注册");
		// The agreement is left unticked because it is already ticked and another click would
		// untick it. The three-character password is checked by the server.
		fillRegister(reg, "000000", "abc", "abc", false);
		type(reg, R.id.edt_regist_phone, "13900000044");
		submitAndWait(reg, "密码不能少于6位");
		assertEquals(accounts, server.rows("accounts").size());

		// The agreement text opens the web screen on the agreement page.
		reg.findViewById(R.id.layout_txtagreement).performClick();
		AdWebActivity web = next(AdWebActivity.class);
		assertTrue(web.getIntent().getStringExtra("url").endsWith("Agreement.aspx"));
	}

	/** 登录的出错：空账号、空密码、错误的密码、不存在的账号；旧 token 在新登录后失效 */
	@Test
	public void wrongPasswordAndUnknownAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View submit = login.findViewById(R.id.layout_submit);
		// With both fields empty, the account check fires first.
		submit.performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_login_passport, "13800000002");
		submit.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_login_password, "654321");
		submit.performClick();
		// Password errors come from the server, so the test waits for the toast.
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(app.isLogined());
		// An unknown account is tried with the password still filled in.
		type(login, R.id.edt_login_passport, "13900000055");
		submit.performClick();
		waitUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	/** 加入界面的检查：没有图片、姓名为空、手机未绑定（打开绑定界面）、公司为空；公司资料的两项；绑定时错误的验证码 */
	@Test
	public void joinFormChecksAndWrongBindingCode() throws Exception {
		int agents = server.rows("agents").size();
		JoinFXSActivity join = registerAndLogIn("13900000066");
		View submit = join.findViewById(R.id.layout_submit);
		// The checks fire in order: pictures, name, bound phone.
		submit.performClick();
		assertEquals("请上传身份证件照", ShadowToast.getTextOfLatestToast());
		addPicture(join, true);
		submit.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(join, R.id.edt_regist_username, "钱七");
		submit.performClick();
		assertEquals("请绑定手机", ShadowToast.getTextOfLatestToast());
		// Submitting without a bound phone also starts the binding screen for a result.
		IntentForResult toBind = startedForResult(join);
		assertEquals(BindingPhoneActivity.class.getName(), toBind.intent.getComponent().getClassName());

		BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, toBind.intent).setup().get();
		type(bind, R.id.edt_regist_phone, "13900000067");
		bind.findViewById(R.id.btn_regist_getcode).performClick();
		waitUntil(() -> server.lastCode("13900000067") != null);
		// Picks a six-digit code that is sure to differ from the one actually sent.
		String wrong = server.lastCode("13900000067").equals("111111") ? "222222" : "111111";
		type(bind, R.id.edt_regist_code, wrong);
		bind.findViewById(R.id.layout_submit).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		// The rejected code leaves Telephone empty.
		assertEquals("", row("accounts", "passport", "13900000066").get("Telephone"));

		// The company form hides the personal one, and its two fields are checked in order.
		join.findViewById(R.id.typeGroup2).performClick();
		assertEquals(View.VISIBLE, join.findViewById(R.id.Company_View).getVisibility());
		assertEquals(View.GONE, join.findViewById(R.id.Personal_View).getVisibility());
		submit.performClick();
		assertEquals("公司名称不能为空", ShadowToast.getTextOfLatestToast());
		type(join, R.id.edt_regist_company2, "某某公司");
		submit.performClick();
		assertEquals("公司联系方式不能为空", ShadowToast.getTextOfLatestToast());
		join.findViewById(R.id.typeGroup1).performClick();
		assertEquals(View.VISIBLE, join.findViewById(R.id.Personal_View).getVisibility());
		// None of the rejected submits created an agent row.
		assertEquals(agents, server.rows("agents").size());
	}

	// ------------------------------------------------ 工具 ------------------------------------------------

	private ActivityController<TabActivity> openTabs() {
		// Builds the tab screen from the intent that the app launch started.
		launch();
		return Robolectric.buildActivity(TabActivity.class, nextIntent()).setup();
	}

	/** 标题栏的“登录” */
	private LoginActivity openLogin(Activity from) {
		// The title bar's right button is "login" on the tab screen and "register" on the login
		// screen.
		from.findViewById(R.id.Relative_bar_right).performClick();
		return next(LoginActivity.class);
	}

	/** 登录界面标题栏的“注册” */
	private RegisterActivity openRegister(LoginActivity login) {
		login.findViewById(R.id.Relative_bar_right).performClick();
		return next(RegisterActivity.class);
	}

	/** 从“更多”退出登录 */
	private void logOut() {
		MyselfMoreActivity more = Robolectric.buildActivity(MyselfMoreActivity.class).setup().get();
		more.findViewById(R.id.layout_submit).performClick();
		// The left button of the confirmation dialog confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button_left).performClick();
		next(TabActivity.class);
	}

	/** 注册一个新账号再登录，返回登录后打开的加入界面 */
	private JoinFXSActivity registerAndLogIn(String phone) {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edt_regist_phone, phone);
		reg.findViewById(R.id.btn_regist_getcode).performClick();
		waitUntil(() -> server.lastCode(phone) != null);
		fillRegister(reg, server.lastCode(phone), "abc123", "abc123", true);
		reg.findViewById(R.id.layout_submit).performClick();
		TabActivity tab = next(TabActivity.class);
		logIn(openLogin(tab), phone, "abc123");
		// A newly registered account that has not joined gets this toast and userstate "3", and is
		// sent to the join screen.
		assertEquals("您还未加入泛销售，请先填写资料", ShadowToast.getTextOfLatestToast());
		assertEquals("3", app.user.getUserstate());
		return next(JoinFXSActivity.class);
	}

	private void fillRegister(RegisterActivity reg, String code, String pwd1, String pwd2, boolean tick) {
		type(reg, R.id.edt_regist_code, code);
		type(reg, R.id.edt_regist_pwd1, pwd1);
		type(reg, R.id.edt_regist_pwd2, pwd2);
		// Clicking toggles the agreement, so pass true only when it is currently unticked.
		if (tick)
			reg.findViewById(R.id.img_agreement).performClick();
	}

	private void submitAndWait(RegisterActivity reg, String message) {
		reg.findViewById(R.id.layout_submit).performClick();
		// Used for checks the server answers, so it waits for the toast.
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 点添加格，在菜单里选拍照或相册，像相机/相册那样写好图片并交回结果 */
	private void addPicture(JoinFXSActivity join, boolean camera) throws Exception {
		GridView grid = (GridView) join.findViewById(R.id.GridView_img_certificate);
		// Waits until the last cell is the add cell, which has no delete Button.
		waitUntil(() -> grid.getChildCount() > 0
				&& grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.Button) == null);
		// The new picture takes cell before - 1, the cell that was the add cell.
		int before = grid.getChildCount();
		grid.getChildAt(before - 1).findViewById(R.id.ImageView).performClick();
		PopupWindow menu = popup();
		assertTrue(menu.isShowing());
		// Choosing an option closes the menu before the picker screen starts.
		menu.getContentView().findViewById(camera ? R.id.btn_pic_takephoto : R.id.btn_pic_photobook).performClick();
		assertFalse(menu.isShowing());
		IntentForResult started = startedForResult(join);
		Intent data = null;
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
			Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera branch writes the picture where the capture intent asked for it, and
			// passes no result data.
			writePicture(new File(out.getPath()), Color.rgb(40, 120, 200));
		} else {
			assertEquals(Intent.ACTION_PICK, started.intent.getAction());
			// Each gallery file is named after the current cell count, so a second pick does not
			// overwrite the first.
			File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + before + ".png");
			writePicture(picked, Color.rgb(200, 80, 40));
			data = new Intent().setData(Uri.fromFile(picked));
		}
		shadowOf(join).receiveResult(started.intent, Activity.RESULT_OK, data);
		waitUntil(() -> grid.getChildAt(before - 1) != null && grid.getChildAt(before - 1).findViewById(R.id.Button) != null);
		// 缩小后的本地 JPEG（长边 1280）显示在新的一格里
		List<Image> pictures = ((UploadPicAdapter) grid.getAdapter()).getData();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(pictures.get(pictures.size() - 1).getUri())) {
			BitmapFactory.decodeStream(in, null, bounds);
		}
		// The 1600 × 1200 source is scaled by 1280 / 1600 = 0.8 so its long side is 1280, giving
		// 1280 × 960. It is also re-encoded as JPEG even when the source was PNG.
		assertEquals(1280, bounds.outWidth);
		assertEquals("image/jpeg", bounds.outMimeType);
		ImageView shown = (ImageView) grid.getChildAt(before - 1).findViewById(R.id.ImageView);
		waitUntil(() -> shown.getDrawable() != null);
	}

	private static void writePicture(File file, int color) {
		// Larger than 1280 on its long side, so the scaling is visible.
		Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(file)) {
			// The format follows the file name: PNG for the gallery files, JPEG for the camera
			// output.
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			// A write failure fails the test at once.
			throw new AssertionError(e);
		}
	}

	private void pickCompany(JoinFXSActivity join, String name) {
		join.findViewById(R.id.Second_View).performClick();
		// The popup appears only after the company list has loaded.
		waitUntil(() -> popup() != null
				&& popup().getContentView().findViewById(R.id.listview) != null
				&& popup().isShowing());
		ListView list = (ListView) popup().getContentView()
				.findViewById(R.id.listview);
		waitUntil(() -> list.getChildCount() > 0);
		// Clicks every item whose text equals the name, using the same index for the child view
		// and the position.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(list.getChildAt(i), i, i);
		assertEquals(name, text(join, R.id.txt_regist_company));
	}

	/** 界面以 startActivityForResult 打开的下一个界面（也从应用记下的已打开界面里取走） */
	private IntentForResult startedForResult(Activity activity) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		// Empties the application's queue of started screens, so only screens started after this
		// one remain in it.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return started;
	}

	private static PopupWindow popup() {
		// The most recently created popup in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private Map<String, String> row(String table, String col, String value) {
		// Returns the first row whose column equals the value, or null when no row matches.
		for (Map<String, String> r : server.rows(table))
			if (value.equals(r.get(col)))
				return r;
		return null;
	}
}

package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.talnono.activity.CancleUpdate;
import com.talnono.activity.ContentTipsActivity;
import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.JoinFXSActivity;
import com.talnono.activity.LoginActivity;
import com.talnono.activity.MyselfFeedBackActivity;
import com.talnono.activity.MyselfMoreActivity;
import com.talnono.activity.MyselfRecommendedApplicationActivity;
import com.talnono.activity.TabActivity;
import com.talnono.main.R;
import com.talnono.service.UpdateVersionService;
import com.talnono.view.CustomNoticeDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的标签、更多、检查更新和安装、退出应用 */
public class MineTest extends AppTestBase {

	/** 不是第一次启动：点图标进到标签页 */
	private TabActivity start() {
		skipGuide();
		launch();
		return next(TabActivity.class);
	}

	/** 点“我的”，未登录时在登录界面用 stubs/data 的账号（密码 123456）登录，再点“我的”；等头部显示出经纪人资料里的电话，返回我的标签的视图 */
	private View mine(TabActivity tab, String phone) {
		tab.findViewById(R.id.tab_button3).performClick();
		logIn(next(LoginActivity.class), phone, "123456");
		tab.findViewById(R.id.tab_button3).performClick();
		View v = tab.getSupportFragmentManager().findFragmentByTag("MyselfTab").getView();
		// 等加载框关掉（经纪人信息和客户都到了）
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && texts(v).contains(app().user.getTelephone()));
		return v;
	}

	/** 列表各项（个人信息头和客户）的文字 */
	private static List<String> shown(View mine) {
		ListView list = (ListView) mine.findViewById(R.id.list1);
		ListAdapter a = list.getAdapter();
		// Only the wrapped adapter's items are read; ListView header views, if any, are left out.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			out.addAll(texts(a.getView(i, null, list)));
		return out;
	}

	private static CustomNoticeDialog notice() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomNoticeDialog && d.isShowing());
		return (CustomNoticeDialog) d;
	}

	private static String text(Dialog d) {
		// Joined with "|" so that contains() checks cover every view in the dialog.
		return String.join("|", texts(d.getWindow().getDecorView()));
	}

	/** 后台换成 stubs/data 的副本，其中本渠道（fxs_default）的版本号和安装包大小换成给定的 */
	private void serveVersion(String version, int size) throws Exception {
		// Keeps the channel field and everything between the version and the last field, and
		// replaces the version and the trailing digits. For example, "fxs_default\tV\tX\tN"
		// becomes "fxs_default\t1.0.1\tX\t300000". Lines that do not match are left as they are.
		serveData(l -> l.startsWith("fxs_default\t") ? l.replaceFirst("^(\\S+)\t[^\t]*(\t.*\t)\\d+$", "$1\t" + version + "$2" + size) : l);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 通知的 RemoteViews 展开后的文字 */
	private String notificationText() {
		Notification n = shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID);
		// A missing notification reads as "", so a match fails instead of throwing.
		return n == null ? "" : String.join("|", texts(n.contentView.apply(app(), null)));
	}

	/** 点通知会打开的界面 */
	private String tapTarget() {
		Notification n = shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID);
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private File apk() {
		return new File(com.talnono.util.Constants.getImageCacheDir(), "talnono.apk");
	}

	// ------------------------------------------------ 各项工作 ------------------------------------------------

	@Test
	public void mineTabShowsAgentAndApprovedClients() {
		View mine = mine(start(), "13800000001");
		// 李明：已通过；已结算 8000（黄磊），未结算 6000 + 7000；只列通过的客户
		assertEquals(List.of("李明", "13800000001", "广西恒信地产代理有限公司", "已结算佣金", "¥8000", "未结算佣金", "¥13000",
				"客户姓名", "佣金", "结算状态", "杨静", "¥6000", "未结算", "周敏", "¥7000", "未结算", "黄磊", "¥8000", "已结算"),
				shown(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_mid).getVisibility());
		// 头像：stubs/data/img/photo1.png（80×80）
		android.widget.ImageView photo = (android.widget.ImageView) mine.findViewById(R.id.cover_user_photo);
		waitUntil(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(80, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// 已通过的经纪人点头部不去修改资料；标题的“更多”打开更多
		mine.findViewById(R.id.layout_up).performClick();
		mine.findViewById(R.id.Relative_bar_right).performClick();
		next(MyselfMoreActivity.class);
	}

	@Test
	public void moreScreenFeedbackAboutAppsCallAndLogout() {
		View mine = mine(start(), "13800000001");
		mine.findViewById(R.id.Relative_bar_right).performClick();
		MyselfMoreActivity more = next(MyselfMoreActivity.class);
		assertEquals("1.0.0", ((TextView) more.findViewById(R.id.txt_more_version)).getText().toString());

		more.findViewById(R.id.layout_feedback).performClick();
		MyselfFeedBackActivity fb = next(MyselfFeedBackActivity.class);
		((EditText) fb.findViewById(R.id.edt_feedback)).setText("希望增加地图找房");
		fb.findViewById(R.id.btn_submit).performClick();
		waitUntil(fb::isFinishing);
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加地图找房|13800000001|1001", server.rows("feedback").get(0).get("msg") + "|"
				+ server.rows("feedback").get(0).get("phone") + "|" + server.rows("feedback").get(0).get("zp_User_ID"));

		more.findViewById(R.id.layout_about_us).performClick();
		ContentTipsActivity about = next(ContentTipsActivity.class);
		assertEquals("关于我们", texts(about.getWindow().getDecorView()).get(0));

		more.findViewById(R.id.layout_recommended_application).performClick();
		MyselfRecommendedApplicationActivity apps = next(MyselfRecommendedApplicationActivity.class);
		apps.findViewById(R.id.layout_download).performClick();
		assertEquals(Uri.parse(apps.getString(R.string.zpb_url)), nextIntent().getData());
		apps.findViewById(R.id.download).performClick();
		assertEquals(Uri.parse(apps.getString(R.string.newhouse_url)), nextIntent().getData());

		more.findViewById(R.id.layout_contact_customer_service).performClick();
		assertTrue(text(notice()).contains("现在就拨打示例客服热线0000-90000！"));
		notice().findViewById(R.id.Button_right).performClick();
		Intent call = nextIntent();
		// The dialed number is tel:90000, while the dialog text shows the hotline label.
		assertEquals(Intent.ACTION_CALL + " tel:90000", call.getAction() + " " + call.getData());
		// The call is logged to the server outside this thread, so wait for the row.
		waitUntil(() -> server.rows("calls").size() == 1);
		assertEquals("13800000001", server.rows("calls").get(0).get("Tel"));

		more.findViewById(R.id.layout_submit).performClick();
		assertTrue(text(notice()).contains("是否退出登录？"));
		notice().findViewById(R.id.Button_left).performClick();
		TabActivity tab = next(TabActivity.class);
		assertFalse(app().isLogined());
		// Logging out returns to the first tab.
		assertEquals(0, app().tabIndex);
		assertTrue(((android.widget.RadioButton) tab.findViewById(R.id.tab_button1)).isChecked());
		assertTrue(texts(tab.getWindow().getDecorView()).contains("登录"));
	}

	@Test
	public void newerVersionOfferedOnStartDownloadedAndInstalled() throws Exception {
		serveVersion("1.0.1", 300_000);
		start();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomNoticeDialog);
		assertTrue(text(notice()).contains("发现新版本，是否更新？"));
		assertTrue(text(notice()).contains("优化客户报备流程"));
		notice().findViewById(R.id.Button_right).performClick();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateVersionService.class.getName(), started.getComponent().getClassName());

		// Runs one start command (flags 0, startId 1). The download and the install intent are
		// checked right after.
		Robolectric.buildService(UpdateVersionService.class, started).create().startCommand(0, 1);
		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk().getCanonicalFile(), new File(install.getData().getPath()).getCanonicalFile());
		// The length equals the size set by serveVersion.
		assertEquals(300_000, apk().length());
		// The notification is removed once the package is complete.
		assertNull(shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID));
	}

	@Test
	public void leavingThroughExitDialogSkipsGuideNextTime() {
		launch();
		next(FirstSetupActivity.class);
		TabActivity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
		tab.onBackPressed();
		assertTrue(text(ShadowDialog.getLatestDialog()).contains("确定要退出应用吗？"));
		SecurityManager before = System.getSecurityManager();
		// checkPermission accepts everything, so installing this manager and restoring the old one
		// are both allowed. checkExit turns System.exit into an exception that carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.Button_right).performClick();
			fail("应用没有退出");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that later tests run without the exit trap.
			System.setSecurityManager(before);
		}
		assertTrue(tab.isFinishing());
		// A second launch goes straight to the tab page, which shows the guide flag was saved
		// before the exit.
		launch();
		next(TabActivity.class);
	}

	// ------------------------------------------------ 规则 ------------------------------------------------

	@Test
	public void headerByIdentityAndReviewState() {
		TabActivity tab = start();
		// 公司员工（身份 2）：两列，没有佣金合计和佣金列
		View mine = mine(tab, "13800000003");
		// Identity 2 hides the commission totals.
		assertEquals(View.GONE, mine.findViewById(R.id.layout_mid).getVisibility());
		assertFalse(shown(mine).contains("佣金"));
		assertTrue(shown(mine).containsAll(List.of("王芳", "林洁", "何东", "已结算")));
		// 公司（身份 3）：合计和列表都是两个员工已通过的客户
		app().logout();
		mine = mine(tab, "13800000002");
		// Settled ¥13500 = 何东 5500 + 谢婷 8000. Unsettled ¥8500 = 林洁 3500 + 高远 5000.
		assertEquals(List.of("南宁安居房产经纪有限公司", "0771-5551001", "南宁安居房产经纪有限公司", "已结算佣金", "¥13500", "未结算佣金", "¥8500",
				"客户姓名", "佣金", "结算状态", "林洁", "¥3500", "未结算", "高远", "¥5000", "未结算", "何东", "¥5500", "已结算",
				"谢婷", "¥8000", "已结算"), shown(mine));
		// 审核中（0）、不通过（2）：名字后有提示，点头部去修改资料
		app().logout();
		mine = mine(tab, "13800000005");
		assertEquals("[账号审核中]", ((TextView) mine.findViewById(R.id.txt_myself_tips)).getText().toString().trim());
		mine.findViewById(R.id.layout_up).performClick();
		next(JoinFXSActivity.class);
		app().logout();
		mine = mine(tab, "13800000007");
		assertEquals("[账号审核不通过]", ((TextView) mine.findViewById(R.id.txt_myself_tips)).getText().toString().trim());
		// This account has no approved clients, so a toast is shown instead of client rows.
		assertEquals("没有审核通过的客户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInElsewhereSignsOutToLogin() throws Exception {
		TabActivity tab = start();
		mine(tab, "13800000001");
		// 同一账号在另一台手机上登录
		logInElsewhere("13800000001");
		// Re-entering the mine tab is what meets the signed-in-elsewhere reply here.
		tab.findViewById(R.id.tab_button1).performClick();
		tab.findViewById(R.id.tab_button3).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("该账号在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogined());
	}

	@Test
	public void feedbackNotSentWhenEmptyOrPhoneWrong() {
		MyselfFeedBackActivity fb = Robolectric.buildActivity(MyselfFeedBackActivity.class).setup().get();
		fb.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.edt_feedback)).setText("   ");
		fb.findViewById(R.id.btn_submit).performClick();
		((EditText) fb.findViewById(R.id.edt_feedback)).setText("好用");
		((EditText) fb.findViewById(R.id.feedback_phone)).setText("12345");
		fb.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
		assertTrue(server.rows("feedback").isEmpty());
	}

	@Test
	public void checkFromMoreSameVersionToastNewerVersionDialog() throws Exception {
		MyselfMoreActivity more = Robolectric.buildActivity(MyselfMoreActivity.class).setup().get();
		more.findViewById(R.id.layout_check_for_updates).performClick();
		waitUntil(() -> "您当前使用的已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// With the same version there is only a toast, and no update service is started.
		assertNull(shadowOf(app()).getNextStartedService());
		serveVersion("1.0.1", 1000);
		more.findViewById(R.id.layout_check_for_updates).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomNoticeDialog);
		assertTrue(text(notice()).contains("修复楼盘列表刷新问题"));
		notice().findViewById(R.id.Button_left).performClick();
		assertNull(shadowOf(app()).getNextStartedService());
		// 版本号按数字比：装的是 1.0.9，服务器上的 1.0.10 更新
		app().appVersion = "1.0.9";
		serveVersion("1.0.10", 1000);
		// Clears the earlier update dialog so the wait needs a new one.
		ShadowDialog.reset();
		more.findViewById(R.id.layout_check_for_updates).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomNoticeDialog);
		assertTrue(text(notice()).contains("修复楼盘列表刷新问题"));
	}

	/** 启动时检查更新：装的是 1.0.9，服务器上是 1.0.10，标签页问是否更新 */
	@Test
	public void startOffersNewerVersionComparedByNumber() throws Exception {
		app().appVersion = "1.0.9";
		serveVersion("1.0.10", 1000);
		start();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomNoticeDialog);
		assertTrue(text(notice()).contains("修复楼盘列表刷新问题"));
	}

	/** 下载失败：通知说下载失败，服务停下 */
	@Test
	public void downloadFailureIsNotified() {
		// Stopping the server makes the download fail.
		server.stop();
		UpdateVersionService s = Robolectric.buildService(UpdateVersionService.class, app().updateIntent).create().startCommand(0, 1).get();
		waitUntil(() -> shadowOf(s).isStoppedBySelf());
		Notification n = shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID);
		assertEquals("下载失败，请重试。", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// 通知带的是一个真的 Intent（平台不接受 null）
		assertNotNull(shadowOf(n.contentIntent).getSavedIntent());
	}

	@Test
	public void notificationTapsWholeFileAndCancel() throws Exception {
		serveVersion("1.0.1", 20_000_000);
		// With activity checking on, sending an intent that nothing resolves throws, so the tap
		// must reach a real activity.
		shadowOf(app()).checkActivities(true);
		// 下载开始前点通知：回到标签页
		Robolectric.buildService(UpdateVersionService.class, app().updateIntent).create();
		shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID).contentIntent.send();
		assertEquals(TabActivity.class.getName(), nextIntent().getComponent().getClassName());
		shadowOf(app()).checkActivities(false); // 这里没有安装程序
		// 已经下载完整的安装包：不再下载，直接安装
		apk().getParentFile().mkdirs();
		// A file as long as the served size (20_000_000) counts as complete. No download runs and
		// installation starts at once.
		Files.write(apk().toPath(), new byte[20_000_000]);
		Robolectric.buildService(UpdateVersionService.class, app().updateIntent).create().startCommand(0, 1);
		assertEquals(Uri.fromFile(apk()), nextIntent().getData());
		assertNull(shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID));
		// 不完整的：下载中点通知打开 CancleUpdate，确定后停止下载、去掉通知
		Files.write(apk().toPath(), new byte[10]);
		ServiceController<UpdateVersionService> service = Robolectric
				.buildService(UpdateVersionService.class, app().updateIntent).create().startCommand(0, 2);
		waitUntil(() -> CancleUpdate.class.getName().equals(tapTarget()));
		// The progress text allows an optional space before the percentage.
		assertTrue(notificationText().matches("正在下载新版本 ?\\d+%"));
		shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID).contentIntent.send();
		CancleUpdate cancel = next(CancleUpdate.class);
		assertTrue(text(notice()).contains("确定取消下载更新么？"));
		notice().findViewById(R.id.Button_left).performClick();
		assertEquals(UpdateVersionService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(UpdateVersionService.NOTICE_ID));
		// The file must stay short of the full size and stop growing. The length is sampled here,
		// then checked again after 500 ms and an idle main looper.
		long len = apk().length();
		Thread.sleep(500);
		// Runs any tasks still posted to the main thread, so a late install would show up in the
		// check below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(len < 20_000_000 && len == apk().length());
		// No install screen may open after cancelling.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}

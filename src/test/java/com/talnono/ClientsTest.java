/*
 * Exercises the client tab end to end against the stub backend. Each test logs in through the
 * login screen reached from the client tab, then drives the fragment's list, the add-client screen
 * with its building dropdown, and the detail screens. It checks both the texts on screen and the
 * rows the stub server stored. The list helpers work on the adapter wrapped by the pull-to-refresh
 * header, so data row i sits at list position i + 1. Toast checks clear the shadow toast before
 * acting and then wait for a new one, because results arrive later.
 */
package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.activity.ClientAddActivity;
import com.talnono.activity.ClientDetailActivity;
import com.talnono.activity.ClientFragment;
import com.talnono.activity.ContentTipsActivity;
import com.talnono.activity.EmployeeDetailActivity;
import com.talnono.activity.LoginActivity;
import com.talnono.activity.TabActivity;
import com.talnono.activity.WheelViewDateActivity;
import com.talnono.main.R;
import com.talnono.model.ClientItem;
import com.talnono.view.CustomListView2;
import com.talnono.view.CustomNoticeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 客户：报备客户、客户列表（搜索、翻页、删除）、客户详情、公司账号的员工和员工的已通过客户。
 * 每个测试从 stubs/data 的账号出发，在登录界面输入账号密码登录，再点客户标签。
 */
public class ClientsTest extends AppTestBase {

	/**
	 * Set by login and used by every test: the tab screen, the client fragment found by its tag,
	 * and that fragment's list.
	 */
	private TabActivity tab;
	private ClientFragment fragment;
	private ListView list;

	/** 启动到标签页，点客户标签，在打开的登录界面登录，再点客户标签，等列表的第一页 */
	private void login(String passport) {
		skipGuide();
		launch();
		tab = next(TabActivity.class);
		// The order matters: the client tab is clicked once to reach the login screen, the toast
		// log is cleared after logging in, and the tab is clicked again so the fragment loads with
		// the logged-in account.
		tab.findViewById(R.id.tab_button2).performClick();
		logIn(next(LoginActivity.class), passport, "123456");
		ShadowToast.reset();
		tab.findViewById(R.id.tab_button2).performClick();
		fragment = (ClientFragment) tab.getSupportFragmentManager().findFragmentByTag("ClientTab");
		list = (ListView) fragment.getView().findViewById(R.id.list1);
		// 第一页到了，或者没有客户（提示暂无数据）
		waitUntil(() -> rows(list).getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Unwraps the header adapter so counts and items leave out the pull-to-refresh header; tap and
	 * longPress add 1 to turn a data row into a list position, so data row 0 is clicked at
	 * position 1.
	 */
	private static Adapter rows(ListView l) {
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** 列表第 i 行（不算下拉刷新的头部）画出来的样子 */
	private static View row(ListView l, int i) {
		return rows(l).getView(i, null, l);
	}

	/**
	 * Returns the first row whose visible texts include the text, and fails the test instead of
	 * returning -1 when no row does.
	 */
	private static int indexOf(ListView l, String text) {
		for (int i = 0; i < rows(l).getCount(); i++)
			if (texts(row(l, i)).contains(text))
				return i;
		throw new AssertionError("列表里没有 " + text);
	}

	private static void tap(ListView l, int i) {
		l.performItemClick(row(l, i), i + 1, rows(l).getItemId(i));
	}

	/** 长按第 i 行，返回长按是否被处理（处理了就不再当作点击） */
	private static boolean longPress(ListView l, int i) {
		// Calls the long-click listener directly, so the result is whatever the fragment's
		// listener reports.
		return l.getOnItemLongClickListener().onItemLongClick(l, row(l, i), i + 1, rows(l).getItemId(i));
	}

	/** “加载更多”是否露出来 */
	private static boolean footerShown(ListView l) {
		// The footer is hidden by a zero layout height rather than by visibility, so the height is
		// what gets tested.
		return ((CustomListView2) l).getFooterView().getLayoutParams().height != 0;
	}

	private void search(String keyword) {
		((EditText) fragment.getView().findViewById(R.id.edt_client_clientname)).setText(keyword);
		fragment.getView().findViewById(R.id.client_search).performClick();
	}

	private ClientAddActivity openAddFromTitle() {
		fragment.getView().findViewById(R.id.Relative_bar_right).performClick();
		return next(ClientAddActivity.class);
	}

	/** 点意向楼盘一行，等楼盘下拉出来 */
	private ListView houseDropdown(ClientAddActivity add) {
		add.findViewById(R.id.Third_View).performClick();
		// The dropdown is a popup window; waiting for the latest popup avoids reading its list
		// before it exists.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(R.id.listview);
	}

	private String toastAfter(Runnable action) {
		// Clearing first means a toast left over from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Formats the current time plus the given hours only down to the hour, in the time label's
	 * format. Minutes are dropped, so a default rounded up to the next hour equals inHours(hours +
	 * 1).
	 */
	private static String inHours(int hours) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.HOUR_OF_DAY, hours);
		return new java.text.SimpleDateFormat("yyyy年MM月dd日HH时").format(c.getTime());
	}

	/**
	 * Looks a client up by name in the stub server's stored rows and returns null when none
	 * matches; deleted and refused reports are checked this way.
	 */
	private Map<String, String> client(String name) {
		for (Map<String, String> c : server.rows("clients"))
			if (c.get("CustomerName").equals(name))
				return c;
		return null;
	}

	// ------------------------------------------------ 每件事一个测试 ------------------------------------------------

	/** 报备两个客户：客户标签的“添加客户”、下拉选楼盘、隐藏中间四位的手机号；楼盘行的“报备客户”、改预计到场时间 */
	@Test
	public void agentReportsTwoClientsForDifferentBuildings() {
		login("13800000001");
		ClientAddActivity add = openAddFromTitle();
		type(add, R.id.edt_add_username, "宋佳");
		type(add, R.id.edt_add_phone, "137****5678");
		ListView drop = houseDropdown(add);
		int pos = 0;
		// Scans the dropdown for the wanted building's position; the click below passes that value
		// as both position and id.
		while (!"青秀·江悦府".equals(drop.getAdapter().getItem(pos)))
			pos++;
		drop.performItemClick(drop.getAdapter().getView(pos, null, drop), pos, pos);
		assertEquals("青秀·江悦府", text(add, R.id.txt_add_house));
		assertEquals("提前报备时间 ： 1小时30分钟", text(add, R.id.txt_addclient_time2));
		assertEquals("报备有效时间 ： 48小时", text(add, R.id.txt_addclient_time3));
		assertEquals("客户报备成功", toastAfter(() -> add.findViewById(R.id.layout_submit).performClick()));
		assertTrue(add.isFinishing());
		Map<String, String> c = client("宋佳");
		// The stored record keeps the masked phone exactly as typed, the chosen building's id, and
		// state 0, which the list shows as under review.
		assertEquals("137****5678", c.get("CustomePhone"));
		assertEquals("2", c.get("LouPan_ID"));
		assertEquals("0", c.get("CustomeState"));
		assertFalse(c.get("CreateTime").isEmpty());
		waitUntil(() -> texts(row(list, 0)).contains("宋佳"));
		assertEquals(List.of("宋佳", "青秀·江悦府", "审核中"), texts(row(list, 0)));

		// 第二个：楼盘标签里“兴宁·邕江壹号”一行的“报备客户”，楼盘已定，改预计到场时间
		tab.findViewById(R.id.tab_button1).performClick();
		ListView buildings = (ListView) tab.findViewById(R.id.list1);
		waitUntil(() -> buildings.getAdapter() != null && buildings.getAdapter().getCount() > 4);
		// Opened from a building row, the add screen arrives with that building already set and
		// with its own lead time of two hours.
		row(buildings, indexOf(buildings, "兴宁·邕江壹号")).findViewById(R.id.Add_View).performClick();
		ClientAddActivity add2 = next(ClientAddActivity.class);
		assertEquals("兴宁·邕江壹号", text(add2, R.id.txt_add_house));
		assertEquals("提前报备时间 ： 2小时", text(add2, R.id.txt_addclient_time2));
		// 默认的预计到场：现在加上提前报备的 2 小时，不足一小时的进一
		assertTrue(text(add2, R.id.txt_add_time), List.of(inHours(2), inHours(3)).contains(text(add2, R.id.txt_add_time)));
		add2.findViewById(R.id.Fourth_View).performClick();
		// The time row starts the picker for a result. The picker is built from that intent, its
		// hour wheel is set to 15 and confirmed, and the result is fed back to the add screen by
		// hand.
		Intent pick = shadowOf(add2).getNextStartedActivityForResult().intent;
		WheelViewDateActivity wheel = Robolectric.buildActivity(WheelViewDateActivity.class, pick).setup().get();
		assertEquals("预计到场时间", text(wheel, R.id.txt_wheel_title));
		// The first eight characters of the passed date are split 4, 2 and 2 into year, month and
		// day. They are then expected both in the label and in the stored time, with hour 15 and
		// zero minutes and seconds.
		String day = pick.getStringExtra("date").substring(0, 8);
		((NumberPicker) wheel.findViewById(R.id.wheel_time)).setValue(15);
		wheel.findViewById(R.id.btn_date_return).performClick();
		shadowOf(add2).receiveResult(pick, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		assertEquals(day.substring(0, 4) + "年" + day.substring(4, 6) + "月" + day.substring(6) + "日15时",
				text(add2, R.id.txt_add_time));
		type(add2, R.id.edt_add_username, "覃峰");
		type(add2, R.id.edt_add_phone, "13900002002");
		type(add2, R.id.edt_add_remark, "周末看房");
		assertEquals("客户报备成功", toastAfter(() -> add2.findViewById(R.id.layout_submit).performClick()));
		Map<String, String> c2 = client("覃峰");
		assertEquals("4", c2.get("LouPan_ID"));
		assertEquals(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + "T15:00:00",
				c2.get("ComeToTime"));
		assertEquals("周末看房", c2.get("CustomeRemarks"));
		// 从列表打开的：客户标签回到前面并重新加载
		assertEquals(R.id.tab_button2, ((android.widget.RadioGroup) tab.findViewById(R.id.tab_radiogroup)).getCheckedRadioButtonId());
		assertFalse(fragment.isHidden());
		waitUntil(() -> texts(row(list, 0)).contains("覃峰"));
		// The newer report comes first, which pushes the earlier one down to row 1.
		assertEquals(List.of("宋佳", "青秀·江悦府", "审核中"), texts(row(list, 1)));
	}

	/** 客户列表：一页十个，翻页、关键字搜索，长按报备过期的客户删除，审核中的客户长按不问 */
	@Test
	public void clientListPagesSearchesAndDeletes() {
		login("13800000001");
		// The first page is full at 10 rows, so the footer shows; the second page adds one row, 10
		// + 1 = 11, and the footer then hides.
		assertEquals(10, rows(list).getCount());
		assertEquals(List.of("张伟", "凤岭·云璟花园", "审核中"), texts(row(list, 0)));
		assertTrue(footerShown(list));
		((CustomListView2) list).getFooterView().performClick();
		waitUntil(() -> rows(list).getCount() == 11);
		assertEquals(List.of("莫凡", "兴宁·邕江壹号", "不通过"), texts(row(list, 10)));
		assertFalse(footerShown(list));

		search("1005");
		waitUntil(() -> rows(list).getCount() == 1);
		assertEquals(List.of("周敏", "良庆·五象新城", "已成交"), texts(row(list, 0)));
		// Closing the search and then searching with an empty keyword returns the list to the
		// first page of 10.
		fragment.getView().findViewById(R.id.client_close).performClick();
		search("");
		waitUntil(() -> rows(list).getCount() == 10);

		int underReview = indexOf(list, "张伟");
		ShadowDialog.reset();
		// An under-review client must not raise the delete dialog.
		longPress(list, underReview);
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomNoticeDialog);

		longPress(list, indexOf(list, "吴刚"));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否要删除该客户？"));
		// The left button confirms the delete; only the chosen client is removed from the server.
		assertEquals("删除成功", toastAfter(() -> ask.findViewById(R.id.Button_left).performClick()));
		assertNull(client("吴刚"));
		assertNotNull(client("张伟"));
		// With 11 clients minus the deleted one, the reload shows all 10 on one page, and the
		// former 11th row now sits at index 9.
		waitUntil(() -> rows(list).getCount() == 10 && texts(row(list, 9)).contains("莫凡"));
	}

	/** 客户详情：已成交、已结算的客户；不通过、没有佣金的客户显示“--”和状态说明 */
	@Test
	public void clientDetailShowsTimesStateCommissionAndSettlement() {
		login("13800000001");
		tap(list, indexOf(list, "黄磊"));
		ClientDetailActivity d = next(ClientDetailActivity.class);
		waitUntil(() -> text(d, R.id.txt_client_name).length() > 0);
		assertEquals("13900001004", text(d, R.id.txt_client_phone));
		assertEquals("凤岭·云璟花园", text(d, R.id.txt_client_buildname));
		// Times are shown with four spaces between the date and the hour.
		assertEquals("2025年03月08日    15时", text(d, R.id.txt_cilent_attendtime));
		assertEquals("2025年03月07日    11时", text(d, R.id.txt_cilent_reporttime));
		assertEquals("已成交", text(d, R.id.txt_cilent_state));
		assertEquals("¥8000", text(d, R.id.txt_cilent_brokerage));
		assertEquals("是", text(d, R.id.txt_cilent_isprovide));
		assertEquals("2025年04月10日", text(d, R.id.txt_cilent_providetime));
		// The state-info row is hidden for a completed client and shown, with the reason, for a
		// refused one.
		assertEquals(View.GONE, d.findViewById(R.id.SateInfo_View).getVisibility());

		tap(list, indexOf(list, "刘洋"));
		ClientDetailActivity d2 = next(ClientDetailActivity.class);
		waitUntil(() -> text(d2, R.id.txt_client_name).length() > 0);
		assertEquals("不通过", text(d2, R.id.txt_cilent_state));
		assertEquals("¥--", text(d2, R.id.txt_cilent_brokerage));
		assertEquals("否", text(d2, R.id.txt_cilent_isprovide));
		assertEquals(View.VISIBLE, d2.findViewById(R.id.SateInfo_View).getVisibility());
		assertEquals("该客户已由其他经纪人报备", text(d2, R.id.txt_cilent_stateinfo));
	}

	/** 公司账号：客户标签是员工列表（搜索），点员工看到他已通过的客户，点客户看详情 */
	@Test
	public void companySeesItsAgentsAndOneAgentsApprovedClients() {
		login("13800000002");
		// A company account sees an employee-list heading and no add-client button.
		List<String> screen = texts(fragment.getView());
		assertTrue(screen.contains("员工列表"));
		assertFalse(screen.contains("添加客户"));
		assertEquals(2, rows(list).getCount());
		assertEquals(List.of("王芳", "13800000003", "报备：5人"), texts(row(list, 0)));
		assertEquals(List.of("陈强", "13800000004", "报备：3人"), texts(row(list, 1)));
		search("陈");
		waitUntil(() -> rows(list).getCount() == 1);
		search("");
		waitUntil(() -> rows(list).getCount() == 2);

		tap(list, indexOf(list, "王芳"));
		EmployeeDetailActivity e = next(EmployeeDetailActivity.class);
		ListView clients = (ListView) e.findViewById(R.id.listView1);
		// Three rows: data row 0 is the employee header with totals, and rows 1 and 2 are approved
		// clients.
		waitUntil(() -> rows(clients).getCount() == 3);
		List<String> head = texts(row(clients, 0));
		assertTrue(head.containsAll(List.of("王芳", "13800000003", "南宁安居房产经纪有限公司", "¥5500", "¥3500")));
		assertEquals(List.of("林洁", "¥3500", "未结算"), texts(row(clients, 1)));
		assertEquals(List.of("何东", "¥5500", "已结算"), texts(row(clients, 2)));
		// 列表回收视图：头部的视图拿去给客户行用之后，各行仍写进自己的视图
		Adapter a = rows(clients);
		// The first view renders row 1 and is then offered to the header row as a recycled view.
		// Whatever the header returns is offered to row 2, and row 1 is rendered into the first
		// view again. Both client views must still show their own data.
		View first = a.getView(1, null, clients);
		View second = a.getView(2, a.getView(0, first, clients), clients);
		a.getView(1, first, clients);
		assertEquals(List.of("林洁", "¥3500", "未结算"), texts(first));
		assertEquals(List.of("何东", "¥5500", "已结算"), texts(second));
		// 列表的第 0 行是下拉刷新的头部，第 1 行是员工的头部
		clients.performItemClick(row(clients, 1), 2, 0);
		ClientDetailActivity d = next(ClientDetailActivity.class);
		waitUntil(() -> text(d, R.id.txt_client_name).length() > 0);
		assertEquals("林洁", text(d, R.id.txt_client_name));
		assertEquals("报备成功", text(d, R.id.txt_cilent_state));
		assertEquals("¥3500", text(d, R.id.txt_cilent_brokerage));
	}

	// ------------------------------------------------ 规则和出错的路径 ------------------------------------------------

	/** uploadinfo 的检查各有提示且不发请求；报备规则按钮要先选楼盘 */
	@Test
	public void reportChecksNameThenPhoneThenOwnPhoneThenBuilding() {
		login("13800000001");
		// This count is compared at the end to show that no failed check stored a report.
		int before = server.rows("clients").size();
		ClientAddActivity add = openAddFromTitle();
		View submit = add.findViewById(R.id.layout_submit);
		// Before a building is chosen, the title button only shows a toast.
		assertEquals("请选择一个意向楼盘", toastAfter(() -> add.findViewById(R.id.Relative_bar_right).performClick()));
		assertEquals("请输入姓名", toastAfter(submit::performClick));
		type(add, R.id.edt_add_username, "宋佳");
		// Each case fails the phone check: empty, ten digits, a number starting with 12, only
		// three masking stars, and a letter among the digits.
		for (String wrong : new String[] { "", "1390000100", "12900001001", "139***01001", "139****10a1" }) {
			type(add, R.id.edt_add_phone, wrong);
			assertEquals(wrong, "请输入正确的手机号码", toastAfter(submit::performClick));
		}
		// The account's own number is refused. A number masked with four stars passes the phone
		// check and reaches the building check, which comes last.
		type(add, R.id.edt_add_phone, "13800000001");
		assertEquals("不能报备自己", toastAfter(submit::performClick));
		type(add, R.id.edt_add_phone, "139****0001");
		assertEquals("请选择意向楼盘", toastAfter(submit::performClick));
		assertEquals(before, server.rows("clients").size());
		assertFalse(add.isFinishing());
	}

	/** 两个楼盘同名：下拉里各占一行，选后面的楼盘，报备的就是它 */
	@Test
	public void sameNamedBuildingsKeepTheirOwnRows() throws Exception {
		// Rewrites the single stub data line with this prefix, giving that building another
		// building's name, so two dropdown rows share one name.
		serveData(l -> l.startsWith("2\t1\t101\t50102\t") ? l.replace("青秀·江悦府", "凤岭·云璟花园") : l);
		login("13800000001");
		ClientAddActivity add = openAddFromTitle();
		type(add, R.id.edt_add_username, "宋佳");
		type(add, R.id.edt_add_phone, "13900004004");
		ListView drop = houseDropdown(add);
		assertEquals("凤岭·云璟花园", drop.getAdapter().getItem(1));
		// Position 2 shows and reports the building with id 3, so rows with the same name were
		// neither merged nor shifted.
		drop.performItemClick(drop.getAdapter().getView(2, null, drop), 2, 2);
		assertEquals("东盟·汇景湾", text(add, R.id.txt_add_house));
		assertEquals("客户报备成功", toastAfter(() -> add.findViewById(R.id.layout_submit).performClick()));
		assertEquals("3", client("宋佳").get("LouPan_ID"));
	}

	/** 刷新的结果还没显示就开始加载下一页：刷新的那次作废，列表是原来的一页加上下一页，没有重复 */
	@Test
	public void loadStartedBeforeTheLastResultIsShownReplacesIt() throws Exception {
		login("13800000001");
		search("");
		Thread.sleep(1000); // 刷新的结果已发出，还没处理
		((CustomListView2) list).getFooterView().performClick();
		Thread.sleep(1000);
		// The list ends as the first page plus the second, 10 + 1 = 11, with the first client
		// still at row 0 and no page repeated.
		waitUntil(() -> rows(list).getCount() == 11);
		assertEquals(List.of("张伟", "凤岭·云璟花园", "审核中"), texts(row(list, 0)));
		assertEquals(List.of("莫凡", "兴宁·邕江壹号", "不通过"), texts(row(list, 10)));
	}

	/** 报备规则按钮：通过审核的经纪人看到所选楼盘的报备规则 */
	@Test
	public void filingRulesOnlyForApprovedAgents() {
		login("13800000001");
		tab.findViewById(R.id.tab_button1).performClick();
		ListView buildings = (ListView) tab.findViewById(R.id.list1);
		waitUntil(() -> buildings.getAdapter() != null && buildings.getAdapter().getCount() > 2);
		row(buildings, indexOf(buildings, "凤岭·云璟花园")).findViewById(R.id.Add_View).performClick();
		ClientAddActivity add = next(ClientAddActivity.class);
		// On an approved account, the title button opens the rules screen with the selected
		// building's rules text.
		add.findViewById(R.id.Relative_bar_right).performClick();
		ContentTipsActivity tips = next(ContentTipsActivity.class);
		assertTrue(texts(tips.getWindow().getDecorView()).contains("提前2小时报备，到访有效期3天"));
	}

	/** 审核中的经纪人：看不到报备规则，报备被后台拒绝 */
	@Test
	public void agentUnderReviewSeesNoRulesAndIsRefused() {
		login("13800000005");
		ClientAddActivity add = openAddFromTitle();
		type(add, R.id.edt_add_username, "宋佳");
		type(add, R.id.edt_add_phone, "13900003003");
		ListView drop = houseDropdown(add);
		// Picks dropdown row 0 so the building check is passed, and the remaining refusals come
		// from the account's review state.
		drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);
		assertEquals("该账号未通过审核", toastAfter(() -> add.findViewById(R.id.Relative_bar_right).performClick()));
		assertEquals("您的经纪人资格尚未通过审核", toastAfter(() -> add.findViewById(R.id.layout_submit).performClick()));
		assertNull(client("宋佳"));
		assertFalse(add.isFinishing());
	}

	/** 每种状态的文字和边框；只有不通过（1）和报备过期（4）的客户长按时问是否删除 */
	@Test
	public void stateLabelsFramesAndWhichClientsMayBeDeleted() {
		login("13800000001");
		int count = server.rows("clients").size();
		// Expected label and frame drawable for each of the six state codes; refused and expired
		// share the gray frame.
		Map<String, String> label = Map.of("0", "审核中", "1", "不通过", "2", "报备成功", "3", "已成交", "4", "报备过期",
				"5", "非首次进场");
		Map<String, Integer> frame = Map.of("0", R.drawable.shape_green_frame_white_fill_line,
				"1", R.drawable.shape_gray_frame_white_fill_line, "2", R.drawable.shape_orange_frame_white_fill_line,
				"3", R.drawable.shape_red_frame_white_fill_line, "4", R.drawable.shape_gray_frame_white_fill_line,
				"5", R.drawable.shape_blue_frame_white_fill_line);
		Map<String, Boolean> seen = new HashMap<String, Boolean>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			String state = ((ClientItem) rows(list).getItem(i)).getState();
			TextView view = (TextView) row(list, i).findViewById(R.id.txt_client_state);
			assertEquals(label.get(state), view.getText().toString());
			assertEquals((int) frame.get(state), shadowOf(view.getBackground()).getCreatedFromResId());
			ShadowDialog.reset();
			// Each row is long-pressed in turn. When a dialog asks, its right button is clicked
			// and no client is deleted, as the final count shows.
			boolean consumed = longPress(list, i);
			Dialog d = ShadowDialog.getLatestDialog();
			boolean asks = d instanceof CustomNoticeDialog && d.isShowing();
			assertEquals(state, state.equals("1") || state.equals("4"), asks);
			// 问删除时长按已处理，不会再打开客户详情
			assertEquals(state, asks, consumed);
			if (asks)
				d.findViewById(R.id.Button_right).performClick();
			seen.put(state, asks);
		}
		// The first page must hold all six states for the loop to have covered every case.
		assertEquals(6, seen.size());
		assertEquals(count, server.rows("clients").size());
	}

	/** 账号在别处登录后，员工的客户列表得到 errorcode 444，提示重新登录 */
	@Test
	public void signedInElsewhereShowsToast() throws Exception {
		login("13800000002");
		// Signing the same account in again leaves this session's next request, the employee's
		// client list, failing.
		logInElsewhere("13800000002");
		tap(list, 0);
		EmployeeDetailActivity e = next(EmployeeDetailActivity.class);
		waitUntil(() -> "该账号在别处登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// Only the employee header row remains, since no client rows were loaded.
		assertEquals(1, rows((ListView) e.findViewById(R.id.listView1)).getCount());
	}
}

package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.activity.AdWebActivity;
import com.talnono.activity.BuildingDetailActivity;
import com.talnono.activity.ClientAddActivity;
import com.talnono.activity.ContentDetailActivity;
import com.talnono.activity.ContentTipsActivity;
import com.talnono.activity.LoginActivity;
import com.talnono.activity.SelectCityActivity;
import com.talnono.activity.TabActivity;
import com.talnono.bll.MoreBll;
import com.talnono.main.R;
import com.talnono.model.BuildItem;
import com.talnono.util.AppInfo;
import com.talnono.view.CustomListView2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 楼盘标签：列表（分页、搜索、区域筛选）、切换城市、楼盘详情、拨打售楼部电话、从列表报备客户 */
public class BuildingsTest extends AppTestBase {

	/**
	 * Kept so tests can drive the tab screen's lifecycle: pause/resume after login, destroy while
	 * loading.
	 */
	private ActivityController<TabActivity> tabController;
	private TabActivity tab;
	private CustomListView2 list;

	// ------------------------------------------------ 工作 ------------------------------------------------

	@Test
	public void buildingList() {
		start();
		assertTrue(texts(tab.findViewById(R.id.include)).containsAll(List.of("南宁站", "楼盘列表", "登录")));
		// The first page holds 10 rows. The next page holds only 1.
		assertEquals(10, rows().size());
		assertEquals(List.of("最高8000元/套", "[青秀区]", "凤岭·云璟花园", "报备客户"), rowTexts(0));
		assertEquals("最高--元/套", rowTexts(3).get(0));
		waitPicture(rowView(0).findViewById(R.id.img_builditem_img));

		// 滑到底加载下一页
		scrollToEnd();
		waitUntil(() -> rows().size() == 11);

		// 关键字：有字时出现清除按钮，键盘的搜索键搜索
		EditText key = (EditText) tab.findViewById(R.id.edt_build_buildname);
		View clear = tab.findViewById(R.id.build_close);
		key.setText("五象");
		assertEquals(View.VISIBLE, clear.getVisibility());
		// The keyboard's search action runs the search, just like the search button.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> names().equals(List.of("江南·五象花园", "良庆·五象新城")));
		clear.performClick();
		assertEquals(View.GONE, clear.getVisibility());

		// 区域下拉
		tab.findViewById(R.id.build_website).performClick();
		// Index 0 is "全部区域", so item 2 is "兴宁区".
		shadowOf(waitPopupList()).performItemClick(2);
		waitUntil(() -> names().equals(List.of("兴宁·邕江壹号", "朝阳·锦绣花园")));
		assertEquals("兴宁区", ((TextView) tab.findViewById(R.id.txt_build_area)).getText().toString());

		// 搜不到：暂无数据
		key.setText("不存在的楼盘");
		tab.findViewById(R.id.build_search).performClick();
		// valueOf turns the CharSequence into a String, so equals can compare it.
		waitUntil(() -> "暂无数据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows().size());

		// 下拉刷新
		key.setText("");
		pullDown();
		waitUntil(() -> rows().size() == 2);

		// 标题的登录按钮
		tab.findViewById(R.id.Relative_bar_right).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void switchCityReloadsListWithAllAreas() {
		start();
		tab.findViewById(R.id.build_website).performClick();
		// Item 1 is "青秀区", which has 3 buildings.
		shadowOf(waitPopupList()).performItemClick(1);
		waitUntil(() -> rows().size() == 3);

		tab.findViewById(R.id.Relative_bar_left).performClick();
		// The started Intent is kept so that receiveResult can match it to the request.
		Intent forCity = nextIntent();
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, forCity).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.list);
		waitUntil(() -> cities.getChildCount() == 4);
		assertEquals("南宁站", ((TextView) city.findViewById(R.id.tv_cityName)).getText().toString());
		assertEquals(List.of("南宁站", "柳州站", "桂林站", "北海站"), texts(cities));
		assertEquals(4, app().cityList.size());
		cities.getChildAt(1).findViewById(R.id.citylayout_oncheck).performClick();
		assertTrue(city.isFinishing());
		// The city screen's result is handed back to the tab by hand.
		shadowOf(tab).receiveResult(forCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		waitUntil(() -> rows().size() == 3 && names().contains("柳州·鱼峰山居"));
		assertEquals("柳州站", ((TextView) tab.findViewById(R.id.txt_city)).getText().toString());
		assertEquals("全部区域", ((TextView) tab.findViewById(R.id.txt_build_area)).getText().toString());
		// "1" is only the default when nothing is stored. The second city stores "2".
		assertEquals("2", AppInfo.getSettingFromSharedPreferences(tab, "cityId", "1"));

		// 区域下拉换成新城市的
		tab.findViewById(R.id.build_website).performClick();
		assertEquals(List.of("全部区域", "城中区", "鱼峰区"), texts(waitPopupList()));

		// 再打开：城市列表不再请求，直接用 app.cityList
		server.stop();
		tab.findViewById(R.id.Relative_bar_left).performClick();
		SelectCityActivity again = next(SelectCityActivity.class);
		assertEquals("柳州站", ((TextView) again.findViewById(R.id.tv_cityName)).getText().toString());
		assertEquals(4, ((ListView) again.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void detailShowsEveryFieldAndOpensItsPages() {
		start();
		BuildingDetailActivity d = openDetail(0);
		// The first two texts of the window are the title and the login button.
		assertEquals(List.of("楼盘详情", "登录"), texts(d.findViewById(R.id.TextView_bar_title).getRootView()).subList(0, 2));
		List<String> t = texts(d.getWindow().getDecorView());
		for (String s : new String[] { "凤岭·云璟花园", "均价12800元", "97折，团购再减1万", "青秀区凤岭北路18号",
				"4000-000-000转8101", "8号楼加推89-128㎡三房", "成交奖励2000元/套", "8000元/套", "网签后30个工作日内结算",
				"2025-01-01至2025-12-31", "2025年12月31日    23时", "南宁云璟置业有限公司", "住宅 商铺", "1280", "35.0%", "3.2", "86000.00㎡",
				"2.8元/平米/月", "精装修", "6路、34路、B12路" })
			assertTrue(s + " in " + t, t.contains(s));
		waitPicture(d.findViewById(R.id.img_build));

		d.findViewById(R.id.layout_favourable).performClick();
		ContentDetailActivity fav = next(ContentDetailActivity.class);
		assertTrue(texts(fav.getWindow().getDecorView()).containsAll(List.of("优惠", "97折，团购再减1万")));
		d.findViewById(R.id.layout_areaaddress).performClick();
		ContentDetailActivity addr = next(ContentDetailActivity.class);
		assertTrue(texts(addr.getWindow().getDecorView()).containsAll(List.of("楼盘地址", "青秀区凤岭北路18号")));
		d.findViewById(R.id.layout_link).performClick();
		AdWebActivity web = next(AdWebActivity.class);
		assertEquals("http://m.listing-site.example/newhouse/h50101.shtml", web.getIntent().getStringExtra("url"));

		// 未登录：结算一行提示，底栏和标题的登录按钮去登录
		d.findViewById(R.id.layout_commissionSettlement).performClick();
		assertEquals("您未登录", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.bottom_layout).performClick();
		next(LoginActivity.class);
		d.findViewById(R.id.Relative_bar_right).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void callSalesOfficeIsPlacedAndRecorded() {
		login("13800000001");
		start();
		BuildingDetailActivity d = openDetail(0);
		d.findViewById(R.id.layout_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("现在就拨打电话给凤岭·云璟花园售楼部：4000-000-000转8101"));
		dialog.findViewById(R.id.Button_right).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Dashes are dropped; the commas and trailing # are percent-encoded: "4000-000-000,,8101"
		// becomes "4000000000%2c%2c8101%23".
		assertEquals("tel:4000000000%2c%2c8101%23", call.getDataString());
		// The call record is sent in the background after dialing, so the test waits for it.
		waitUntil(() -> server.rows("calls").size() == 1);
		Map<String, String> rec = server.rows("calls").get(0);
		assertEquals("13800000001", rec.get("Tel"));
		assertEquals("4000-000-000,,8101", rec.get("Tel400"));
		assertEquals("凤岭·云璟花园", rec.get("NewHouseName"));
		// 记录没送到：得到 null，不是楼盘 id
		server.stop();
		assertNull(new MoreBll(app()).AddTel400("13800000001", "4000-000-000,,8101", "1"));
	}

	@Test
	public void reportClientFromRow() {
		start();
		// While logged out, reporting a client opens login instead.
		rowView(1).findViewById(R.id.Add_View).performClick();
		next(LoginActivity.class);

		login("13800000001");
		assertFalse(tab.findViewById(R.id.Relative_bar_right).isShown());
		rowView(1).findViewById(R.id.Add_View).performClick();
		ClientAddActivity add = next(ClientAddActivity.class);
		// Row 1 is the building with id "2".
		assertEquals("2", add.getIntent().getStringExtra("id"));
		assertEquals("2", ((BuildItem) add.getIntent().getSerializableExtra("builditem")).getBid());
		assertTrue(texts(add.getWindow().getDecorView()).contains("青秀·江悦府"));
	}

	// ------------------------------------------------ 规则 ------------------------------------------------

	/** 分页的边界：最后一页只有一个楼盘（按单个对象读），之后没有下一页；只有一个结果的搜索；不满一页的城市 */
	@Test
	public void pagingBoundsAndOneEntryPage() {
		start();
		// The footer stays visible while more pages remain.
		assertTrue(footerShown());
		scrollToEnd();
		waitUntil(() -> rows().size() == 11);
		// Row 10 is the only entry on the last page. In each row, text 2 is the name (after the
		// price and the area).
		assertEquals("龙岗·蓝湾花园", rowTexts(10).get(2));
		assertFalse(footerShown());

		EditText key = (EditText) tab.findViewById(R.id.edt_build_buildname);
		key.setText("锦绣");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> names().equals(List.of("朝阳·锦绣花园")));
		assertFalse(footerShown());
		assertEquals(List.of("最高3000元/套", "[兴宁区]", "朝阳·锦绣花园", "报备客户"), rowTexts(0));
	}

	/** 区域筛选：只列出有楼盘的区域；和关键字一起用；换回全部区域；没有楼盘的城市没有区域可选；请求失败 */
	@Test
	public void areaFilterAndFailedLoads() {
		start();
		tab.findViewById(R.id.build_website).performClick();
		ListView options = waitPopupList();
		// 邕宁区没有楼盘
		assertEquals(List.of("全部区域", "青秀区", "兴宁区", "西乡塘区", "江南区", "良庆区"), texts(options));
		// Index 4 is "江南区", counting "全部区域" at index 0.
		shadowOf(options).performItemClick(4);
		waitUntil(() -> names().equals(List.of("江南·五象花园", "白沙·滨江苑")));

		EditText key = (EditText) tab.findViewById(R.id.edt_build_buildname);
		key.setText("五象");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> names().equals(List.of("江南·五象花园")));

		key.setText("");
		tab.findViewById(R.id.build_website).performClick();
		shadowOf(waitPopupList()).performItemClick(0);
		// All areas with an empty key brings back the full first page of 10.
		waitUntil(() -> rows().size() == 10);
		assertEquals("全部区域", ((TextView) tab.findViewById(R.id.txt_build_area)).getText().toString());
		assertTrue(footerShown());

		// 请求失败：网络不给力，列表留着
		server.stop();
		pullDown();
		waitUntil(() -> "网络不给力，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A failed refresh keeps the rows already shown.
		assertEquals(10, rows().size());
	}

	/** 刷新的结果还没显示就开始加载下一页：刷新的那次作废，列表是原来的一页加上下一页，没有重复 */
	@Test
	public void loadStartedBeforeTheLastResultIsShownReplacesIt() throws Exception {
		start();
		((EditText) tab.findViewById(R.id.edt_build_buildname)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A real sleep lets the background result be posted while the main looper has not yet run
		// it.
		Thread.sleep(1000); // 刷新的结果已发出，还没处理
		// Starts the next page before the refresh result is handled.
		list.getFooterView().performClick();
		Thread.sleep(1000);
		// 10 + 1 rows: the refresh was dropped, so the first page is not repeated.
		waitUntil(() -> rows().size() == 11);
		assertEquals("凤岭·云璟花园", names().get(0));
		assertEquals("龙岗·蓝湾花园", names().get(10));
	}

	/** 加载中离开标签页：加载框关掉 */
	@Test
	public void leavingWhileLoadingClosesTheDialog() {
		start();
		EditText key = (EditText) tab.findViewById(R.id.edt_build_buildname);
		key.setText("五象");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		tabController.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// 等这次搜索的结果到了再结束，免得它落到后面的测试里
		waitUntil(() -> names().equals(List.of("江南·五象花园", "良庆·五象新城")));
	}

	/** 价格一行：售罄、均价、最低价、最高价、待定 */
	@Test
	public void priceLineRules() {
		start();
		scrollToEnd();
		waitUntil(() -> rows().size() == 11);
		String[] expect = { "均价12800元", "最低价9800元", "已售罄", "最高价15800元", "价格待定" };
		for (int i = 0; i < expect.length; i++) {
			BuildingDetailActivity d = openDetail(i);
			assertEquals(expect[i], ((TextView) d.findViewById(R.id.tv_price)).getText().toString());
		}
	}

	/** 结算一行和底栏按账号：通过的经纪人看报备规则、去报备；审核中的提示；公司账号没有底栏 */
	@Test
	public void settlementAndBottomBarByAccount() {
		login("13800000001");
		start();
		BuildingDetailActivity d = openDetail(0);
		assertFalse(d.findViewById(R.id.Relative_bar_right).isShown());
		d.findViewById(R.id.layout_commissionSettlement).performClick();
		ContentTipsActivity tips = next(ContentTipsActivity.class);
		assertTrue(texts(tips.getWindow().getDecorView()).containsAll(List.of("报备规则", "提前2小时报备，到访有效期3天")));
		d.findViewById(R.id.bottom_layout).performClick();
		Intent add = nextIntent();
		assertEquals(ClientAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("1", add.getStringExtra("id"));

		// Logging in as another account replaces the first. The detail is reopened so it reflects
		// the new account.
		login("13800000005");
		d = openDetail(0);
		d.findViewById(R.id.layout_commissionSettlement).performClick();
		assertEquals("该账号未通过审核，不可查看报备规则", ShadowToast.getTextOfLatestToast());

		// 公司账号：详情没有底栏，列表的行没有报备区
		login("13800000002");
		d = openDetail(0);
		assertEquals(View.GONE, d.findViewById(R.id.bottom_layout).getVisibility());
		// Refreshing rebuilds the rows for the company account.
		pullDown();
		waitUntil(() -> rowView(0).findViewById(R.id.Add_View).getVisibility() == View.GONE);
	}

	// ------------------------------------------------ 帮手 ------------------------------------------------

	/** 跳过引导页启动，等楼盘列表第一页 */
	private void start() {
		skipGuide();
		launch();
		Intent intent = nextIntent();
		assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
		tabController = Robolectric.buildActivity(TabActivity.class, intent).setup();
		tab = tabController.get();
		list = (CustomListView2) tab.findViewById(R.id.list1);
		waitUntil(() -> rows().size() > 0);
	}

	/** 经登录界面登录 */
	private void login(String phone) {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		logIn(c.get(), phone, "123456");
		// Removes screens started during login, so the next nextIntent sees only what the test
		// triggers.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Pauses and resumes the tab, as when coming back from the login screen.
		if (tabController != null)
			tabController.pause().resume();
	}

	private ListAdapter adapter() {
		// The list wraps its adapter with header and footer views. Counting the wrapped adapter
		// leaves them out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private List<BuildItem> rows() {
		List<BuildItem> r = new ArrayList<BuildItem>();
		for (int i = 0; i < adapter().getCount(); i++)
			r.add((BuildItem) adapter().getItem(i));
		return r;
	}

	private List<String> names() {
		List<String> r = new ArrayList<String>();
		for (BuildItem b : rows())
			r.add(b.getBuildname());
		return r;
	}

	/** 列表第 i 行，滚到看得见 */
	private View rowView(int i) {
		// List position i+1 because of the header at position 0. Child index is relative to the
		// first visible one: i=3 with first visible 2 gives child 2.
		list.setSelection(i + 1);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private List<String> rowTexts(int i) {
		return texts(rowView(i));
	}

	/** 图片从替身的图片主机下载下来显示（stubs/data/img 的 220×100 占位图） */
	private void waitPicture(View image) {
		waitUntil(() -> ((ImageView) image).getDrawable() instanceof BitmapDrawable);
		// 220 is the width of the placeholder image.
		assertEquals(220, ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth());
	}

	private boolean footerShown() {
		// The footer is hidden by giving it zero height, not by changing its visibility.
		return list.getFooterView().getLayoutParams().height != 0;
	}

	private BuildingDetailActivity openDetail(int i) {
		rowView(i).findViewById(R.id.txt_builditem_buildname).performClick();
		BuildingDetailActivity d = next(BuildingDetailActivity.class);
		// The price is filled in only after the detail has loaded.
		waitUntil(() -> ((TextView) d.findViewById(R.id.tv_price)).getText().length() > 0);
		return d;
	}

	/** 手指在列表上往上划，直到底部 */
	private void scrollToEnd() {
		// At most 30 swipes. It stops once the last position, the footer, is visible. Each swipe
		// moves up from the bottom in 20-pixel steps.
		for (int n = 0; n < 30 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			long t = SystemClock.uptimeMillis();
			int h = list.getHeight();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 10, 0));
			for (int y = h - 10; y >= 10; y -= 20)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + h - y, MotionEvent.ACTION_MOVE, 100, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 10, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 在列表顶上往下拉 */
	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Drags from y=10 to y=610 in 50-pixel steps (13 moves), all with the same event time.
		for (int y = 10; y <= 610; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	private PopupWindow waitPopup() {
		// Waits until the latest popup exists and is showing.
		waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
		return latestPopup();
	}

	private ListView waitPopupList() {
		return (ListView) waitPopup().getContentView().findViewById(R.id.listview);
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}

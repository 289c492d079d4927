package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.TabActivity;
import com.talnono.main.R;
import com.talnono.util.AppInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 启动：闪屏 → 引导页 → 标签页（默认城市的楼盘）；以后再启动跳过引导页 */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenBuildingsOfDefaultCity() {
		launch();
		FirstSetupActivity guide = next(FirstSetupActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		waitUntil(() -> pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners())
				page.performClick();
		}
		TabActivity tab = next(TabActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.list1);
		waitUntil(() -> list.getChildCount() > 2);
		assertTrue(texts(tab.getWindow().getDecorView()).contains("南宁站"));
		assertTrue(texts(list).contains("凤岭·云璟花园"));
	}

	@Test
	public void laterStartSkipsGuide() {
		AppInfo.setSettingToSharedPreferences(RuntimeEnvironment.getApplication(), "first_setup", false);
		AppInfo.setSettingToSharedPreferences(RuntimeEnvironment.getApplication(), "oldversion",
				AppInfo.getAppVersion(RuntimeEnvironment.getApplication()));
		launch();
		next(TabActivity.class);
	}
}

package com.talnono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.TabActivity;
import com.talnono.main.R;

import org.junit.Test;

/** 启动：闪屏 → 引导页 → 标签页（默认城市的楼盘）；以后再启动跳过引导页 */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenBuildingsOfDefaultCity() {
		launch();
		FirstSetupActivity guide = next(FirstSetupActivity.class);
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
		finishGuide(guide);
		TabActivity tab = next(TabActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.list1);
		// The list fills only after the buildings answer arrives, so the text checks first wait
		// for more than two rows.
		waitUntil(() -> list.getChildCount() > 2);
		assertTrue(texts(tab.getWindow().getDecorView()).contains("南宁站"));
		assertTrue(texts(list).contains("凤岭·云璟花园"));
	}

	@Test
	public void laterStartSkipsGuide() {
		// This has to run before launch(), so that the first screen after the splash is the tab
		// page.
		skipGuide();
		launch();
		next(TabActivity.class);
	}
}

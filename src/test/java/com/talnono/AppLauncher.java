/*
 * Launches the app as if from the home screen, then follows each intent the current screen starts,
 * building that activity and printing its class name and visible texts, until the tab screen
 * appears. The setup guide is paged through and finished along the way.
 */
package com.talnono;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.TabActivity;
import com.talnono.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 启动入口（mvn -q test -Dtest=AppLauncher）：起后台替身，像点桌面图标那样启动应用，
 * 跟着每个打开的界面走，打印界面类名和看得见的文字。
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		while (!(screen instanceof TabActivity)) {
			Intent intent = nextIntent();
			screen = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// The tab screen is not printed here; it is printed once, at the end, after its list
			// has more than two child views.
			if (!(screen instanceof TabActivity))
				print(screen);
			if (screen instanceof FirstSetupActivity) {
				System.out.println("  （滑到最后一页并点击）");
				finishGuide((FirstSetupActivity) screen);
			}
		}
		final ListView list = (ListView) screen.findViewById(R.id.list1);
		waitUntil(() -> list.getChildCount() > 2);
		print(screen);
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		for (String t : texts(activity.getWindow().getDecorView()))
			System.out.println("  " + t);
	}
}

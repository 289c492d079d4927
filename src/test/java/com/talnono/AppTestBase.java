package com.talnono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.talnono.activity.FirstSetupActivity;
import com.talnono.activity.LoginActivity;
import com.talnono.application.FXSApplication;
import com.talnono.main.MainActivity;
import com.talnono.main.R;
import com.talnono.util.AppInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 测试基类：每个测试在本进程内起一个后台替身（stubs/data），让应用的请求（HTTP 和 HTTPS）经代理发到它，
 * 然后像手机一样启动界面、等后台线程的结果回到主线程。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Replaced by serveData and stopped after every test.
	 */
	protected BackendServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startBackend() throws Exception {
		proxyTo(BackendServer.start(0, new File("stubs/data")));
	}

	/** 应用的请求经代理发到这个替身；接口走 HTTPS：经替身的 CONNECT 入口，信任替身的自签证书 */
	protected void proxyTo(BackendServer backend) throws Exception {
		server = backend;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
		// Only affects HTTPS connections opened after this call.
		HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.tls().getSocketFactory());
	}

	/** 后台换成 stubs/data 的副本，其中每个 TSV 的每一行先经 edit 改写 */
	protected void serveData(UnaryOperator<String> edit) throws Exception {
		// A new folder under the rule, removed after the test.
		Path dir = tmp.newFolder().toPath();
		// Only .tsv files are copied, so nothing else from stubs/data is in the new directory.
		// listFiles gives null if stubs/data is absent, which fails here.
		for (File f : new File("stubs/data").listFiles((d, n) -> n.endsWith(".tsv")))
			Files.write(dir.resolve(f.getName()), Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).stream()
					.map(edit).collect(Collectors.toList()), StandardCharsets.UTF_8);
		server.stop();
		proxyTo(BackendServer.start(0, dir.toFile()));
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected static FXSApplication app() {
		return (FXSApplication) RuntimeEnvironment.getApplication();
	}

	/** 不是第一次启动：引导页已看过，版本也没变，下次启动直接进标签页 */
	protected static void skipGuide() {
		// Both settings are needed: if either is missing, launching shows the guide again.
		AppInfo.setSettingToSharedPreferences(app(), "first_setup", false);
		AppInfo.setSettingToSharedPreferences(app(), "oldversion", app().appVersion);
	}

	/** 同一账号在另一台手机上登录：直接向后台替身发登录请求，账号换了 token，这台手机的旧 token 失效 */
	protected static void logInElsewhere(String phone) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://api.housing-service.example/api/zygw/Center/CheckPassPort").openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(("passport=" + phone + "&password=123456").getBytes(StandardCharsets.UTF_8));
		}
		// Fails here, instead of later in a test that counts on the old token being invalid.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** 在登录界面输入账号和密码，点登录，等登录界面关闭 */
	protected void logIn(LoginActivity login, String passport, String password) {
		type(login, R.id.edt_login_passport, passport);
		type(login, R.id.edt_login_password, password);
		login.findViewById(R.id.layout_submit).performClick();
		// If login never finishes, waitUntil fails after 20 seconds.
		waitUntil(login::isFinishing);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 用户把引导页滑到最后一页并点它 */
	protected void finishGuide(FirstSetupActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Pages are only created during layout, which runs while the main looper is idled.
		waitUntil(() -> pager.getChildCount() > 0);
		// The pager's children include pages kept beside the current one. Every child with a click
		// listener is clicked, not only the last.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners())
				page.performClick();
		}
	}

	/** 像点桌面图标那样启动应用 */
	protected MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		// setup() takes the screen through create, start, resume and becoming visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** 让主线程处理消息，直到条件成立（最多 20 秒） */
	protected void waitUntil(BooleanSupplier condition) {
		// nanoTime is used so changes to the wall clock can't move the deadline.
		long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
		while (true) {
			// Runs main-thread tasks due within the next 20 ms of the looper's own clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// The condition is checked only after one idle pass, even if it is already true.
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("等待超时");
			try {
				// A real sleep gives background threads, such as network calls, time to post their
				// results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 等应用打开下一个界面，断言它是 cls，并像系统那样把它建起来 */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent started = nextIntent();
		assertNotNull(started.getComponent());
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** 等应用打开下一个界面，返回它的 Intent */
	protected Intent nextIntent() {
		final Intent[] started = new Intent[1];
		// Each call takes the next started Intent off the queue, so ones started earlier and not
		// yet taken come first. A one-element array lets the lambda keep the value.
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** 界面上看得见的文字，按从上到下的顺序 */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides all of its descendants as well.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			// Text that is empty or only spaces is dropped. Order follows the view tree, depth
			// first.
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}
}

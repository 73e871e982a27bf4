/*
 * Robolectric tests that build GameActivity and run it through its lifecycle, then check what it
 * leaves behind. These checks cover the files and preferences made at start, the connectivity
 * receiver, Engine's run flag, the exit menu and the analytics posts. Every test starts a
 * StatsServer on loopback and points sanalyze at it before any activity is built, then stops it
 * afterwards. Singletons such as Engine, NetworkChangeReceiver and NotifyManager outlive one
 * activity, so tests set the values they depend on rather than trusting what earlier tests left.
 */
package com.solletor.cloud.xianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solletor.cloud.Engine;
import com.solletor.cloud.NetworkChangeReceiver;
import com.solletor.cloud.SanalyzeManager;
import com.solletor.cloud.xianyuan.uc.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private Application app;
	private StatsServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StatsServer();
		// Set before any activity exists, so the first post a game makes already reaches this
		// server.
		System.setProperty("sanalyze.server", server.url());
		// the installer makes the app's data folder; the game makes what lies below it
		new File("/data/data/" + app.getPackageName()).mkdirs();
		// Removed so each test sees the file written anew; File.delete only returns false when it
		// is absent.
		new File(app.getString(R.string.init_platform_path)).delete();
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for exchanges still in flight.
		server.stop();
	}

	@Test
	public void startCopiesInitStoresVersionAndRegistersReceiver() throws Exception {
		// a new process starts with mZipAssetFile at 1
		Field zip = GameActivity.class.getDeclaredField("mZipAssetFile");
		zip.setAccessible(true);
		// A null target is accepted only for a static field, so the value holds for every
		// GameActivity built later in this test.
		zip.setInt(null, 1);
		Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// version data left by an older version code: the new one registers its asset size
		File versionData = new File(app.getString(R.string.version_data_path));
		versionData.getParentFile().mkdirs();
		versionData.createNewFile();
		// -1 must be overwritten: the check after start expects 0, so start registers the size
		// itself.
		Engine.GetInstance().SetAssetSize(-1);

		// setup runs create, start, postCreate, resume and visible, so every check below sees a
		// fully started activity.
		ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
		// Engine offers no getter for assetSize, hence the reflection.
		Field size = Engine.class.getDeclaredField("assetSize");
		size.setAccessible(true);
		assertEquals(0, size.getInt(Engine.GetInstance()));
		assertFalse(versionData.exists());
		// The whole file is the word init and one newline, nothing more.
		assertEquals("init\n", new String(Files.readAllBytes(new File(app.getString(R.string.init_platform_path)).toPath())));
		SharedPreferences config = app.getSharedPreferences(app.getString(R.string.config_shared_pref), Context.MODE_PRIVATE);
		// getInt falls back to 0, so reading 1 shows start stored the version code.
		assertEquals(1, config.getInt(app.getString(R.string.version_code), 0));
		// 1 after this first start and 0 after the second below, with the static set to 1 only
		// once at the top.
		assertEquals(1, GameActivity.zipAllAssetFile());
		// Proves start registered a receiver whose filter matches connectivity changes.
		assertTrue(shadowOf(app).hasReceiverForIntent(connectivity));

		// Runs the rest of the lifecycle; destroy must both unregister the receiver and call
		// exitSDK.
		first.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(connectivity));
		// The UC SDK here only logs from exitSDK, so this log line is how the test sees the call.
		assertEquals("exitSDK", ShadowLog.getLogsForTag("UCGameSDK").get(0).msg);

		// A second start in the same process with the static left as the first start set it.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(0, GameActivity.zipAllAssetFile());
	}

	@Test
	public void resumeAndPauseSetRunStateAndResumeReloadsNotifications() {
		NotifyManager.GetInstance().setContext(app);
		// add saves the entry to the file while clear empties only the list in memory, so id 7 is
		// left on disk for resume to reload.
		NotifyManager.add(7, 60, "title", "text", "", 0, 1);
		NotifyManager.clear();

		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// setup ends in resume, so the run flag is already true.
		assertTrue(Engine.GetInstance().getIsrun());
		// The list was cleared above, so id 7 can only have come from the file.
		assertEquals(7, NotifyManager.GetInstance().GetNext().getId());
		controller.pause();
		// pause alone clears the flag; stop is never called here.
		assertFalse(Engine.GetInstance().getIsrun());
	}

	@Test
	public void backKeyShowsExitMenuWhoseButtonsReturnOrExit() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The content frame holds what setContentView added, and its first child is the view from
		// onCreateGLSurfaceView.
		ViewGroup content = activity.findViewById(android.R.id.content);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// dispatchKeyEvent returns what onKeyDown returned, true for back.
		assertTrue(content.getChildAt(0).dispatchKeyEvent(back));
		// ShadowDialog keeps the dialog shown last, here the one ShowMenu built.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		// Return only closes the menu without asking the listener, so the activity keeps running.
		menu.findViewById(R.id.buttonReturn).performClick();
		assertFalse(menu.isShowing());
		assertFalse(activity.isFinishing());

		// The second press builds a new dialog, so it is looked up again rather than reusing the
		// first.
		content.getChildAt(0).dispatchKeyEvent(back);
		menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.buttonChoose).performClick();
		assertFalse(menu.isShowing());
		// Nothing destroys the activity in this test, so this log line comes from the choose path.
		assertEquals("exitSDK", ShadowLog.getLogsForTag("UCGameSDK").get(0).msg);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkChangesAndHelpersFollowTheActiveNetwork() {
		Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, type, subtype, availability and state; subtype 0 is
		// what get_sub_type should echo.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// sendBroadcast only queues delivery; idling the main looper runs onReceive.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConnectivityManager.TYPE_WIFI, NetworkChangeReceiver.get_type());
		assertEquals(0, NetworkChangeReceiver.get_sub_type());
		assertEquals(ConnectivityManager.TYPE_WIFI, GameActivity.get_network());

		// A null active network stands for no connection, and the receiver then stores -1 for
		// both.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, NetworkChangeReceiver.get_type());
		assertEquals(-1, NetworkChangeReceiver.get_sub_type());
		assertEquals(-1, GameActivity.get_network());

		assertTrue(GameActivity.saveDataToRom());
		GameActivity.openBrowser("http://localhost/page");
		// getNextStartedActivity also removes the intent from its queue, so a later call would not
		// see it.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/page", view.getDataString());
	}

	@Test
	public void openPostsDeviceFieldsAndKeepsTheAnsweredKey() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// The open post may land after setup returns, so the test waits for it instead of reading
		// at once.
		JSONObject open = server.await("app_open");
		assertEquals("android_uc_20140528", open.getString("channel"));
		assertEquals("YOUR_APP_ID", open.getString("appid"));
		assertEquals("com.solletor.cloud.xianyuan.uc", open.getString("android_package_name"));
		assertEquals("Android", open.getString("system_name"));
		// Only presence is checked for these, since their values depend on the emulated device.
		assertTrue(open.has("model") && open.has("resolution") && open.has("network"));
		// lastKey is the server's answer to that open; awaitKey returns the key only once the game
		// has stored one.
		assertEquals(server.lastKey, awaitKey());

		// without the phone state permission the phone fields go empty and the game still starts
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// A second start makes a second open post; await already took the first one out of the
		// list.
		Robolectric.buildActivity(GameActivity.class).setup();
		open = server.await("app_open");
		// Joining both fields checks that each is empty; getString would throw if either key were
		// missing.
		assertEquals("", open.getString("phone_number") + open.getString("sim_serial"));
	}

	@Test
	public void eventsReachTheServerWithTheirParametersAndKey() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// The key is awaited first, so the event below goes out with it.
		String key = awaitKey();
		Map<String, String> param = new HashMap<String, String>();
		param.put("level", "3");
		param.put("gold", "120");
		// Reaches the server only through the listener the game set on SanalyzeManager.
		SanalyzeManager.GetInstance().onEvent("level_up", param);

		// The event id becomes the post's type, and each parameter a top-level field beside appid
		// and key.
		JSONObject event = server.await("level_up");
		assertEquals("3", event.getString("level"));
		assertEquals("120", event.getString("gold"));
		assertEquals("YOUR_APP_ID", event.getString("appid"));
		assertEquals(key, event.getString("key"));
	}

	@Test
	public void pausePostsTimeInGameAndResumeRestartsTheCount() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// The preference file where sanalyze keeps its key and timers.
		SharedPreferences info = app.getSharedPreferences("sanalyze_info", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis() / 1000;
		// Fakes a session begun five seconds ago with seven seconds already counted; commit writes
		// at once, so the pause sees both values.
		info.edit().putLong("start_time", now - 5).putLong("online_time", 7).commit();

		controller.pause();
		JSONObject min = server.await("app_min");
		long interval = min.getLong("interval_time");
		// Seconds from start_time to the pause: about 5, with room up to 59 for a slow run.
		assertTrue(interval >= 5 && interval < 60);
		// The interval is added to the stored total: with an interval of 5, the post and the
		// preference both read 12.
		assertEquals(7 + interval, min.getLong("online_time"));
		assertEquals(7 + interval, info.getLong("online_time", 0));

		controller.resume();
		// resume stores a fresh start_time no earlier than the now taken before the fake one was
		// written.
		assertTrue(info.getLong("start_time", 0) >= now);
	}

	/**
	 * Polls the log up to 100 times, 50 ms apart, about five seconds, then returns whatever key is
	 * stored, empty if none.
	 */
	private String awaitKey() throws InterruptedException {
		// sanalyze logs "new key" once it has taken in the server's answer
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("test").stream().noneMatch(l -> l.msg.startsWith("new key")); i++) {
			Thread.sleep(50);
		}
		return app.getSharedPreferences("sanalyze_info", Context.MODE_PRIVATE).getString("key", "");
	}
}

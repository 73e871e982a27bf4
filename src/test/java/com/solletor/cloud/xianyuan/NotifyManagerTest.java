/*
 * Robolectric tests for NotifyManager and Notify that cover alarm scheduling, saving and loading
 * the notification file, posting when an alarm fires, and Notify's timing rules. NotifyManager is
 * one shared instance, so setUp clears its list and hands it the application context before every
 * test. Alarms never fire on their own: fire takes the next scheduled alarm from the shadow, sends
 * its PendingIntent and idles the main looper so alarmreceiver runs.
 */
package com.solletor.cloud.xianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solletor.cloud.Engine;
import com.solletor.cloud.xianyuan.uc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
	private Application app;
	/**
	 * The same instance in every test, which is why setUp clears it.
	 */
	private NotifyManager manager = NotifyManager.GetInstance();
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// clear is static and resets whatever earlier tests left in the list.
		NotifyManager.clear();
		// as GameActivity.onResume does
		manager.setContext(app);
	}

	@Test
	public void addSetsOneAlarmForTheReceiverAndRemoveAndClearTakeThemOut() {
		// Taken before add so the alarm time can be bounded on both sides.
		long before = System.currentTimeMillis();
		NotifyManager.add(2, 600, "later", "b", "", 0, 1);
		NotifyManager.add(1, 60, "soon", "a", "", 0, 1);

		// Two entries but one alarm: only the soonest, at 60 seconds, is scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The delay is in seconds: 60 becomes 60000 ms after the time of the add.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		assertEquals(alarmreceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// each add saves every entry
		manager.Load(app);
		// Load rebuilds the list from the file; GetNext gives the soonest entry, id 1, not the one
		// added first.
		assertEquals(1, manager.GetNext().getId());
		NotifyManager.remove(1);
		// With id 1 gone, the 600-second entry is next.
		assertEquals(2, manager.GetNext().getId());
		NotifyManager.clear();
		assertNull(manager.GetNext());
	}

	@Test
	public void saveAndLoadKeepEveryField() {
		Notify notify = new Notify();
		notify.setId(3);
		// A non-ASCII title checks the string encoding: two chars written as six UTF-8 bytes.
		notify.setTitle("标题");
		notify.setDesc("text");
		notify.setRepeatTimes(4);
		// An absolute time in ms, unlike the delay in seconds that add takes.
		notify.setStartTimes(System.currentTimeMillis() + 5000);
		notify.setInterval(7000);
		notify.setSoundPathString("/sound.ogg");
		manager.Add(notify);
		assertTrue(manager.Save(app));

		NotifyManager.clear();
		// Load reads through the context it is given, not one set before
		manager.setContext(null);
		manager.Load(app);
		Notify back = manager.GetNext();
		// Load builds a new object from the file rather than handing back the one added.
		assertNotSame(notify, back);
		assertEquals(3, back.getId());
		assertEquals("标题", back.getTitle());
		assertEquals("text", back.getDesc());
		assertEquals(4, back.getRepeatTimes());
		// The start time is a long and comes back to the exact millisecond.
		assertEquals(notify.getStartTimes(), back.getStartTimes());
		assertEquals(7000, back.getInterval());
		assertEquals("/sound.ogg", back.getSoundPathString());
	}

	@Test
	public void alarmPostsWhileTheGameIsNotRunningAndCountsRepeatsDown() throws Exception {
		// An alarm posts only while this flag is false.
		Engine.GetInstance().setIsrun(false);
		NotifyManager.add(5, 0, "Title", "Text", "", 60, 2);

		fire();
		Notification posted = notifications.getNotification(5);
		assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", posted.extras.getString(Notification.EXTRA_TEXT));
		// The small icon is the app's icon drawable.
		assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
		// One firing used one repeat: 2 became 1.
		assertEquals(1, manager.GetNext().getRepeatTimes());
		// The next alarm lies about the 60-second interval ahead.
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 50000);

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		fire();
		assertEquals(1, notifications.size());
		// No repeats remain, so no further alarm is set.
		assertNull(alarms.peekNextScheduledAlarm());
		manager.Load(app);
		// The spent entry is gone from the file too, so Load finds nothing.
		assertNull(manager.GetNext());
	}

	@Test
	public void alarmPostsNothingWhileTheGameRuns() throws Exception {
		Engine.GetInstance().setIsrun(true);
		NotifyManager.add(6, 0, "Title", "Text", "", 60, 2);
		fire();
		// The alarm fired, yet nothing was posted because the run flag is true.
		assertEquals(0, notifications.size());
	}

	@Test
	public void notifyRules() {
		Notify notify = new Notify();
		notify.setRepeatTimes(2);
		notify.setStartTimes(9000);
		// Before the start time GetNextTime gives the start time itself: 9000 when now is 5000.
		assertEquals(9000, notify.GetNextTime(5000));
		notify.setNotifyTime(500000);
		// IsNotify accepts times within 100000 of the notify time on either side, ends included:
		// 400000 to 600000 around 500000.
		assertTrue(notify.IsNotify(400000) && notify.IsNotify(600000));
		assertFalse(notify.IsNotify(399999) || notify.IsNotify(600001));
		assertFalse(notify.NotifyFinish());
		// Each call uses up one repeat: with 2, the first call gives false and the second gives
		// true.
		assertTrue(notify.NotifyFinish());
		// With no repeats left GetNextTime gives 0, although the start time is still ahead.
		assertEquals(0, notify.GetNextTime(5000));

		// a record cut short does not parse
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		notify.Serialize(out);
		byte[] record = out.toByteArray();
		// Losing the last byte makes the read run short, and Deserialize returns false rather than
		// throwing.
		assertFalse(new Notify().Deserialize(new ByteArrayInputStream(Arrays.copyOf(record, record.length - 1))));
	}

	/**
	 * getNextScheduledAlarm also removes the alarm from the shadow, and it throws a
	 * NullPointerException if nothing is scheduled; send may throw CanceledException.
	 */
	private void fire() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

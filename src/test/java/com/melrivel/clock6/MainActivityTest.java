/*
 * Tests MainActivity under Robolectric by driving its views and options menu, then checking the
 * shown picture, button visibility, toasts, the saved file and the analytics log. Every activity
 * comes from launch, which records it so that stopTickers can end its background ticker thread
 * after the test. startUnlocked also taps the ad first, because the buttons stay hidden until that
 * tap. Private fields are read by reflection through field. After each click or menu action the
 * main looper is idled, so posted work has run before the checks.
 */
package com.melrivel.clock6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdListener;
import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] BUTTONS = { R.id.backButton, R.id.saveButton, R.id.frontButton };
	private final List<MainActivity> started = new ArrayList<>();

	private ActivityController<MainActivity> launch() {
		// setup drives the activity through create, start and resume, so its ticker is already
		// running when this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller.get());
		return controller;
	}

	private MainActivity startUnlocked() {
		MainActivity activity = launch().get();
		activity.findViewById(R.id.adView).performClick();
		return activity;
	}

	/**
	 * getDeclaredField sees only fields declared by owner itself, so the class is passed apart
	 * from the object, as with the listener field of AdView.
	 */
	private static Object field(Class<?> owner, String name, Object of) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	private static Thread ticker(MainActivity activity) throws Exception {
		return (Thread) field(MainActivity.class, "thread", activity);
	}

	// Each test stops the tickers of the activities that it did not destroy.
	@After
	public void stopTickers() throws Exception {
		for (MainActivity activity : started) {
			Thread ticker = ticker(activity);
			// join waits until the thread has ended, so no ticker keeps changing an activity after
			// its test. For a ticker already stopped by destroy, the join returns at once.
			ticker.interrupt();
			ticker.join();
		}
	}

	private static int pic(int n) throws Exception {
		// Looks up the drawable id by name, so pic(5) reads R.drawable.pic_5; an index with no
		// picture throws NoSuchFieldException and fails the test.
		return R.drawable.class.getField("pic_" + n).getInt(null);
	}

	private static int shownPicture(MainActivity activity) {
		ImageView image = activity.findViewById(R.id.avpic);
		// The shadow keeps the resource id the drawable was made from, for comparison with pic(n).
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(MainActivity activity, int id) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		menu.performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertButtons(MainActivity activity, int visibility) {
		for (int id : BUTTONS) {
			assertEquals(visibility, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void startShowsARandomPictureHidesTheButtonsAndHints() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(activity.girlID >= 0 && activity.girlID < 59);
		assertEquals(pic(activity.girlID), shownPicture(activity));
		assertButtons(activity, View.GONE);
		assertEquals(activity.getString(R.string.message), ShadowToast.getTextOfLatestToast());
		assertTrue(ticker(activity).isAlive());
	}

	@Test
	public void tapOnTheAdUnlocksTheButtons() {
		assertButtons(startUnlocked(), View.VISIBLE);
	}

	@Test
	public void dismissWithoutTheTapKeepsTheButtonsHidden() throws Exception {
		MainActivity activity = launch().get();
		AdView ad = activity.findViewById(R.id.adView);
		AdListener listener = (AdListener) field(AdView.class, "listener", ad);
		// These reports skip onLeaveApplication, which the tap in startUnlocked sends between
		// present and dismiss.
		listener.onDismissScreen(ad);
		listener.onPresentScreen(ad);
		listener.onDismissScreen(ad);
		assertButtons(activity, View.GONE);
	}

	// Two taps on the button: from the first picture to the second, then to the wrapped one.
	private void assertTwoTaps(int button, int from, int second, int wrapped) throws Exception {
		MainActivity activity = startUnlocked();
		// Setting girlID changes only the index, so the first tap is judged by the picture it
		// shows. With frontButton from 58 the taps give 59 and then 0; with backButton from 1 they
		// give 0 and then 59.
		activity.girlID = from;
		click(activity, button);
		assertEquals(pic(second), shownPicture(activity));
		click(activity, button);
		assertEquals(wrapped, activity.girlID);
		assertEquals(pic(wrapped), shownPicture(activity));
	}

	@Test
	public void nextShowsTheFollowingPictureAndWrapsPastTheLast() throws Exception {
		assertTwoTaps(R.id.frontButton, 58, 59, 0);
	}

	@Test
	public void backShowsThePreviousPictureAndWrapsBeforeTheFirst() throws Exception {
		assertTwoTaps(R.id.backButton, 1, 0, 59);
	}

	@Test
	public void saveWritesThePictureAsJpegAndSavingAgainOverwritesIt() throws Exception {
		MainActivity activity = startUnlocked();
		File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.saveDir));
		File file = new File(dir, activity.getString(R.string.savePrefix) + activity.girlID + ".jpg");
		assertFalse(dir.exists());
		click(activity, R.id.saveButton);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		// A JPEG file begins with the bytes FF D8.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(jpeg, 2));
		assertEquals(activity.getString(R.string.message3) + file, ShadowToast.getTextOfLatestToast());
		click(activity, R.id.saveButton);
		// A single name after the second save shows that the same file was written again, not a
		// second one.
		assertArrayEquals(new String[] { file.getName() }, dir.list());
	}

	@Test
	public void tickerAdvancesThePictureOnSecondZeroWrappingPastTheLastAndStopsOnDestroy() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		activity.girlID = 59;
		// A second zero comes at most 60 seconds away; the extra 2 seconds are slack before the
		// loop gives up and the assert fails.
		long end = System.currentTimeMillis() + 62000;
		while (activity.girlID == 59 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Idling lets any update the ticker posted to the main looper reach the views while
			// this thread waits.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, activity.girlID);
		assertEquals(pic(0), shownPicture(activity));
		controller.destroy();
		// The join is bounded, so a ticker that keeps running after destroy fails the assert below
		// instead of hanging the run.
		ticker(activity).join(5000);
		assertFalse(ticker(activity).isAlive());
	}

	@Test
	public void hintsShowAtMostTwiceAndNotOnceTheAdWasTapped() throws Exception {
		MainActivity untapped = launch().get();
		MainActivity tapped = startUnlocked();
		int before = ShadowToast.shownToastCount();
		LocalTime now = LocalTime.now();
		// Waits for second 15, 30 or 45, in its first half, so the four calls below most likely
		// fall in that same second.
		while (now.getSecond() % 15 != 0 || now.getSecond() == 0 || now.getNano() > 500_000_000) {
			Thread.sleep(20);
			now = LocalTime.now();
		}
		for (int i = 0; i < 3; i++) {
			untapped.setTimeToTextView();
		}
		tapped.setTimeToTextView();
		// A total of two toasts holds only if the untapped activity shows its hint at most twice
		// and the tapped one never does.
		assertEquals(before + 2, ShadowToast.shownToastCount());
	}

	@Test
	public void supportRecordsLoveAndThanks() {
		MainActivity activity = launch().get();
		select(activity, R.id.support);
		// The analytics class only logs under its tag, so the recorded event is read back from
		// ShadowLog.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("onEvent love")));
		assertEquals(activity.getString(R.string.supportus), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheRedTextAndCloseClosesIt() {
		MainActivity activity = launch().get();
		select(activity, R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.aboutTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		TextView text = (TextView) shadowOf(dialog).getView();
		assertEquals(activity.getString(R.string.aboutContent), text.getText().toString());
		assertEquals(activity.getColor(R.color.red), text.getCurrentTextColor());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitEndsTheAppWithStatusZero() {
		MainActivity activity = launch().get();
		// Starts at -1, so the assert fails if no exit was attempted.
		final int[] status = { -1 };
		SecurityManager before = System.getSecurityManager();
		// Catches the exit so that the test run goes on (Java 17 still lets a test set this).
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				// Throwing stops System.exit, and the exception leaves select to be caught below.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			select(activity, R.id.exit);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void resumeAndPauseReportToAnalytics() {
		ActivityController<MainActivity> controller = launch();
		controller.pause();
		List<String> told = new ArrayList<>();
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MobclickAgent")) {
			told.add(log.msg);
		}
		// The list must match exactly, so launch and pause log nothing else under the tag, and
		// onResume comes before onPause.
		assertEquals(Arrays.asList("onResume " + MainActivity.class.getName(), "onPause " + MainActivity.class.getName()), told);
	}
}

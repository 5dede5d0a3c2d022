package com.melrivel.clock6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final int[] BUTTONS = { R.id.backButton, R.id.saveButton, R.id.frontButton };
	private final List<MainActivity> started = new ArrayList<>();

	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller.get());
		return controller;
	}

	private static Thread ticker(MainActivity activity) throws Exception {
		Field field = MainActivity.class.getDeclaredField("thread");
		field.setAccessible(true);
		return (Thread) field.get(activity);
	}

	// The app never stops its ticker; each test stops the ones it started.
	@After
	public void stopTickers() throws Exception {
		for (MainActivity activity : started) {
			ticker(activity).interrupt();
			ticker(activity).join();
		}
	}

	private static int pic(int n) throws Exception {
		return R.drawable.class.getField("pic_" + n).getInt(null);
	}

	private static int shownPicture(MainActivity activity) {
		ImageView image = activity.findViewById(R.id.avpic);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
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
}

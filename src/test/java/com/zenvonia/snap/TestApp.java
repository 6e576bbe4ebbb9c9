package com.zenvonia.snap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvonia.snap.activity.AddDoodlesActivity;
import com.zenvonia.snap.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Drives the app as a user would: start, taps on labelled buttons, touches, picker results. */
final class TestApp {

	/** The controller of the last started MainActivity. */
	static ActivityController<MainActivity> main;

	static MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Clicks the view under root whose text is the label. */
	static void click(View root, String label) {
		View view = find(root, label);
		assertNotNull(label, view);
		view.performClick();
		idle();
	}

	static void click(Activity activity, String label) {
		click(activity.getWindow().getDecorView(), label);
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Sends one touch event with a pointer at each (x, y) pair; answers whether it was consumed. */
	static boolean touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		boolean consumed = view.dispatchTouchEvent(event);
		event.recycle();
		return consumed;
	}

	/** The second finger goes down or up. */
	static int second(int pointerAction) {
		return pointerAction | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** Taps the doodles button and answers as the picker does when a doodle is chosen. */
	static void pickDoodle(MainActivity activity, int nResId) {
		click(activity, "Doodles");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra(AddDoodlesActivity.EXTRA_RES_ID, nResId));
		idle();
	}
}

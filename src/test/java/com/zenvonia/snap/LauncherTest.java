package com.zenvonia.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;


import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.helper.ResolutionSet;
import com.zenvonia.snap.ui.multitouch.ImageTouchView;
import com.zenvonia.snap.ui.multitouch.PhotoSortrView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app as a launcher would: the manifest's launcher activity, with its main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherStartsMainScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity instanceof MainActivity);
		assertTrue(MainActivity._instance == activity);
		// Turning the phone would make a new screen without the photo and doodles: it stays upright.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, found.get(0).activityInfo.screenOrientation);
		View captured = activity.findViewById(R.id.captured_layout);
		ImageTouchView photo = (ImageTouchView) activity.findViewById(R.id.imv_main);
		PhotoSortrView doodles = (PhotoSortrView) activity.findViewById(R.id.viewMultitouch);
		// The photo lies under the doodle layer, both filling the captured layout.
		assertTrue(photo.getParent() == captured && doodles.getParent() == captured);
		assertTrue(((android.view.ViewGroup) captured).indexOfChild(photo) < ((android.view.ViewGroup) captured).indexOfChild(doodles));
		assertTrue(captured.getWidth() > 0 && captured.getHeight() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_doodles).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_edit_buttons).getVisibility());
		// Layouts are written for 480x800 and scaled to the screen: the 96 px button bar too.
		assertEquals((int) (96 * ResolutionSet.fYpro), ((View) activity.findViewById(R.id.iv_doodles).getParent()).getHeight());
		// Before any photo is loaded, a drag on the empty screen reaches the photo view.
		assertTrue(TestApp.touch(captured, MotionEvent.ACTION_DOWN, 100, 100));
		assertTrue(TestApp.touch(captured, MotionEvent.ACTION_MOVE, 150, 150));
		System.out.println("Started " + launcher.getName() + ": photo " + captured.getWidth() + "x" + captured.getHeight()
				+ " under the doodle layer, button bar shown, edit bar hidden");
	}
}

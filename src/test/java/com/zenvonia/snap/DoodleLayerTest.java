/*
 * Robolectric tests that drive MainActivity's doodle layer with synthetic touches through
 * TestApp.touch. Each test starts the main screen and picks one doodle. The tests cover one-finger
 * drags, refused off-display moves, pinches that scale and turn about the fingers' midpoint,
 * trackball mode switching, and tap selection among overlapping doodles.
 */
package com.zenvonia.snap;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static com.zenvonia.snap.TestApp.second;
import static com.zenvonia.snap.TestApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.ui.multitouch.ImageEntity;
import com.zenvonia.snap.ui.multitouch.PhotoSortrView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Doodles on MainActivity's layer moved by real touches. A 96 px doodle lands at (136, 205),
 * 200 px wide (scale 200/96).
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleLayerTest {
	/**
	 * The scale of a freshly added doodle; the expected scales below are multiples of it.
	 */
	private static final float SCALE = 200f / 96;

	private MainActivity activity;
	private PhotoSortrView layer;
	private ImageEntity doodle;

	@Before
	public void setUp() {
		activity = TestApp.startMain();
		layer = (PhotoSortrView) activity.findViewById(R.id.viewMultitouch);
		// Picking a doodle leaves it selected, so getSelectedEntity returns the new entity.
		TestApp.pickDoodle(activity, R.drawable.free_large_sticker_0001);
		doodle = layer.getSelectedEntity();
		assertEquals(136, doodle.getCenterX(), 0.01);
		assertEquals(205, doodle.getCenterY(), 0.01);
	}

	/**
	 * Two fingers start at (106, 205) and (166, 205): 60 apart, with their midpoint on the
	 * doodle's centre. They move to the given pair, then the second finger lifts and then the
	 * first.
	 */
	private void pinch(float... moveTo) {
		assertTrue(touch(layer, ACTION_DOWN, 106, 205));
		touch(layer, second(ACTION_POINTER_DOWN), 106, 205, 166, 205);
		touch(layer, ACTION_MOVE, moveTo);
		// Lifting the second finger changes the finger count, so the controller re-anchors on the
		// remaining finger instead of moving the doodle.
		touch(layer, second(ACTION_POINTER_UP), moveTo);
		touch(layer, ACTION_UP, moveTo[0], moveTo[1]);
	}

	private void trackballClick() {
		long now = SystemClock.uptimeMillis();
		// A trackball ACTION_DOWN reaches MainActivity.onTrackballEvent, which hands it to the
		// layer.
		activity.dispatchTrackballEvent(MotionEvent.obtain(now, now, ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void oneFingerMovesDoodleAndStaysAfterResume() {
		// DOWN on the doodle's centre is consumed because an object is now held.
		assertTrue(touch(layer, ACTION_DOWN, 136, 205));
		touch(layer, ACTION_MOVE, 166, 225);
		// UP also answers true, because the controller releases the held object and reports that
		// event as consumed.
		assertTrue(touch(layer, ACTION_UP, 166, 225));
		assertEquals(166, doodle.getCenterX(), 0.01);
		assertEquals(225, doodle.getCenterY(), 0.01);
		assertEquals(SCALE, doodle.getScaleX(), 0.001);

		// Pausing and resuming runs loadImages again; the doodle keeps its centre and scale.
		TestApp.main.pause().resume();
		assertEquals(166, doodle.getCenterX(), 0.01);
		assertEquals(SCALE, doodle.getScaleY(), 0.001);
	}

	@Test
	public void moveOffDisplayIsRefused() {
		touch(layer, ACTION_DOWN, 136, 205);
		// x -20 is off the display, so MultiTouchEntity.setPos refuses the move and the centre
		// stays at 136.
		touch(layer, ACTION_MOVE, -20, 205);
		touch(layer, ACTION_UP, -20, 205);
		assertEquals(136, doodle.getCenterX(), 0.01);
	}

	@Test
	public void pinchScalesAndTurnsAboutMidpoint() {
		// Span 60 -> 120 and turned a quarter clockwise about (136, 205).
		pinch(136, 145, 136, 265);
		// The span goes from 60 to hypot(0, 120) = 120, a factor of 2. The turn is atan2(120, 0) -
		// atan2(0, 60) = pi/2. The midpoint stays at (136, 205), and the offset from it was zero,
		// so the centre does not move.
		assertEquals(2 * SCALE, doodle.getScaleX(), 0.001);
		assertEquals(2 * SCALE, doodle.getScaleY(), 0.001);
		assertEquals(Math.PI / 2, doodle.getAngle(), 0.001);
		assertEquals(136, doodle.getCenterX(), 0.01);
		assertEquals(205, doodle.getCenterY(), 0.01);
		// A turned doodle is hit where it is drawn.
		layer.clearSelection();
		// The point is 190 below the centre. Turned back by pi/2 it lies 190 to the side, and the
		// half-width is 96 * 2 * SCALE / 2 = 200, so the doodle is hit.
		assertTrue(touch(layer, ACTION_DOWN, 136, 205 + 190));
		touch(layer, ACTION_UP, 136, 395);
	}

	@Test
	public void trackballCyclesToSeparateThenUniformScaleWithoutTurning() {
		trackballClick();
		// Fingers 60 apart in x only, pulled to 120: x doubles, y stays.
		pinch(76, 205, 196, 205);
		// In separate mode the x factor is abs(120 / 60) = 2, while the y factor stays 1 because
		// startDy is 0.
		assertEquals(2 * SCALE, doodle.getScaleX(), 0.001);
		assertEquals(SCALE, doodle.getScaleY(), 0.001);
		assertEquals(0, doodle.getAngle(), 0.001);

		trackballClick();
		pinch(136, 145, 136, 265);
		// In uniform mode isUpdateScale is true, so setPos gives both axes the same uniform scale.
		// The fingers turn a quarter as in the first pinch, but with turning off the angle stays
		// 0.
		assertEquals(doodle.getScaleX(), doodle.getScaleY(), 0.001);
		assertEquals(3 * SCALE, doodle.getScaleX(), 0.001);
		assertEquals(0, doodle.getAngle(), 0.001);
	}

	@Test
	public void touchOnEmptySpaceIsNotConsumed() {
		// DOWN where there is no doodle selects null, so onTouchEvent returns false and the touch
		// is left to the views below.
		assertFalse(touch(layer, ACTION_DOWN, 300, 340));
	}

	@Test
	public void tapSelectsTopmostAndBringsItToFront() {
		// The first doodle moves right, then a second lands where the first was: they overlap
		// from x 136 to 236.
		touch(layer, ACTION_DOWN, 136, 205);
		touch(layer, ACTION_MOVE, 236, 205);
		touch(layer, ACTION_UP, 236, 205);
		TestApp.pickDoodle(activity, R.drawable.free_large_sticker_0003);
		ImageEntity top = layer.getSelectedEntity();
		TestApp.click(activity, "Done");
		View bar = activity.findViewById(R.id.layout_edit_buttons);
		assertEquals(View.GONE, bar.getVisibility());

		// x 186 lies inside both doodles; the tap picks the second one, which is drawn on top, and
		// selecting it shows the edit bar again.
		touch(layer, ACTION_DOWN, 186, 205);
		touch(layer, ACTION_UP, 186, 205);
		assertSame(top, layer.getSelectedEntity());
		assertEquals(View.VISIBLE, bar.getVisibility());

		// x 300 lies only in the first doodle, which spans 136 to 336 after the move.
		touch(layer, ACTION_DOWN, 300, 205);
		touch(layer, ACTION_UP, 300, 205);
		assertSame(doodle, layer.getSelectedEntity());
		// The overlap now picks the first doodle, because selecting it brought it to the front.
		touch(layer, ACTION_DOWN, 186, 205);
		touch(layer, ACTION_UP, 186, 205);
		assertSame(doodle, layer.getSelectedEntity());
	}
}

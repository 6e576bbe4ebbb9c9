/*
 * Drives the main screen from a freshly started MainActivity for each test, loading photos, moving
 * and zooming them, editing doodles with the edit bar, clearing the layer and sharing. Album and
 * camera pickers are faked by reading the started intent off the activity's shadow and feeding a
 * result back, and doodles come in the same way through TestApp.pickDoodle. Photo placement is
 * checked through the photo view's image matrix. Doodle rendering is checked by drawing the layer
 * into a bitmap with shot, which sees real pixels only because the class runs in native graphics
 * mode.
 */
package com.zenvonia.snap;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.zenvonia.snap.TestApp.click;
import static com.zenvonia.snap.TestApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.common.GlobalConst;
import com.zenvonia.snap.dialog.SharePhotoDialog;
import com.zenvonia.snap.ui.multitouch.ImageEntity;
import com.zenvonia.snap.ui.multitouch.ImageTouchView;
import com.zenvonia.snap.ui.multitouch.PhotoSortrView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The main screen's photo, edit bar, clear, save and share, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	private MainActivity main;
	private ImageTouchView photo;
	private PhotoSortrView layer;
	private View bar;

	/**
	 * Runs before every test, so each test gets a newly started MainActivity and its own view
	 * references.
	 */
	@Before
	public void setUp() {
		main = TestApp.startMain();
		photo = (ImageTouchView) main.findViewById(R.id.imv_main);
		layer = (PhotoSortrView) main.findViewById(R.id.viewMultitouch);
		bar = main.findViewById(R.id.layout_edit_buttons);
	}

	/** Picks a blue 200x100 JPEG from the album, its EXIF orientation set as given. */
	private void pickAlbumPhoto(String orientation) throws Exception {
		// The sides differ (200x100), so a 90° EXIF turn shows up as swapped intrinsic sizes and a
		// different fit scale.
		Bitmap blue = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		File file = new File(main.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 keeps the decoded colour close to pure blue, which the share test's
		// blue-over-200 and red-under-50 check depends on.
		blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// The orientation tag is added after compressing because Bitmap.compress writes no EXIF
		// orientation; saveAttributes rewrites the file in place.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();

		click(main, "Album");
		// Taking the recorded intent and passing that same intent to receiveResult lets the
		// activity's result handler get the request code it asked with.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Lets the main looper run whatever the result handler posted, so the photo is set and
		// laid out before the caller asserts.
		TestApp.idle();
	}

	private float[] matrix() {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * Needs a laid-out view: createBitmap throws on a zero width or height.
	 */
	private Bitmap shot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void albumPhotoIsFittedToCoverTheView() throws Exception {
		pickAlbumPhoto("1");
		assertEquals(200, photo.getDrawable().getIntrinsicWidth());
		// Cover fit uses the larger ratio so both sides fill the view; a 480x700 view would give
		// max(2.4, 7) = 7, an image 1400x700 and a centred x offset of (480 - 1400) / 2 = -460.
		float scale = Math.max(photo.getWidth() / 200f, photo.getHeight() / 100f);
		assertEquals(scale, matrix()[Matrix.MSCALE_X], 0.001);
		// The tolerance of 0.5 absorbs the (int) cast of the scaled width.
		assertEquals((photo.getWidth() - (int) (200 * scale)) / 2f, matrix()[Matrix.MTRANS_X], 0.5);
		// A next photo of the same size, turned upside down, is fitted again and stays so when touched.
		pickAlbumPhoto(String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
		touch(photo, ACTION_DOWN, 100, 100);
		assertEquals(scale, matrix()[Matrix.MSCALE_X], 0.001);
	}

	@Test
	public void photoTurnedByExifOrientation90() throws Exception {
		pickAlbumPhoto(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// After a 90° turn the drawable is 100 wide and 200 tall, so the cover scale becomes
		// max(width / 100, height / 200).
		assertEquals(100, photo.getDrawable().getIntrinsicWidth());
		assertEquals(200, photo.getDrawable().getIntrinsicHeight());
		assertEquals(Math.max(photo.getWidth() / 100f, photo.getHeight() / 200f), matrix()[Matrix.MSCALE_Y], 0.001);
	}

	@Test
	public void cameraPictureIsShown() {
		click(main, "Camera");
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// No idle follows, so the test expects the camera thumbnail, sent as the "data" extra, to
		// be set during receiveResult itself.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		assertEquals(60, photo.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void touchBesideDoodlesPansClampedAndPinchZoomsPhoto() throws Exception {
		pickAlbumPhoto("1");
		View captured = main.findViewById(R.id.captured_layout);
		float startX = matrix()[Matrix.MTRANS_X], scale = matrix()[Matrix.MSCALE_X];
		// No doodle is loaded, so the touch passes through the layer to the photo and must be
		// consumed.
		assertTrue(touch(captured, ACTION_DOWN, 160, 100));
		touch(captured, ACTION_MOVE, 180, 100);
		assertEquals(startX + 20, matrix()[Matrix.MTRANS_X], 0.01);
		// Dragged further than the image reaches, its left edge stops at the view's.
		touch(captured, ACTION_MOVE, 160 + 2 * photo.getWidth(), 100);
		assertEquals(0, matrix()[Matrix.MTRANS_X], 0.01);
		touch(captured, ACTION_UP, 160, 100);

		touch(captured, ACTION_DOWN, 100, 100);
		// The fingers start 100 px apart (100 to 200) and move to 200 px apart (50 to 250), so the
		// scale must double.
		touch(captured, TestApp.second(ACTION_POINTER_DOWN), 100, 100, 200, 100);
		touch(captured, ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(2 * scale, matrix()[Matrix.MSCALE_X], 0.001);

		// With touch turned off, the press is not consumed and the matrix stays where it was.
		photo.setTouch(false);
		float[] before = matrix();
		assertFalse(touch(captured, ACTION_DOWN, 100, 100));
		assertEquals(before[Matrix.MTRANS_X], matrix()[Matrix.MTRANS_X], 0.01);
	}

	@Test
	public void editBarFlipsColoursCopiesDeletesAndCloses() {
		// The picked doodle becomes the selected entity, which is what shows the edit bar.
		TestApp.pickDoodle(main, R.drawable.free_large_sticker_0003);
		ImageEntity doodle = layer.getSelectedEntity();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The doodle's triangle fills its lower left: a point at its upper left is drawn, one at
		// its upper right is not, until it is flipped.
		assertTrue(Color.alpha(shot(layer).getPixel(56, 135)) > 0);
		assertEquals(0, Color.alpha(shot(layer).getPixel(216, 135)));
		click(main, "Flip");
		assertEquals(0, Color.alpha(shot(layer).getPixel(56, 135)));
		assertTrue(Color.alpha(shot(layer).getPixel(216, 135)) > 0);

		click(main, "Colour");
		// Item 1 of the stub picker's list is Red; choosing it dismisses the list and reports the
		// colour at once.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Color.RED, doodle.getOverLayColor());
		// The overlay turns the drawn part exactly red, so the pixel is compared without a
		// tolerance.
		assertEquals(Color.RED, shot(layer).getPixel(216, 135));

		// The copy lies on top, flipped and red as well.
		click(main, "Copy");
		assertNotSame(doodle, layer.getSelectedEntity());
		assertEquals(0, Color.alpha(shot(layer).getPixel(56, 135)));
		assertEquals(Color.RED, shot(layer).getPixel(216, 135));

		// Delete takes the copy away: a tap then finds the first doodle.
		click(main, "Delete");
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(touch(layer, ACTION_DOWN, 136, 205));
		touch(layer, ACTION_UP, 136, 205);
		assertSame(doodle, layer.getSelectedEntity());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Done clears the selection as well as hiding the bar.
		click(main, "Done");
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(layer.getSelectedEntity());
	}

	@Test
	public void clearEmptiesTheLayer() {
		TestApp.pickDoodle(main, R.drawable.free_large_sticker_0001);
		TestApp.pickDoodle(main, R.drawable.free_large_sticker_0002);
		click(main, "Clear");
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(layer.getSelectedEntity());
		// After Clear, a press where a doodle was is not consumed, so nothing is left on the layer
		// there.
		assertFalse(touch(layer, ACTION_DOWN, 136, 205));
	}

	/**
	 * Returns the dialog so its buttons are looked up under its own decor view, which is not part
	 * of the activity's window.
	 */
	private Dialog share() {
		click(main, "Share");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SharePhotoDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void shareSavesPhotoWithDoodlesAndOffersIt() throws Exception {
		pickAlbumPhoto("1");
		TestApp.pickDoodle(main, R.drawable.free_large_sticker_0001);
		Dialog dialog = share();
		File saved = new File(main.getSavedFilePath().getPath());
		assertEquals(new File(GlobalConst.WORK_DIR), saved.getParentFile());
		Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
		int doodleColour = shot(layer).getPixel(136, 205);
		assertTrue(Color.blue(jpeg.getPixel(5, 5)) > 200 && Color.red(jpeg.getPixel(5, 5)) < 50);
		// A tolerance of 12 per channel allows for JPEG loss while still requiring the saved
		// picture to carry the doodle's colour at the same point.
		assertEquals(Color.red(doodleColour), Color.red(jpeg.getPixel(136, 205)), 12);
		assertEquals(Color.green(doodleColour), Color.green(jpeg.getPixel(136, 205)), 12);
		// The doodle was selected, but its grey frame, 10 px left of it, is not in the picture.
		assertTrue(Color.red(jpeg.getPixel(26, 205)) < 50);

		// E-mail closes the dialog and starts a chooser with request code 1 that wraps an
		// ACTION_SEND carrying the saved file's Uri.
		click(dialog.getWindow().getDecorView(), "E-mail");
		assertFalse(dialog.isShowing());
		org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getSavedFilePath(), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Every share button dismisses the dialog, so share() is called again to reopen it before
		// each click.
		click(share().getWindow().getDecorView(), "Instagram");
		send = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", send.getPackage());
		click(share().getWindow().getDecorView(), "Facebook");
		send = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.facebook.katana", send.getPackage());

		dialog = share();
		click(dialog.getWindow().getDecorView(), "Save to album");
		assertFalse(dialog.isShowing());
		assertEquals("Successfully Saved!", ShadowToast.getTextOfLatestToast());
		// Saving to the album only shows a toast; no activity is started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void withNothingSavedShareButtonsLeaveDialogOpen() {
		// The dialog is opened directly, without the Share button, so no picture was saved for it;
		// E-mail and Save to album then start nothing and leave it open, and only Close dismisses
		// it.
		SharePhotoDialog dialog = new SharePhotoDialog(main);
		dialog.show();
		click(dialog.getWindow().getDecorView(), "E-mail");
		click(dialog.getWindow().getDecorView(), "Save to album");
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		click(dialog.getWindow().getDecorView(), "Close");
		assertFalse(dialog.isShowing());
	}
}

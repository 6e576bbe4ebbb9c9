/*
 * Main editing screen: a photo from the album or the camera sits under a PhotoSortrView layer of
 * doodles chosen in AddDoodlesActivity. All three are started for a result and come back through
 * onActivityResult, which dispatches on the request code. The button handlers act on the layer's
 * selected doodle and show or hide the edit bar with it. onShare flattens the captured layout into
 * a JPEG whose Uri getSavedFilePath then hands out.
 */
package com.zenvonia.snap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.common.GlobalConst;
import com.zenvonia.snap.dialog.SharePhotoDialog;
import com.zenvonia.snap.helper.ResolutionSet;
import com.zenvonia.snap.ui.multitouch.ImageEntity;
import com.zenvonia.snap.ui.multitouch.ImageTouchView;
import com.zenvonia.snap.ui.multitouch.PhotoSortrView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The photo under the doodle layer, the button bar and the edit bar of the selected doodle.
 * Request code 1 is the share chooser's.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Set in each onCreate and never cleared, so it holds the most recently created MainActivity.
	 */
	public static MainActivity _instance;

	/**
	 * Distinct codes let onActivityResult tell the three answers apart.
	 */
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_CAMERA = 3;
	private static final int REQUEST_DOODLE = 4;

	private ImageTouchView m_imvMain;
	private PhotoSortrView m_viewMultitouch;
	private View m_layoutEditButtons;

	/**
	 * Null until onShare has written a file; after that it holds the last file written.
	 */
	private Uri m_uriSaved = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		setContentView(R.layout.activity_main);

		m_imvMain = (ImageTouchView) findViewById(R.id.imv_main);
		m_viewMultitouch = (PhotoSortrView) findViewById(R.id.viewMultitouch);
		m_layoutEditButtons = findViewById(R.id.layout_edit_buttons);
		// Scales the inflated layout from design pixels to this screen. It needs
		// ResolutionSet._instance, which BaseActivity has already set during super.onCreate.
		ResolutionSet._instance.iterateChild(findViewById(android.R.id.content));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Images are loaded on each resume and unloaded only in onDestroy; the layer test checks
		// that a doodle keeps its centre and scale across a pause and resume.
		m_viewMultitouch.loadImages(this);
	}

	@Override
	protected void onDestroy() {
		m_viewMultitouch.unloadImages();
		super.onDestroy();
	}

	public Uri getSavedFilePath() {
		return m_uriSaved;
	}

	public void showEditButtons() {
		m_layoutEditButtons.setVisibility(View.VISIBLE);
	}

	private void hideEditButtons() {
		m_layoutEditButtons.setVisibility(View.GONE);
	}

	public void onAlbum(View v) {
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
	}

	public void onCamera(View v) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	public void onDoodles(View v) {
		startActivityForResult(new Intent(this, AddDoodlesActivity.class), REQUEST_DOODLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or doodle choice, or one that comes back with no data, changes
		// nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_ALBUM) {
			showPhoto(data.getData());
		} else if (requestCode == REQUEST_CAMERA) {
			// Without EXTRA_OUTPUT the camera hands back its picture in the "data" extra.
			m_imvMain.setImageBitmap((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == REQUEST_DOODLE) {
			// The chosen doodle goes onto the layer and the edit bar is shown, as the picker test
			// expects after a tap in the picker.
			m_viewMultitouch.addImage(this, data.getIntExtra(AddDoodlesActivity.EXTRA_RES_ID, 0));
			showEditButtons();
		}
	}

	private void showPhoto(Uri uri) {
		try {
			// The stream is opened twice: once to decode the pixels and again for ExifInterface,
			// because decoding has already consumed the first stream.
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// A stream that decodes to null leaves the current photo as it is.
			if (bitmap == null) {
				return;
			}
			in = getContentResolver().openInputStream(uri);
			// A missing tag counts as ORIENTATION_NORMAL, which rotates nothing.
			int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			in.close();

			m_imvMain.setImageBitmap(bitmap);
			// Only the three plain rotations are handled; any other orientation value is shown as
			// decoded.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				m_imvMain.rotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				m_imvMain.rotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				m_imvMain.rotate(270);
			}
		} catch (IOException e) {
			// Any read failure, including one from ExifInterface after a good decode, comes before
			// setImageBitmap, so the old photo stays and only this toast appears.
			Toast.makeText(this, "The photo can't be read.", Toast.LENGTH_LONG).show();
		}
	}

	public void onCopy(View v) {
		m_viewMultitouch.dupSelectedEntity(this);
	}

	public void onFlip(View v) {
		m_viewMultitouch.flipSelectedEntity();
	}

	public void onDelete(View v) {
		// Once the doodle is deleted, the edit bar is hidden with it.
		m_viewMultitouch.removeSelectedImage();
		hideEditButtons();
	}

	public void onColor(View v) {
		final ImageEntity entity = m_viewMultitouch.getSelectedEntity();
		// The color dialog is skipped when no doodle is selected.
		if (entity == null) {
			return;
		}
		// The dialog starts at the doodle's current overlay color. On OK the color is set and the
		// layer is invalidated so it redraws; cancel leaves the doodle as it was.
		new AmbilWarnaDialog(this, entity.getOverLayColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				entity.setOverlayColor(color);
				m_viewMultitouch.invalidate();
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		}).show();
	}

	public void onDone(View v) {
		m_viewMultitouch.clearSelection();
		hideEditButtons();
	}

	public void onClear(View v) {
		m_viewMultitouch.clearEntities();
		hideEditButtons();
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Only a trackball press is consumed, and it goes to the layer. The layer test shows each
		// press switching the pinch mode, first to separate x and y scaling and then to uniform
		// scaling, neither of which turns the doodle.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			m_viewMultitouch.trackballClicked();
			return true;
		}
		return super.onTrackballEvent(event);
	}

	/**
	 * Draws the photo and its doodles, without the selection frame, into a JPEG under WORK_DIR,
	 * then offers to share it.
	 */
	public void onShare(View v) {
		// Clearing the selection first keeps the selection frame out of the saved picture.
		onDone(v);
		View captured = findViewById(R.id.captured_layout);
		// The bitmap takes the layout's current size; before layout that size is zero and
		// createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(captured.getWidth(), captured.getHeight(), Bitmap.Config.ARGB_8888);
		captured.draw(new Canvas(bitmap));

		File dir = new File(GlobalConst.WORK_DIR);
		// The result of mkdirs is not checked; a failure shows up as the IOException below.
		dir.mkdirs();
		// The time in milliseconds keeps file names apart from one share to the next.
		File file = new File(dir, "Doodle_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "The picture can't be saved.", Toast.LENGTH_LONG).show();
			return;
		}
		// Assigned only after a successful write, so the Uri always names a file that was saved.
		m_uriSaved = Uri.fromFile(file);
		new SharePhotoDialog(this).show();
	}
}

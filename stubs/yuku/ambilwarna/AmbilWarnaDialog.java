/*
 * Offers nine fixed colours as a single-choice list, with none checked when the given colour is
 * not among them; a tap reports its colour at once, unlike AmbilWarna's hue picker, which waits
 * for OK.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Stand-in for the AmbilWarna colour-picker library, which no registry serves: a plain list of
 * colours with the current one checked. A choice is answered through onOk, Cancel through
 * onCancel.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private static final String[] NAMES = { "None", "Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Black", "White" };
	private static final int[] COLORS = { Color.TRANSPARENT, Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, Color.BLUE,
			0xFF800080, Color.BLACK, Color.WHITE };

	private final AlertDialog dialog;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		int checked = -1;
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) checked = i;
		}
		dialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						listener.onOk(AmbilWarnaDialog.this, COLORS[which]);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	public void show() {
		dialog.show();
	}
}

package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the native photo-processing library, which no registry serves: only rotate, done
 * with the platform's Matrix.
 */
public class PhotoProcessing {

	/** A new bitmap: the given one turned clockwise by the angle in degrees. */
	public static Bitmap rotate(Bitmap bitmap, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}

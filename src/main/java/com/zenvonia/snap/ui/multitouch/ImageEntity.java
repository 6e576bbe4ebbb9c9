package com.zenvonia.snap.ui.multitouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvonia.snap.activity.MainActivity;

/**
 * Entity capable of drawing images in the internal set
 * Can be moved, scaled and rotated using multi-touch gestures
 * 
 */
public class ImageEntity extends MultiTouchEntity {
	
	private static final double INITIAL_SCALE_FACTOR = 0.25;
	
	// Resource ID of the image to draw
	private int mResourceId;
	
	public static final int STROKE_WIDTH = 2;
	public static final int STROKE_PADDING = 10;
	
	private boolean mFlipped = false;
	
	public String m_strFilePath = "";
	
	public ImageEntity(int resourceId, Resources res) {
		super(res);
		mResourceId = resourceId;
	}
	
	/**
	 * Copies geometry, overlay colour and flip state but not the file path. Clearing mFirstLoad
	 * makes load() keep the copied position and scale.
	 */
	public ImageEntity(ImageEntity e, Resources res) {
		super(res);
		mResourceId = e.mResourceId;
		mScaleX = e.mScaleX;
		mScaleY = e.mScaleY;
		mCenterX = e.mCenterX;
		mCenterY = e.mCenterY;
		mAngle = e.mAngle;
		mFirstLoad = false;
		
		mOverlayColor = e.mOverlayColor;
		mFlipped = e.mFlipped;
	}

	/**
	 * You can override draw if you'd like to perform entity specific processing.
	 * In this case, we overlay the image selected using a color filter.
	 */
	@Override
	public void draw(Canvas canvas, boolean isFocus) {
		// The resource is decoded on every draw. A flipped entity also builds a fresh mirrored
		// bitmap each time.
		Bitmap bitmap = BitmapFactory.decodeResource(MainActivity._instance.getResources(), mResourceId);
		if(bitmap != null) {	
			if(mFlipped == true) {
				Matrix mirrorMatrix = new Matrix();
				// Horizontal mirror: x is scaled by -1 and y is unchanged.
				mirrorMatrix.preScale(-1, 1);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirrorMatrix, false);
			}
			
			Drawable drawable = new BitmapDrawable(bitmap);
			if (drawable != null) {
				drawable.setColorFilter(mOverlayColor, PorterDuff.Mode.SRC_ATOP);
				
				// Set the rotation point to the center of our image
				canvas.save();
				canvas.translate((mMaxX + mMinX) / 2, (mMaxY + mMinY) / 2);
				// translate rotate the canvas translate back
				canvas.rotate(mAngle * 180.0f / (float) Math.PI);
				canvas.translate(-(mMaxX + mMinX) / 2, -(mMaxY + mMinY) / 2);
				
				// The focus frame is four light grey lines, STROKE_PADDING outside the bounds.
				// Each line runs half a stroke past its ends so the corners close. With the
				// defaults that is 10 px out and 1 px of overhang.
				if(isFocus == true) {
					Paint paint = new Paint();
					paint.setColor(Color.LTGRAY);
					paint.setStrokeWidth(STROKE_WIDTH);
					
					canvas.drawLine((int)mMinX - STROKE_PADDING, (int)mMinY - STROKE_PADDING - STROKE_WIDTH/2, (int)mMinX - STROKE_PADDING, (int)mMaxY + STROKE_PADDING + STROKE_WIDTH/2, paint);
					canvas.drawLine((int)mMaxX + STROKE_PADDING, (int)mMinY - STROKE_PADDING - STROKE_WIDTH/2, (int)mMaxX + STROKE_PADDING, (int)mMaxY + STROKE_PADDING + STROKE_WIDTH/2, paint);
					
					canvas.drawLine((int)mMinX - STROKE_PADDING - STROKE_WIDTH/2, (int)mMinY - STROKE_PADDING, (int)mMaxX + STROKE_PADDING + STROKE_WIDTH/2, (int)mMinY - STROKE_PADDING, paint);
					canvas.drawLine((int)mMinX - STROKE_PADDING - STROKE_WIDTH/2, (int)mMaxY + STROKE_PADDING, (int)mMaxX + STROKE_PADDING + STROKE_WIDTH/2, (int)mMaxY + STROKE_PADDING, paint);
				}
				
				drawable.setBounds((int)mMinX, (int)mMinY, (int)mMaxX, (int)mMaxY);
				
				drawable.draw(canvas);
				// Restore the canvas to what it was before we did the rotation
				canvas.restore();
			}
		}
	}

	/**
	 * Override the dispose method to clean up any resources that you may need to
	 */
	@Override
	public void unload() {
		// Only the resource id is dropped; nothing else is released here.
		mResourceId = 0;
	}
	
	@Override
	public void load(Context context, float startMidX, float startMidY) {
		Resources res = context.getResources();
		getMetrics(res);
		
		mStartMidX = startMidX;
		mStartMidY = startMidY;
		
		Drawable drawable = MainActivity._instance.getResources().getDrawable(mResourceId);
		if (drawable != null) {
			// Calculate the size of the image
			mWidth = drawable.getIntrinsicWidth();
			mHeight = drawable.getIntrinsicHeight();
			
			// If this is the first time the entity is being loaded then set the scale and position
			// at which the entity is first shown
			float centerX = 0.0f;
			float centerY = 0.0f;
			float scaleX = 0.0f;
			float scaleY = 0.0f;
			float angle = 0.0f;
			// A first load places the entity at the start point with a fresh scale. Later loads
			// reuse the stored centre and scale. The angle is kept in both cases.
			if(mFirstLoad) {
				centerX = mStartMidX;
				centerY = mStartMidY;
				
				// Scales so the shorter side is 200 px: a 100x400 image gets scale 2.0.
				scaleY = scaleX = 200.0f / ((float) Math.min(mWidth, mHeight));
				
				angle = mAngle;
				
				mFirstLoad = false;
			} else {
				centerX = mCenterX;
				centerY = mCenterY;
				
				scaleX = mScaleX;
				scaleY = mScaleY;
				
				angle = mAngle;
			}
			
			setPos(centerX, centerY, scaleX, scaleY, angle);
		}
		
	}

	public int getOverLayColor() {
		return mOverlayColor;
	}
	
	/**
	 * This is a helper method that allows the setting of the color with which the Drawable will be
	 * overlayed
	 * @param color The color with which to overlay the selected Drawable
	 */
	public void setOverlayColor(int color) {
		mOverlayColor = color;
	}
	
	public void flip() {
		mFlipped = !mFlipped;
	}
}

package com.zenvonia.snap.ui.multitouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.zenvonia.snap.ui.multitouch.MultiTouchController.PositionAndScale;

/**
 * An object on the doodle layer: its centre, scales and angle, and the unrotated bounds that
 * follow from them and its size.
 */
public abstract class MultiTouchEntity {

	protected boolean mFirstLoad = true;

	protected int mWidth, mHeight;

	private int mDisplayWidth, mDisplayHeight;

	protected float mCenterX, mCenterY, mScaleX = 1, mScaleY = 1, mAngle;

	protected float mMinX, mMaxX, mMinY, mMaxY;

	protected float mStartMidX, mStartMidY;

	protected int mOverlayColor;

	public MultiTouchEntity(Resources res) {
		getMetrics(res);
	}

	protected void getMetrics(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		mDisplayWidth = metrics.widthPixels;
		mDisplayHeight = metrics.heightPixels;
	}

	public boolean setPos(PositionAndScale newImgPosAndScale) {
		float scaleX = newImgPosAndScale.isUpdateScale() ? newImgPosAndScale.getScale() : newImgPosAndScale.getScaleX();
		float scaleY = newImgPosAndScale.isUpdateScale() ? newImgPosAndScale.getScale() : newImgPosAndScale.getScaleY();
		return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), scaleX, scaleY, newImgPosAndScale.getAngle());
	}

	/**
	 * A centre off the display is refused: nothing changes and the answer is false.
	 */
	protected boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		if (centerX < 0 || centerX > mDisplayWidth || centerY < 0 || centerY > mDisplayHeight) {
			return false;
		}
		float halfWidth = mWidth * scaleX / 2, halfHeight = mHeight * scaleY / 2;
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAngle = angle;
		mMinX = centerX - halfWidth;
		mMaxX = centerX + halfWidth;
		mMinY = centerY - halfHeight;
		mMaxY = centerY + halfHeight;
		return true;
	}

	/**
	 * The point is turned back by the entity's angle about its centre, then tested against the
	 * bounds, so a rotated entity is hit where it is drawn.
	 */
	public boolean containsPoint(float touchX, float touchY) {
		double cos = Math.cos(-mAngle), sin = Math.sin(-mAngle);
		float dx = touchX - mCenterX, dy = touchY - mCenterY;
		float x = mCenterX + (float) (dx * cos - dy * sin);
		float y = mCenterY + (float) (dx * sin + dy * cos);
		return x >= mMinX && x <= mMaxX && y >= mMinY && y <= mMaxY;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}

	public abstract void draw(Canvas canvas, boolean isFocus);

	public abstract void load(Context context, float startMidX, float startMidY);

	public abstract void unload();
}

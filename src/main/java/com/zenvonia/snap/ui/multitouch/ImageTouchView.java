/*
 * An ImageView whose image is scaled to cover the view once it is laid out, then panned with one
 * finger and pinch-zoomed with two. Each layout after a new image calls init. init records the
 * view size and uses matrixTurning to scale and center the image. The setImage overrides clear
 * isInit so the next layout fits again. Touch handling keeps matrix as the live transform and
 * rebuilds it on each move from a snapshot taken when the gesture started. rotate swaps in a
 * rotated bitmap, which leads to a refit.
 */
package com.zenvonia.snap.ui.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lightbox.android.photoprocessing.PhotoProcessing;

public class ImageTouchView extends ImageView implements View.OnTouchListener {
	// These matrices will be used to move and zoom image
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken at gesture start. Each move restarts from it, so offsets and scales
	 * do not pile up.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix produced by matrixTurning.
	 */
	private Matrix savedMatrix2 = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the zoom began. The ratio newDist/oldDist is the scale applied.
	 */
	private float oldDist = 1f;

	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;
	
	/**
	 * Captured in init and used by drag clamping, so both are 0 until the first layout.
	 */
	int m_nViewWidth, m_nViewHeight;
	
	private Context mContext = null;
	private boolean isInit = false;

	public ImageTouchView(Context context) {
		this(context, null);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ImageTouchView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		
		setOnTouchListener(this);
		setScaleType(ImageView.ScaleType.MATRIX);
		
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Fitting runs once per image; the setImage* overrides clear isInit and ask for a layout,
		// which fits again.
		if(isInit == false) {
			// Needs the laid-out width and height, which is why fitting waits for layout.
			init();
			isInit = true;
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isInit = false;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isInit = false;
		requestLayout();
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isInit = false;
		requestLayout();
	}
	
	protected void init() {
		Log.d("View", "init>>>>>");
		m_nViewWidth = this.getWidth();
		m_nViewHeight = this.getHeight();
		
		matrixTurning(matrix);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;

		// Masking drops the pointer index, so a second finger going down or up matches the POINTER
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_MOVE:
			if(mode == DRAG) {
				setVisibility(View.GONE);
				
				// Because of the restart, dx and dy are the total offset since the finger went
				// down.
				matrix.set(savedMatrix);
				
				float[] values = new float[9];
				matrix.getValues(values);
				
				float matrixX = values[Matrix.MTRANS_X];
				float matrixY = values[Matrix.MTRANS_Y];
				
				float w = values[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth();
				float h = values[Matrix.MSCALE_Y] * getDrawable().getIntrinsicHeight();
				
				// Step the offset back until the image stays within the view bounds
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Example for an image taller than the view: matrixY -50, dy 80. The loop lowers
				// dy to 50, so the top edge stops at 0. A shorter image must instead stay fully
				// inside the view.
				if(dy > 0) {
					if(h >= m_nViewHeight) {
						while(matrixY+dy > 0) {
							dy -= 1;
						}
					}
					else {
						while(matrixY+dy+h > m_nViewHeight) {
							dy -= 1;
						}
					}
				}
				else {
					if(h >= m_nViewHeight) {
						// Taller image moving up: the bottom edge may not rise above the view's
						// bottom.
						while(matrixY+dy+h < m_nViewHeight) {
							dy += 1;
						}
					}
					else {
						// Shorter image moving up: the top edge may not go above 0.
						while(matrixY+dy < 0) {
							dy += 1;
						}
					}
				}
				
				// Same clamping horizontally, stepping one pixel per loop pass.
				if(dx > 0) {
					if(w >= m_nViewWidth) {
						while(matrixX+dx > 0) {
							dx -= 1;
						}
					}
					else {
						while(matrixX+dx + w > m_nViewWidth) {
							dx -= 1;
						}
					}
				}
				else {
					if(w >= m_nViewWidth) {
						while(matrixX+dx + w < m_nViewWidth) {
							dx += 1;
						}
					}
					else {
						while(matrixX+dx < 0) {
							dx += 1;
						}
					}
				}
				
				matrix.postTranslate(dx, dy);
				
				setVisibility(View.VISIBLE);
			}
			else if(mode == ZOOM) {
				setVisibility(View.GONE);
				
				float newDist = spacing(event);
				// Example: oldDist 100, newDist 150 scales by 1.5 about the midpoint from gesture
				// start. No limit is placed on the scale.
				if(newDist > 10f) {
					matrix.set(savedMatrix);
					float tScale = newDist/oldDist;
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
				
				setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. A remaining finger does not pan until a new
			// ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 pixels do not start a zoom, and the mode stays DRAG.
			if(oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}

		// Applied after every event. Returning true keeps the following events of the gesture
		// coming here.
		view.setImageMatrix(matrix);
		return true;
	}

	public void rotate(int nAngle) {
		try {
			matrix.reset();
			
			// A drawable that is not a BitmapDrawable throws here. The catch prints it and leaves
			// the image unchanged.
			Bitmap orig = ((BitmapDrawable)getDrawable()).getBitmap();
			Bitmap rotatedBitmap = PhotoProcessing.rotate(orig, nAngle);
			setImageBitmap(rotatedBitmap);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so callers must only use it while two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void matrixTurning(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		float[] savedValue = new float[9];
		savedMatrix2.getValues(savedValue);

		Drawable d = getDrawable();
		if(d != null) {
			int imageWidth = d.getIntrinsicWidth();
			int imageHeight = d.getIntrinsicHeight();
	
			if (values[Matrix.MSCALE_X] > 2f
					|| values[Matrix.MSCALE_Y] > 2f) {// if changes > 2 times,
														// don't turn
				values[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
				values[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
				values[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
				values[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];
			}
	
			// The chosen scale always makes the image cover the view, cropping the other
			// dimension.
			int moveMap = HEIGHT;
	
			// fit the image to the view's width when it is relatively taller than the view
			if ((m_nViewWidth) * imageHeight > (m_nViewHeight)
					* imageWidth) {
				moveMap = WIDTH;
			}
	
			if (moveMap == WIDTH) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) (m_nViewWidth)
						/ imageWidth;
			}
			if (moveMap == HEIGHT) {
				values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) (m_nViewHeight)
						/ imageHeight;
			}
	
			int width = (int) (imageWidth * values[Matrix.MSCALE_X]);
			int height = (int) (imageHeight * values[Matrix.MSCALE_Y]);
	
			// center the scaled image in the view
			values[Matrix.MTRANS_X] = (float) (m_nViewWidth - width) * 0.5f;
			values[Matrix.MTRANS_Y] = (float) (m_nViewHeight - height) * 0.5f;
			matrix.setValues(values);
	
			savedMatrix2.set(matrix);
		}
	}

	public void setTouch(boolean isTouch) {
		if(isTouch) {
			setOnTouchListener(this);
		}
		else {
			// With no listener the view ignores touch, and the current matrix stays as it is.
			setOnTouchListener(null);
		}
	}

	public void resetMatrix() {
		// Only changes the field. The view shows it at the next setImageMatrix, for example on the
		// next touch event.
		matrix.reset();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}

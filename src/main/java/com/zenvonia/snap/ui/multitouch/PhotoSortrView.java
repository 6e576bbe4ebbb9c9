/*
 * Shows a stack of image entities that the user drags, scales and rotates with touch, and
 * separately detects a long press. Touch events first pass through a long-press timer, then go to
 * a MultiTouchController, which calls back into this view to find the entity under a finger, read
 * its position and scale, and write new values. Entities live in one Vector whose order is the
 * drawing order: the last element is drawn on top and is hit-tested first. The selected entity is
 * shared by the editing methods (duplicate, flip, remove) and by onDraw, which draws it
 * highlighted.
 */
package com.zenvonia.snap.ui.multitouch;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.ui.multitouch.MultiTouchController.MultiTouchObjectCanvas;
import com.zenvonia.snap.ui.multitouch.MultiTouchController.PointInfo;
import com.zenvonia.snap.ui.multitouch.MultiTouchController.PositionAndScale;

import java.util.Vector;

public class PhotoSortrView extends View implements MultiTouchObjectCanvas<MultiTouchEntity> {

    /**
     * The mode values are bit flags: getPositionAndScale tests bit 1 for rotation and bit 2 for
     * anisotropic scaling.
     */
    private static final int UI_MODE_ROTATE = 1;
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

    private Vector<MultiTouchEntity> m_vtImageEntities;
    public ImageEntity m_entitySelected;
    public ImageEntity getSelectedEntity(){
    	return m_entitySelected;
    }

    private Context m_context;
    
    private MultiTouchController<MultiTouchEntity> multiTouchController;
    private PointInfo currTouchPoint;
    
    private boolean mShowDebugInfo = false;
    /**
     * Cycled by trackballClicked through 0, 1 and 2, so rotation and anisotropic scaling are never
     * enabled together.
     */
    private int mUIMode = UI_MODE_ROTATE;
    
    private Paint mLinePaintTouchPointCircle;
    
    private int displayWidth;
    private int displayHeight;
    // Screen margins that bound where images are initially placed
    private static final float SCREEN_MARGIN_W = 100.0f;
    private static final float SCREEN_MARGIN_H = 160.0f;

    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    private int mTouchSlop;
    private Handler mHandler = new Handler();
    /**
     * One runnable is created and reused, so removeCallbacks can find the same instance that was
     * posted.
     */
    private PhotoSortrView.CheckForLongPress mPendingCheckForLongPress;

    private boolean mHasPerformedLongPress;

    /**
     * Runs after the long-press timeout unless a move, release, cancel or second finger removes it
     * first.
     */
    class CheckForLongPress implements Runnable {

        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }
    
    public PhotoSortrView(Context context) {
            this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            m_vtImageEntities = new Vector<MultiTouchEntity>();
            m_entitySelected = null;
            multiTouchController = new MultiTouchController<MultiTouchEntity>(this);
            currTouchPoint = new PointInfo();
            mLinePaintTouchPointCircle = new Paint();
            m_context = context;
            init(context);
    }
    
    private void init(Context context) {
    	    Resources res = context.getResources();
            mLinePaintTouchPointCircle.setColor(Color.YELLOW);
            mLinePaintTouchPointCircle.setStrokeWidth(5);
            mLinePaintTouchPointCircle.setStyle(Style.STROKE);
            mLinePaintTouchPointCircle.setAntiAlias(true);
            
            DisplayMetrics dm = res.getDisplayMetrics();   
            // Width and height are swapped to match the current orientation: a 1080x1920 panel in
            // portrait gives width 1080 and height 1920, and in landscape gives 1920 and 1080.
            displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
            		? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
            displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
            		? Math.min(dm.widthPixels, dm.heightPixels) :  Math.max(dm.widthPixels, dm.heightPixels);
            
            // Distance a finger may drift before the gesture stops counting as a long press.
            mTouchSlop = ViewConfiguration.get(m_context).getScaledTouchSlop();
    }

	/**
	 * Places every entity at a random centre inside the screen margins and loads it there.
	 */
	public void loadImages(Context context) {

		int size = m_vtImageEntities.size();
		for (int i = 0; i < size; ++i) {
			float startMidX = SCREEN_MARGIN_W + (float)(Math.random() * (displayWidth - SCREEN_MARGIN_W * 2));
			float startMidY = SCREEN_MARGIN_H + (float)(Math.random() * (displayHeight - SCREEN_MARGIN_H * 2));

			m_vtImageEntities.elementAt(i).load(context, startMidX, startMidY);
		}
	}
	
	public void dupSelectedEntity(Context context) {
		if(m_entitySelected != null) {
			// The copy keeps the source's current position; only its start position is the
			// source's. It becomes selected and is appended last, so it is drawn on top.
			ImageEntity im = new ImageEntity(m_entitySelected, context.getResources());
			m_vtImageEntities.add(im);
			im.load(context, m_entitySelected.mStartMidX, m_entitySelected.mStartMidY);
			
			m_entitySelected = im;
			invalidate();
		}
	}
	
	public void flipSelectedEntity() {
		if(m_entitySelected != null) {
			m_entitySelected.flip();
			invalidate();
		}
	}
	
	/**
	 * Unlike loadImages, the start position is fixed at 30 percent into the margin-bounded area: a
	 * 1080x1920 display gives centre (100 + 880 * 0.3, 160 + 1600 * 0.3) = (364, 640). The new
	 * image is appended last, so it draws on top, and it becomes selected.
	 */
	public void addImage(Context context, int nResId) {		
	    ImageEntity im = new ImageEntity(nResId, context.getResources());
		m_vtImageEntities.add(im);
		
		float startMidX = SCREEN_MARGIN_W + (float)((displayWidth - SCREEN_MARGIN_W * 2) * 0.3);
		float startMidY = SCREEN_MARGIN_H + (float)((displayHeight - SCREEN_MARGIN_H * 2) * 0.3);
		im.load(context, startMidX, startMidY);
		
		m_entitySelected = im;
		invalidate();
	}
	
	/**
	 * Unloads each entity but leaves it in the list, so loadImages can bring it back.
	 */
	public void unloadImages() {
		int size = m_vtImageEntities.size();
		for (int i = 0; i < size; ++i) {
			m_vtImageEntities.elementAt(i).unload();
		}		
	}	

	public void removeSelectedImage() {
		if (m_entitySelected != null) {
			m_vtImageEntities.removeElement(m_entitySelected);
			invalidate();
		}
	}
	
	public void clearSelection() {
		m_entitySelected = null;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int n = m_vtImageEntities.size();
		for(int i = 0 ; i < n ; i ++){
			ImageEntity im = (ImageEntity) m_vtImageEntities.elementAt(i);
			// The entity equal to m_entitySelected is drawn with the selection flag, and list
			// order gives the stacking order.
			m_vtImageEntities.elementAt(i).draw(canvas, im.equals(m_entitySelected));
		}
		if (mShowDebugInfo) {
			drawMultitouchDebugMarks(canvas);
		}
	}
	
	public void trackballClicked() {
		// Cycles 0 → 1 → 2 → 0: 0 allows uniform scaling only, 1 adds rotation, and 2 allows
		// separate X and Y scaling without rotation.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}
	
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			
			float[] xVals = currTouchPoint.getXs();
			float[] yVals = currTouchPoint.getYs();
			float[] pressureVals = currTouchPoint.getPressures();
			// At most two touch points are drawn. Each circle's radius grows with pressure:
			// pressure 0.5 gives 50 + 0.5 * 80 = 90 pixels.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				canvas.drawCircle(xVals[i], yVals[i], 50 + pressureVals[i] * 80, mLinePaintTouchPointCircle);
			}
			if (numPoints == 2) {
				canvas.drawLine(xVals[0], yVals[0], xVals[1], yVals[1], mLinePaintTouchPointCircle);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking out the pointer index lets secondary-finger events match ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();

			mHasPerformedLongPress = false;
			// The long-press timer restarts on every first touch, and the flag is cleared so later
			// events know the press has not fired yet.
			postCheckForLongClick(0);
			break;
		}

		case MotionEvent.ACTION_MOVE:
			final float x = event.getX();
			final float y = event.getY();
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			final int yDiff = (int) Math.abs(mLastMotionY - y);

			// Only a drift of at least the touch slop on either axis cancels the pending long
			// press. Smaller jitter keeps it alive.
			if (xDiff >= mTouchSlop || yDiff >= mTouchSlop) {
				if (!mHasPerformedLongPress) {
					removeLongPressCallback();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mHasPerformedLongPress) {
				// This is a tap, so remove the longpress check
				removeLongPressCallback();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!mHasPerformedLongPress) {
				removeLongPressCallback();
			}

			break;

		// A second finger means a pinch or rotate gesture, so the pending long press is dropped.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!mHasPerformedLongPress) {
				removeLongPressCallback();
			}
			break;
		}
		 
		// Every event, including those used for long-press tracking, is forwarded, and the
		// controller's result is returned to the framework.
		return multiTouchController.onTouchEvent(event);
	}
    
	private void postCheckForLongClick(int classification) {
		mHasPerformedLongPress = false;

		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		// A nonzero classification would shorten the delay; the only caller passes 0.
		mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout()
				- classification);
	}
	
	private void removeLongPressCallback() {
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}
	
    /**
     * Returns true whether or not an entity is selected, so CheckForLongPress always sets
     * mHasPerformedLongPress once the timer fires.
     */
    public boolean performLongClick() {       	
         if(m_entitySelected == null){
        	 return true;
         }
        return true;
    }
    
	/**
	 * Empties the list and clears the selection, then redraws an empty view.
	 */
	public void clearEntities() {
		m_vtImageEntities.clear();
		m_entitySelected = null;
		
		invalidate();
	}
	
	// Multitouch methods
	public MultiTouchEntity getDraggableObjectAtPoint(PointInfo pt) {
		float x = pt.getX();
		float y = pt.getY();
		int n = m_vtImageEntities.size();
		// Scans from the end of the list so the topmost entity wins where images overlap. A hit
		// also selects that entity and shows the activity's edit buttons. A miss returns null and
		// leaves the selection unchanged.
		for (int i = n - 1; i >= 0; i--) {
			ImageEntity im = (ImageEntity) m_vtImageEntities.elementAt(i);
			if (im.containsPoint(x, y)) {
				
				m_entitySelected = im;

				MainActivity._instance.showEditButtons();
				
				return im;
			}
		}
		return null;
	}

	/**
	 * Moving the touched entity to the end of the list brings it to the top of the drawing order
	 * and of later hit tests. A null entity only records the touch point and redraws.
	 */
	public void selectObject(MultiTouchEntity img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			m_vtImageEntities.remove(img);
			m_vtImageEntities.add(img);
		}
		invalidate();
	}

	public void getPositionAndScale(MultiTouchEntity img, PositionAndScale objPosAndScaleOut) {
		// In mode 0 or 1 the controller gets one uniform scale, the average of scaleX and scaleY
		// (1.0 and 2.0 give 1.5). In mode 2 it gets the separate X and Y scales. Rotation is
		// enabled only in mode 1.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(img.getScaleX() + img.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(),
				img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}

	public boolean setPositionAndScale(MultiTouchEntity img, 
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// The view redraws only when the entity accepts the new position and scale, and the same
		// result goes back to the controller.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok) {
			invalidate();
		}
		return ok;
	}

	public boolean pointInObjectGrabArea(PointInfo pt, MultiTouchEntity img) {
		// Returns false for every point and entity.
		return false;
	}
}

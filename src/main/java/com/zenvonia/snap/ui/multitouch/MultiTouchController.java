package com.zenvonia.snap.ui.multitouch;

import android.view.MotionEvent;

/**
 * Turns touches into moves of one object of the canvas: one finger drags it; two fingers scale
 * it about their midpoint (uniformly, or x and y apart) and turn it, as far as the flags that the
 * canvas fills in allow. The start is read again whenever the number of fingers changes.
 */
public class MultiTouchController<T> {

	private final MultiTouchObjectCanvas<T> objectCanvas;

	private final PointInfo currPt = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale newPosAndScale = new PositionAndScale();

	private T selectedObject;
	private int startNumPoints;
	private float startX, startY, startDx, startDy;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/**
	 * Answers true while an object is held, so a touch that starts where there is none is left to
	 * the views below.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		currPt.set(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			objectCanvas.selectObject(selectedObject, currPt);
			anchor();
		} else if (selectedObject != null) {
			if (!currPt.isDown()) {
				selectedObject = null;
				objectCanvas.selectObject(null, currPt);
				return true;
			}
			if (currPt.getNumTouchPoints() != startNumPoints) {
				anchor();
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				move();
			}
		}
		return selectedObject != null;
	}

	private void anchor() {
		if (selectedObject != null) {
			objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		}
		startNumPoints = currPt.getNumTouchPoints();
		startX = currPt.getX();
		startY = currPt.getY();
		startDx = currPt.getDx();
		startDy = currPt.getDy();
	}

	private void move() {
		PositionAndScale start = startPosAndScale;
		float relX = start.xOff - startX, relY = start.yOff - startY;
		float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
		if (startNumPoints >= 2) {
			float dx = currPt.getDx(), dy = currPt.getDy();
			float startSpan = (float) Math.hypot(startDx, startDy);
			float factorX = 1, factorY = 1;
			if (start.updateScale && startSpan > 0) {
				factorX = factorY = (float) Math.hypot(dx, dy) / startSpan;
				scale *= factorX;
			}
			if (start.updateScaleXY) {
				if (startDx != 0) factorX = Math.abs(dx / startDx);
				if (startDy != 0) factorY = Math.abs(dy / startDy);
				scaleX *= factorX;
				scaleY *= factorY;
			}
			relX *= factorX;
			relY *= factorY;
			if (start.updateAngle) {
				float turn = (float) (Math.atan2(dy, dx) - Math.atan2(startDy, startDx));
				float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
				float x = relX * cos - relY * sin;
				relY = relX * sin + relY * cos;
				relX = x;
				angle += turn;
			}
		}
		boolean pinch = startNumPoints >= 2;
		newPosAndScale.set(currPt.getX() + relX, currPt.getY() + relY, pinch && start.updateScale, scale,
				pinch && start.updateScaleXY, scaleX, scaleY, pinch && start.updateAngle, angle);
		objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
	}

	/**
	 * The canvas whose objects the controller moves.
	 */
	public interface MultiTouchObjectCanvas<T> {

		/** The object under the point, or null. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills in the object's position, scale and angle, and which of them may change. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves the object; false when it refuses the position. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** The object held from now on; null when the last finger is lifted. */
		void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * The fingers of one touch event. A finger that is being lifted is left out. With two or more
	 * fingers, x and y are the midpoint of the first two.
	 */
	public static class PointInfo {
		private float[] xs = new float[0], ys = new float[0], pressures = new float[0];
		private int numPoints;
		private boolean isDown;

		public void set(MotionEvent event) {
			int action = event.getActionMasked();
			int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			numPoints = 0;
			xs = new float[event.getPointerCount()];
			ys = new float[xs.length];
			pressures = new float[xs.length];
			for (int i = 0; i < xs.length; i++) {
				if (i == skip) continue;
				xs[numPoints] = event.getX(i);
				ys[numPoints] = event.getY(i);
				pressures[numPoints++] = event.getPressure(i);
			}
			isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			xs = other.xs.clone();
			ys = other.ys.clone();
			pressures = other.pressures.clone();
			numPoints = other.numPoints;
			isDown = other.isDown;
		}

		public float getX() {
			return numPoints >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		float getDx() {
			return numPoints >= 2 ? xs[1] - xs[0] : 0;
		}

		float getDy() {
			return numPoints >= 2 ? ys[1] - ys[0] : 0;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public boolean isDown() {
			return isDown;
		}
	}

	/**
	 * A position, uniform and x/y scales and angle, with flags for which of them may change.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
				float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		/** True when the uniform scale was changed; else the x and y scales hold. */
		public boolean isUpdateScale() {
			return updateScale;
		}
	}
}

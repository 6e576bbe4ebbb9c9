package com.zenvonia.snap.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Layouts are written in pixels of a 480x800 design screen. fXpro and fYpro are the screen's
 * width and height over that size, and iterateChild scales a view tree by them.
 */
public class ResolutionSet {
	public static ResolutionSet _instance;

	public static float fXpro = 1, fYpro = 1;

	private static final float DESIGN_WIDTH = 480, DESIGN_HEIGHT = 800;

	// Views already scaled; each is scaled once however often its tree is passed in.
	private final Set<View> m_setScaled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	public ResolutionSet(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		fXpro = dm.widthPixels / DESIGN_WIDTH;
		fYpro = dm.heightPixels / DESIGN_HEIGHT;
		_instance = this;
	}

	public void iterateChild(View view) {
		if (view == null || !m_setScaled.add(view)) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			if (params.width > 0) params.width = (int) (params.width * fXpro);
			if (params.height > 0) params.height = (int) (params.height * fYpro);
			if (params instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
				margins.setMargins((int) (margins.leftMargin * fXpro), (int) (margins.topMargin * fYpro),
						(int) (margins.rightMargin * fXpro), (int) (margins.bottomMargin * fYpro));
			}
			view.setLayoutParams(params);
		}
		view.setPadding((int) (view.getPaddingLeft() * fXpro), (int) (view.getPaddingTop() * fYpro),
				(int) (view.getPaddingRight() * fXpro), (int) (view.getPaddingBottom() * fYpro));
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * fYpro);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				iterateChild(group.getChildAt(i));
			}
		}
	}
}

/*
 * Base for the app's activities: the first one created builds ResolutionSet from its display, and
 * later onCreate calls reuse that shared instance.
 */
package com.zenvonia.snap.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenvonia.snap.helper.ResolutionSet;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ResolutionSet._instance == null) {
			new ResolutionSet(this);
		}
	}
}

/*
 * Lets the user pick a doodle from a pager of DOODLE_PAGE_COUNT pages, each a DoodlesPageFragment
 * built for its position. onSelectDoodle returns the chosen resource id as an OK result and closes
 * the picker, and the caller reads it under EXTRA_RES_ID in onActivityResult.
 */
package com.zenvonia.snap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.common.GlobalConst;
import com.zenvonia.snap.fragment.DoodlesPageFragment;

/**
 * The doodle picker: one page of doodles per pager page. The chosen doodle's resource id is the
 * result, under EXTRA_RES_ID.
 */
public class AddDoodlesActivity extends BaseActivity {
	public static final String EXTRA_RES_ID = "ResId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doodles);

		((ViewPager) findViewById(R.id.view_pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return GlobalConst.DOODLE_PAGE_COUNT;
			}

			@Override
			public Fragment getItem(int position) {
				return DoodlesPageFragment.newInstance(position);
			}
		});
	}

	/**
	 * The result is set before finish because MainActivity's onActivityResult ignores anything but
	 * RESULT_OK, and a finish without a result comes back as a cancel.
	 */
	public void onSelectDoodle(int nResId) {
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_RES_ID, nResId));
		finish();
	}
}

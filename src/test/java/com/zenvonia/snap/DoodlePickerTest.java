/*
 * Robolectric tests of the doodle picker. Each test opens AddDoodlesActivity from the intent the
 * main screen's Doodles button starts, then checks the free page's grid, the locked packs on the
 * pack pages, and buying through PurchaseDoodlesActivity with StoreStandIn answering unpaid or
 * paid. A choice made in the picker is carried back to MainActivity to check that the doodle is
 * added and the edit bar shown.
 */
package com.zenvonia.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.AddDoodlesActivity;
import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.activity.PurchaseDoodlesActivity;
import com.zenvonia.snap.helper.PrefManager;
import com.zenvonia.snap.ui.multitouch.PhotoSortrView;
import com.zenvonia.snap.view.FreeDoodlePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.StoreStandIn;

/** The doodle picker from the main screen's doodles button, its locked packs and their purchase. */
@RunWith(RobolectricTestRunner.class)
public class DoodlePickerTest {

	private MainActivity main;

	@Before
	public void setUp() {
		main = TestApp.startMain();
	}

	private AddDoodlesActivity openPicker() {
		TestApp.click(main, "Doodles");
		// The intent is taken from the shadow rather than launched. The picker is built from it by
		// hand, and idle lets the pager create its fragments.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AddDoodlesActivity.class.getName(), intent.getComponent().getClassName());
		AddDoodlesActivity picker = Robolectric.buildActivity(AddDoodlesActivity.class, intent).setup().get();
		TestApp.idle();
		return picker;
	}

	private static View page(AddDoodlesActivity picker, int position) {
		((ViewPager) picker.findViewById(R.id.view_pager)).setCurrentItem(position, false);
		TestApp.idle();
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, which is
		// how the page's fragment is found here.
		return picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
	}

	private static ImageView slot(View pack, int i) {
		// This relies on the slot ids being consecutive resource ids that start at iv_sticker_01.
		return (ImageView) pack.findViewById(R.id.iv_sticker_01 + i);
	}

	private static int shown(View pack, int i) {
		// Gives the resource id the slot's drawable was created from, as Robolectric's shadow
		// records it.
		return shadowOf(slot(pack, i).getDrawable()).getCreatedFromResId();
	}

	/** Hands the picker's answer back to the main screen. */
	private void returnToMain(AddDoodlesActivity picker) {
		assertTrue(picker.isFinishing());
		// receiveResult passes the picker's result code and intent to main's onActivityResult,
		// under the request code main used to start the picker.
		shadowOf(main).receiveResult(new Intent(main, AddDoodlesActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		TestApp.idle();
	}

	@Test
	public void freePageListsSixtyDoodlesAndTapAddsLargeOne() {
		AddDoodlesActivity picker = openPicker();
		// Ten pages: the free page at position 0 and pack pages 1 to 9.
		assertEquals(10, ((ViewPager) picker.findViewById(R.id.view_pager)).getAdapter().getCount());
		FreeDoodlePage free = (FreeDoodlePage) ((android.view.ViewGroup) page(picker, 0)).getChildAt(0);
		// Sixty doodles in rows of eight make 8 rows, and the last row holds 57 to 60.
		assertEquals(8, free.getAdapter().getCount());
		View last = free.getAdapter().getView(7, null, free);
		assertEquals(R.drawable.free_sticker_0057, shown(last, 0));
		assertEquals(R.drawable.free_sticker_0060, shown(last, 3));
		// Slots after the sixtieth doodle show a transparent color and have no click listener.
		assertEquals(android.R.color.transparent, shown(last, 4));
		assertFalse(slot(last, 7).hasOnClickListeners());

		View first = free.getChildAt(0);
		assertEquals(R.drawable.free_sticker_0003, shown(first, 2));
		// Tapping the third small doodle of the first row returns its large counterpart as the
		// result.
		slot(first, 2).performClick();
		assertEquals(R.drawable.free_large_sticker_0003, shadowOf(picker).getResultIntent().getIntExtra(AddDoodlesActivity.EXTRA_RES_ID, 0));
		returnToMain(picker);
		assertTrue(((PhotoSortrView) main.findViewById(R.id.viewMultitouch)).getSelectedEntity() != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_edit_buttons).getVisibility());
	}

	@Test
	public void packPagesShowThreeLockedPacks() {
		AddDoodlesActivity picker = openPicker();
		View page1 = page(picker, 1);
		for (int i = 0; i < 3; i++) {
			View pack = page1.findViewById(R.id.doodle_pack_1 + i);
			// Each pack holds eight doodles, so pack i on page 1 starts 8 * i ids after
			// sticker_04_01; this relies on consecutive drawable ids.
			assertEquals(R.drawable.sticker_04_01 + 8 * i, shown(pack, 0));
			assertEquals(View.VISIBLE, pack.findViewById(R.id.layout_locked).getVisibility());
		}
		View pack = page(picker, 9).findViewById(R.id.doodle_pack_3);
		// This is the last slot of the last pack on the last page.
		assertEquals(R.drawable.sticker_33_08, shown(pack, 7));
		assertEquals(View.VISIBLE, pack.findViewById(R.id.layout_locked).getVisibility());
	}

	@Test
	public void lockedPackIsBoughtOnlyWhenStorePays() {
		AddDoodlesActivity picker = openPicker();
		// Tapping the lock of the second pack on page 1 starts the purchase screen with PageNo 1
		// and PackIndex 1.
		page(picker, 1).findViewById(R.id.doodle_pack_2).findViewById(R.id.layout_locked).performClick();
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(PurchaseDoodlesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("PageNo", 0));
		assertEquals(1, intent.getIntExtra("PackIndex", 0));

		PurchaseDoodlesActivity purchase = Robolectric.buildActivity(PurchaseDoodlesActivity.class, intent).setup().get();
		// The label counts packs from one, so index 1 reads as pack 2.
		assertEquals("Page 1, pack 2", ((TextView) purchase.findViewById(R.id.tv_doodle_pack_index)).getText().toString());
		assertEquals(R.drawable.sticker_05_01, shown(purchase.findViewById(R.id.layout_single_pack), 0));
		TestApp.click(purchase, "Buy");
		// An unpaid answer shows a toast, keeps the screen open and records nothing.
		assertEquals("The pack was not bought.", ShadowToast.getTextOfLatestToast());
		assertFalse(purchase.isFinishing());
		assertFalse(PrefManager.isDoodlesAvailable(purchase, 1, 1));

		// The finally block sets the store back to unpaid even if the click throws, so later tests
		// start from an unpaid store.
		StoreStandIn.answerPaidForTest(true);
		try {
			TestApp.click(purchase, "Buy");
		} finally {
			StoreStandIn.answerPaidForTest(false);
		}
		assertTrue(purchase.isFinishing());

		// A fresh picker reads PrefManager again, and only the bought pack is unlocked.
		picker = openPicker();
		View pack = page(picker, 1).findViewById(R.id.doodle_pack_2);
		assertEquals(View.GONE, pack.findViewById(R.id.layout_locked).getVisibility());
		assertEquals(View.VISIBLE, page(picker, 1).findViewById(R.id.doodle_pack_1).findViewById(R.id.layout_locked).getVisibility());
		slot(pack, 2).performClick();
		// A slot of a bought pack returns the large doodle for that slot, here the third doodle of
		// pack 05.
		assertEquals(R.drawable.large_sticker_05_03, shadowOf(picker).getResultIntent().getIntExtra(AddDoodlesActivity.EXTRA_RES_ID, 0));
		returnToMain(picker);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_edit_buttons).getVisibility());
	}
}

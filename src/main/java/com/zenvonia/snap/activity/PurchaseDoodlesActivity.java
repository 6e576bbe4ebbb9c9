/*
 * Purchase screen for one locked doodle pack, named by the PageNo and PackIndex extras the picker
 * sends. It shows the pack with a label that counts packs from one. onBuy asks StoreStandIn, and
 * only a paid answer records the pack in PrefManager and closes the screen, so the next picker
 * shows that pack unlocked.
 */
package com.zenvonia.snap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.helper.PrefManager;
import com.zenvonia.snap.helper.ResolutionSet;
import com.zenvonia.snap.view.DoodlesPack;

import billing.StoreStandIn;

/**
 * Shows one locked pack (extras PageNo and PackIndex) and buys it from the store.
 */
public class PurchaseDoodlesActivity extends BaseActivity {

	private int m_nPageNo, m_nPackIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_doodles);

		// Missing extras default to page 1 and pack index 0.
		m_nPageNo = getIntent().getIntExtra("PageNo", 1);
		m_nPackIndex = getIntent().getIntExtra("PackIndex", 0);
		((DoodlesPack) findViewById(R.id.layout_single_pack)).setInfo(m_nPageNo, m_nPackIndex, false);
		((TextView) findViewById(R.id.tv_doodle_pack_index)).setText("Page " + m_nPageNo + ", pack " + (m_nPackIndex + 1));
		ResolutionSet._instance.iterateChild(findViewById(android.R.id.content));
	}

	public void onBuy(View v) {
		// A refusal keeps the screen open with a toast and records nothing, as the picker test
		// checks.
		if (StoreStandIn.buy()) {
			PrefManager.setDoodlesAvailable(this, m_nPageNo, m_nPackIndex);
			finish();
		} else {
			Toast.makeText(this, "The pack was not bought.", Toast.LENGTH_LONG).show();
		}
	}

	public void onClose(View v) {
		finish();
	}
}

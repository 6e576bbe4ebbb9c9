/*
 * Shows one row of eight sticker thumbnails, inflated from layout_doodles and resized through
 * ResolutionSet. setInfo fills the row from a numbered page and pack, and can add a locked overlay
 * that opens the purchase screen. setFreeInfo fills it from a range of free stickers. When the
 * hosting activity is an AddDoodlesActivity, tapping a thumbnail passes the matching large
 * drawable to it.
 */
package com.zenvonia.snap.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.AddDoodlesActivity;
import com.zenvonia.snap.activity.BaseActivity;
import com.zenvonia.snap.activity.PurchaseDoodlesActivity;
import com.zenvonia.snap.helper.PrefManager;
import com.zenvonia.snap.helper.ResolutionSet;

public class DoodlesPack extends RelativeLayout{

	BaseActivity activity;
	int[] res_stickers = {R.id.iv_sticker_01, R.id.iv_sticker_02, 
							R.id.iv_sticker_03, R.id.iv_sticker_04, 
							R.id.iv_sticker_05, R.id.iv_sticker_06, 
							R.id.iv_sticker_07, R.id.iv_sticker_08};
	public DoodlesPack(Context context) {
		super(context);
		
		initGUI(context);
	}

	public DoodlesPack(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initGUI(context);
	}

	public DoodlesPack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initGUI(context);
	}


	void initGUI(Context context){
		// The field stays null unless the context is a BaseActivity, and the click handlers below
		// rely on it.
		if(context instanceof BaseActivity){
			activity = (BaseActivity) context;
		}
		LayoutInflater.from(context).inflate(R.layout.layout_doodles, this);
		ResolutionSet._instance.iterateChild(DoodlesPack.this);
	}
	
	public void setInfo(final int page, final int index, boolean showDetail){
		// Pages are numbered from 1, so zero or negative pages leave the views untouched.
		if(page <= 0)return;
		if(showDetail){
			findViewById(R.id.layout_pack).setBackgroundResource(R.drawable.doodle_pack_back);
		}
		// The lock overlay appears only in detail mode and only while the pack is unavailable.
		// Tapping it starts the purchase screen with the page and pack index as extras.
		if(!PrefManager.isDoodlesAvailable(getContext(), page, index) && showDetail){
			findViewById(R.id.layout_locked).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_locked).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, 
									PurchaseDoodlesActivity.class)
									.putExtra("PageNo", page)
									.putExtra("PackIndex", index));
				}
			});
		}else{
			findViewById(R.id.layout_locked).setVisibility(View.GONE);
		}
		// Each page holds 24 stickers, three packs of eight.
		final int count = 24;
		
		// Sticker views, preview drawables and full drawables use consecutive resource ids
		for(int i=0;i<8;++i){
			// For example, page 2, pack 1, slot 3 gives (2 - 1) * 24 + 1 * 8 + 3 = 35.
			final int stickerId = (page-1)*count + index * 8 + i;
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setImageResource(R.drawable.sticker_04_01 + stickerId);
			// Without detail mode the thumbnails are shown but get no new click handler.
			if(showDetail)
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(activity instanceof AddDoodlesActivity){
						((AddDoodlesActivity)activity).onSelectDoodle(R.drawable.large_sticker_04_01 + stickerId);
					}
				}
			});
		}
	}

	public void setFreeInfo(int from, int to){
		findViewById(R.id.layout_pack).setBackgroundResource(R.drawable.doodle_pack_back);
		findViewById(R.id.layout_locked).setVisibility(View.GONE);
		
		// Fills the first to - from slots. For the range 56 to 60 that is slots 0 to 3 with free
		// stickers 56 to 59.
		for(int i=0 ;i<to-from; ++i){
			final int stickerId = from + i;
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setImageResource(R.drawable.free_sticker_0001 + stickerId);
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(activity instanceof AddDoodlesActivity){
						((AddDoodlesActivity)activity).onSelectDoodle(R.drawable.free_large_sticker_0001 + stickerId);
					}
				}
			});
		}
		// Slots past the range are blanked and lose their click handler, so a recycled row keeps
		// no stickers from its earlier use.
		for(int i=to-from ; i<8 ; ++i){
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setImageResource(android.R.color.transparent);
			((ImageView)findViewById(R.id.iv_sticker_01 + i)).setOnClickListener(null);
		}
	}
}

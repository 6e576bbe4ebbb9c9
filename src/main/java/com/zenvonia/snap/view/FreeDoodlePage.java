/*
 * Lists every free sticker as rows of DoodlesPack, eight stickers per row. The side padding and
 * the gap between rows are scaled by ResolutionSet's factors. An empty StateListDrawable serves as
 * an invisible divider, so the divider height acts only as spacing.
 */
package com.zenvonia.snap.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvonia.snap.helper.ResolutionSet;

public class FreeDoodlePage extends ListView {
	
	static int FREE_DOODLE_COUNT = 60;
	public FreeDoodlePage(Context context) {
		super(context);
		
		int pad_lr =  (int) (30 * ResolutionSet.fXpro);
		int height = (int) (40 * ResolutionSet.fYpro);
		this.setPadding(pad_lr,0, pad_lr, 0);
		this.setDivider(new StateListDrawable());
		this.setDividerHeight(height);
		
		setAdapter(new FreePackAdapter());
	}
	
	class FreePackAdapter extends BaseAdapter{
		public int getCount(){
			// Rounds up so a partial last row still appears: 60 stickers give 7 full rows plus 1,
			// so 8 rows.
			int rows = FREE_DOODLE_COUNT/8;
			if(FREE_DOODLE_COUNT%8 > 0){
				rows++;
			}
			return rows;
		}
		public Object getItem(int position){
			return position;
		}
		public long getItemId(int position){
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			DoodlesPack pack;
			// Recycled rows are reused. setFreeInfo resets all eight slots, so no earlier content
			// remains.
			if(convertView!=null){
				pack = (DoodlesPack) convertView;
			}else{
				pack = new DoodlesPack(getContext());
			}
			final int from = position*8;
			// The last row is clamped to the total: row 7 covers stickers 56 to 60.
			int to = Math.min(from+8, FREE_DOODLE_COUNT);
			pack.setFreeInfo(from, to);
			return pack;
		}
	}
}

/*
 * Builds one page of doodle content. Page number 0 or below gets a FreeDoodlePage created in code.
 * Higher pages inflate a layout whose three DoodlesPack views are each given the page number and
 * their slot. The page number set by newInstance is written to the saved-state bundle and read
 * back in onCreate, so a recreated fragment rebuilds the same page.
 */
package com.zenvonia.snap.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.view.DoodlesPack;
import com.zenvonia.snap.view.FreeDoodlePage;

public class DoodlesPageFragment extends Fragment {
	
	int m_nPageNo = 0;
	
	private static final String KEY_CONTENT = "ProductGalleryFragment:Content";
	
	public static DoodlesPageFragment newInstance(int nPageNo) {
		DoodlesPageFragment f = new DoodlesPageFragment();		
		// Stored in a plain field rather than fragment arguments, so onSaveInstanceState is what
		// carries it across recreation.
		f.m_nPageNo = nPageNo;
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			m_nPageNo = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View ret = null;
			
		if(m_nPageNo > 0) {
			ret = inflater.inflate(R.layout.layout_doodles_page, null);
			
			// three doodle packs per page, with consecutive view ids
			for(int i=0; i<3; i++) {
				DoodlesPack viewPack = (DoodlesPack)ret.findViewById(R.id.doodle_pack_1+i);
				// Slot index runs 0 to 2, matching the view id offset.
				viewPack.setInfo(m_nPageNo, i, true);
			}
		}
		else {
			ret = new FreeDoodlePage(getActivity());
		}
		
		return ret;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_CONTENT, m_nPageNo);
	}

}

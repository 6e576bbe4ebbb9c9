/*
 * A dialog of share targets for the image file that MainActivity reports as saved. The close
 * button only dismisses. Every other button first asks MainActivity for the saved file's Uri and
 * does nothing if there is none. The save-to-album button then only shows a toast and closes. The
 * rest build one ACTION_SEND intent carrying the image, pin three of them to a single app package,
 * and launch a chooser from MainActivity.
 */
package com.zenvonia.snap.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvonia.kq.android.R;
import com.zenvonia.snap.activity.MainActivity;
import com.zenvonia.snap.helper.ResolutionSet;

public class SharePhotoDialog extends BaseDialog implements android.view.View.OnClickListener {

	public SharePhotoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_share_photo);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_share_email).setOnClickListener(this);
		findViewById(R.id.btn_share_facebook).setOnClickListener(this);
		findViewById(R.id.btn_share_instagram).setOnClickListener(this);
		findViewById(R.id.btn_share_mms).setOnClickListener(this);
		findViewById(R.id.btn_share_twitter).setOnClickListener(this);
		findViewById(R.id.btn_save_album).setOnClickListener(this);
		
		// Runs after setContentView so the inflated views exist when the layout is walked.
		ResolutionSet._instance.iterateChild(findViewById(R.id.layout_global));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_close) {
			dismiss();
		}
		else {
			Uri uriSaved = MainActivity._instance.getSavedFilePath();
			// With no saved file the dialog stays open and the click has no effect.
			if(uriSaved==null) {
				return;
			}
			
			if(v.getId() == R.id.btn_save_album) {
				Toast.makeText(MainActivity._instance, "Successfully Saved!", Toast.LENGTH_LONG).show();
				dismiss();
				return;
			}
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpg");
			share.putExtra(Intent.EXTRA_STREAM, uriSaved);
			
			String strPackageName = "";
			switch(v.getId()) {
			case R.id.btn_share_email:
				share.putExtra(Intent.EXTRA_EMAIL, new String[0]);
				share.putExtra(Intent.EXTRA_SUBJECT, "");
				break;
			case R.id.btn_share_instagram:
				strPackageName = "com.instagram.android";
				// Setting a package limits the chooser to that one app's activities for this
				// intent.
				share.setPackage(strPackageName);
				break;
			case R.id.btn_share_twitter:
				strPackageName = "com.twitter.android";
				share.setPackage(strPackageName);
				break;
			case R.id.btn_share_facebook:
				strPackageName = "com.facebook.katana";
				share.setPackage(strPackageName);
				break;
			case R.id.btn_share_mms:
				share.putExtra("address", "");
				share.putExtra("sms_body", "");
				break;
			default:
				break;
			}
			
			Intent chooser = Intent.createChooser(share, "Share with:");
			// Started from MainActivity rather than the dialog, so any result is delivered to that
			// activity with request code 1.
			MainActivity._instance.startActivityForResult(chooser, 1);
			dismiss();
		}
	}

}

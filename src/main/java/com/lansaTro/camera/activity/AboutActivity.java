/*
 * Shows the installed app's version name and a fixed contact block in the about layout. It hides
 * the bottom text when the shared Manager.downTextSwitch flag is off.
 */
package com.lansaTro.camera.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansaTro.camera.R;
import com.lansaTro.camera.utils.Manager;

public class AboutActivity extends Activity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_layout);
		
		// If the package lookup fails, the stack trace is printed and neither text view is filled,
		// but the bottom-text check below still runs.
		try {
			String version= this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			((TextView)findViewById(R.id.versionText)).setText(version);
			((TextView)findViewById(R.id.aboutText)).setText("Acme Vision \nExample City, Example Country \n\n"
    				+"support@acmevision.example \n"
    				+"GSM:  +00 0000000000\n"
    				+"GSM:  +00 0000000001\n"
    				+"www.acmevision.example ");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This flag is read only once, at creation, so a later change shows up only when the
		// screen is opened again.
		if(!Manager.downTextSwitch)
			((TextView)findViewById(R.id.textbottom)).setVisibility(View.GONE);
	}
	
}

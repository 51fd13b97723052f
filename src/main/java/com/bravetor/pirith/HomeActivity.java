/*
 * Builds the home screen as a TabActivity. Each of its two tabs starts its own activity from an
 * Intent, and the tags "pirith" and "gatha" are the keys by which HomeAndListsTest finds each tab.
 */
package com.bravetor.pirith;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Hosts the pirith list (Tab1) and the gatha list (Tab2) as two tabs.
 */
public class HomeActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("pirith").setIndicator("Pirith")
				.setContent(new Intent(this, Tab1.class)));
		tabHost.addTab(tabHost.newTabSpec("gatha").setIndicator("Gatha")
				.setContent(new Intent(this, Tab2.class)));
	}
}

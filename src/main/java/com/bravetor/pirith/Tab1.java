/*
 * Shows one row per entry of the pirth_category array. CustomList builds the rows and handles
 * taps, which HomeAndListsTest shows opening the player at the row's index.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * Lists the pirith categories from the string array resource through CustomList.
 */
public class Tab1 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);

		String[] options_list = getResources().getStringArray( R.array.pirth_category );
		CustomList adapter = new CustomList(Tab1.this, options_list);
		list=(ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);

	}

	/**
	 * Assigned in onCreate, after setContentView has inflated the layout.
	 */
	ListView list;
}

/*
 * Fills its list view with the gatha category headings from a string array resource, with
 * CustomList building the rows; the view is kept in the list field.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class Tab2 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab2);

		String[] options_list = getResources().getStringArray( R.array.gatha_category_heading );
		CustomList adapter = new CustomList(Tab2.this, options_list);
		list=(ListView)findViewById(R.id.listView1);
		list.setAdapter(adapter);

	}

	ListView list;
}

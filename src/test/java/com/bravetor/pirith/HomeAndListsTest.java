/*
 * Checks the navigation wiring. The two tabs of HomeActivity must lead to Tab1 and Tab2, and each
 * list needs one row per entry of its string array. A tapped row must start the player or the
 * gatha reader, with the row's index as the extra. Rows come from the adapter's getView without a
 * recycled view, and a tap is read back as the tab's next started activity.
 */
package com.bravetor.pirith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest {

    @Test
    public void homeHostsThePirithAndGathaTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabHost tabHost = home.getTabHost();
        // The outer shadowOf turns the TabSpec into its shadow, whose content intent names the
        // activity class of the tab.
        assertEquals(Tab1.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("pirith"))
                .getContentAsIntent().getComponent().getClassName());
        assertEquals(Tab2.class.getName(), shadowOf(shadowOf(tabHost).getSpecByTag("gatha"))
                .getContentAsIntent().getComponent().getClassName());
    }

    private static View row(Activity tab, int position) {
        ListView list = (ListView) tab.findViewById(R.id.listView1);
        // A null convertView makes the adapter build a fresh row, so the row's click handling runs
        // without a laid-out list.
        return list.getAdapter().getView(position, null, list);
    }

    private static Intent tap(Activity tab, int position) {
        row(tab, position).performClick();
        // getNextStartedActivity also removes the intent it returns, and gives null when the tap
        // started nothing.
        return shadowOf(tab).getNextStartedActivity();
    }

    @Test
    public void pirithRowsOpenThePlayerAtTheirIndex() {
        Tab1 tab = Robolectric.buildActivity(Tab1.class).setup().get();
        String[] pirith = tab.getResources().getStringArray(R.array.pirth_category);
        assertEquals(pirith.length, ((ListView) tab.findViewById(R.id.listView1)).getAdapter().getCount());

        int last = pirith.length - 1;
        assertEquals(pirith[last], ((TextView) row(tab, last).findViewById(R.id.txt)).getText().toString());
        // The last pirith row shows the audio icon.
        assertEquals(View.VISIBLE, row(tab, last).findViewById(R.id.imageView2).getVisibility());
        Intent intent = tap(tab, last);
        assertEquals(AndroidBuildingMusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(last, intent.getIntExtra(AndroidBuildingMusicPlayerActivity.KEY_SELECTED_INDEX, -1));
    }

    @Test
    public void gathaRowsShowAudioIconsAtTheEightPositionsAndOpenTheReader() {
        Tab2 tab = Robolectric.buildActivity(Tab2.class).setup().get();
        String[] headings = tab.getResources().getStringArray(R.array.gatha_category_heading);
        assertEquals(headings.length, ((ListView) tab.findViewById(R.id.listView1)).getAdapter().getCount());

        StringBuilder withAudio = new StringBuilder();
        for (int k = 0; k < headings.length; k++) {
            assertEquals(headings[k], ((TextView) row(tab, k).findViewById(R.id.txt)).getText().toString());
            if (row(tab, k).findViewById(R.id.imageView2).getVisibility() == View.VISIBLE) {
                // Positions are added in ascending order, each followed by a space, so the
                // expected text ends in a space.
                withAudio.append(k).append(' ');
            }
        }
        // Only these eight gatha rows show the audio icon.
        assertEquals("0 4 5 6 41 42 43 46 ", withAudio.toString());

        // Row 42 is one of the rows with audio, and it opens the reader at index 42.
        Intent intent = tap(tab, 42);
        assertEquals(GathaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(42, intent.getIntExtra(GathaActivity.KEY_SELECTED_INDEX, -1));
    }
}

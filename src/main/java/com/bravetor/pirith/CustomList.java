/*
 * Builds each row of a title list and sends a tap to a detail screen chosen by the hosting
 * activity's exact class. Under Tab1, every row shows its audio icon and opens
 * AndroidBuildingMusicPlayerActivity. Under Tab2, only eight fixed positions keep the icon, and a
 * tap opens GathaActivity. Either way the row position travels as an intent extra, so titles must
 * share their indexing with the arrays the target screen reads. For any other host class the
 * inflated row is returned with no text and no listener.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String> {


        private final Activity context;
        private final String[] titles;


        public CustomList(Activity context,String[] titles) {
            super(context, R.layout.list_single, titles);
            this.context = context;
            this.titles=titles;

        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A fresh row is inflated on each call instead of reusing the passed view, so each row
            // gets its own listener bound to its own position.
            View rowView= inflater.inflate(R.layout.list_single, null, true);

                // The check compares exact classes, so a subclass of Tab1 or Tab2 would match
                // neither branch.
                if( context.getClass() == Tab1.class)
                {
                    TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
                    txtTitle.setText(titles[position]);

                    Typeface font = Typeface.createFromAsset(context.getAssets(), "SANDARU_NORMAL3_0.TTF");
                    txtTitle.setTypeface(font);

                    ImageView btnAudio = (ImageView) rowView.findViewById(R.id.imageView2);
                    btnAudio.setVisibility(View.VISIBLE);




                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, AndroidBuildingMusicPlayerActivity.class);
                            // The row position is the only data passed.
                            i.putExtra(AndroidBuildingMusicPlayerActivity.KEY_SELECTED_INDEX, position);
                            context.startActivity(i);
                        }
                    });




                }
                else if (context.getClass() == Tab2.class)
                {
                    ImageView btnAudio = (ImageView) rowView.findViewById(R.id.imageView2);
                    // These are the same eight positions for which GathaActivity.enablePlayButton
                    // shows the play button and which playGatha maps to play list slots 0 to 7.
                    if (position!=0 && position !=4 && position !=5
                            && position !=6 && position !=41 && position !=42
                            && position !=43  && position !=46) {

                        btnAudio.setVisibility(View.GONE);
                    }
                    else
                    {
                     btnAudio.setVisibility(View.VISIBLE);
                    }
                    TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
                    txtTitle.setText(titles[position]);

                    Typeface font = Typeface.createFromAsset(context.getAssets(), "SANDARU_NORMAL3_0.TTF");
                    txtTitle.setTypeface(font);




                    rowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, GathaActivity.class);
                            i.putExtra(GathaActivity.KEY_SELECTED_INDEX, position);
                            context.startActivity(i);
                        }
                    });




                }

            return rowView;
        }

}

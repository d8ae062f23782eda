/*
 * Screen for the tracks section: it shows the activity_tracks layout and, when an action bar
 * exists, enables its up button.
 */
package pl.meltadex.app.tracks;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import pl.meltadex.app.R;

public class TracksActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

}

/*
 * Hosts the app's single screen: a start/stop toggle that records contractions, two tabs for
 * averages and history, a once-per-second timer showing the time since the last contraction began,
 * and a menu for undo, hospital call, water breaking and reset. All of these act on one EventList,
 * which getEventList creates lazily and the tab fragments fetch through the activity. The toggle's
 * checked state mirrors whether a contraction is in progress. It is re-synced after undo and reset
 * without firing its listener. The timer runs from onResume until onStop.
 */
package com.quavonia.contractiontimer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavonia.contractiontimer.data.Contraction;
import com.quavonia.contractiontimer.data.EventList;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class MainActivity extends AppCompatActivity {

    private Handler mHandler = null;

    private EventList mEventList;

    /**
     * The list is created on first use, so the fragments' onCreate and the activity's own code get
     * the same instance whichever calls first.
     */
    public EventList getEventList() {
        if (mEventList == null) {
            mEventList = new EventList(this);
        }
        return mEventList;
    }

    private ToggleButton mToggleButton;
    private TextView mTimeSinceLastContractionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToggleButton = findViewById(R.id.start_stop_button);

        // This syncs the toggle with the stored list without firing the listener, so a contraction
        // already in progress at launch shows as checked without adding a new one.
        setToggleCheckedSkipListener(getEventList().inContraction());

        FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(R.string.averages))
                .setIndicator(getString(R.string.averages), null);

        tabHost.addTab(tabSpec, StatsTab.class, null);

        tabSpec = tabHost.newTabSpec(getString(R.string.history))
                .setIndicator(getString(R.string.history), null);

        tabHost.addTab(tabSpec, HistoryTab.class, null);


        mTimeSinceLastContractionText = findViewById(R.id.time_since_contraction_text);

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_undo) {
            getEventList().undo();
            // Undo can change whether a contraction is running, so the toggle state is read again
            // from the list.
            setToggleCheckedSkipListener(getEventList().inContraction());
            return true;
        } else if (id == R.id.action_hospital) {
            getEventList().calledHospital();
            return true;
        } else if (id == R.id.action_water) {
            getEventList().waterBroke();
            return true;
        } else if (id == R.id.action_reset) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.reset_warning_text)
                    .setTitle(R.string.reset_warning_title)
                    .setPositiveButton(R.string.reset_warning_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The toggle is unchecked with its listener detached, so
                            // endLastContraction is not called just before the list is cleared.
                            setToggleCheckedSkipListener(false);
                            getEventList().reset();
                        }
                    })
                    .setNegativeButton(R.string.reset_warning_no, null)
                    .setCancelable(true)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // removes the listener that handles click/uncheck. Used to avoid recursive calls
    private void setToggleCheckedSkipListener(boolean checked) {
        // Without this, setChecked would call mCheckedListener and add or end a contraction for a
        // change made by code, not by the user. The field initializer has already set
        // mCheckedListener by the time onCreate runs.
        mToggleButton.setOnCheckedChangeListener(null);
        mToggleButton.setChecked(checked);
        mToggleButton.setOnCheckedChangeListener(mCheckedListener);
    }

    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A user check starts a new contraction, and a user uncheck ends the latest one.
            if (isChecked) {
                getEventList().addEvent(new Contraction());
            } else {
                getEventList().endLastContraction();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (mHandler != null) {
            // This stops the repeating task while the activity is not visible, and clearing the
            // handler lets onResume start a fresh chain.
            mHandler.removeCallbacks(updateTimeTask);
            mHandler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard keeps a second chain from starting when onResume runs again without onStop in
        // between.
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.postDelayed(updateTimeTask, 1000);
        }
    }

    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            Contraction lastContraction = getEventList().getLastContraction();

            if (lastContraction != null) {
                //show the contraction timer
                Date now = new Date();
                // The difference is in milliseconds. For example, a start 90,500 ms ago gives 90
                // seconds after the division below, which formats as 00:01:30.
                long diff = now.getTime() - lastContraction.getStart().getTime();
                mTimeSinceLastContractionText.setText(TimeUtils.formatDiffSeconds((diff / 1000), true));
            } else {
                mTimeSinceLastContractionText.setText("");
            }

            // The task reposts itself, so it ticks once a second until onStop removes it.
            mHandler.postDelayed(this, 1000);
        }
    };
}

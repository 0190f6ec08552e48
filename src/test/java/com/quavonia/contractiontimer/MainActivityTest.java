/*
 * Robolectric tests that launch the app's main activity and drive it through its toggle, tabs,
 * spinner, list rows and options menu. Each test checks the activity's in-memory EventList and,
 * where storage matters, a new EventList built on the activity, which reads the events back from
 * storage. Each test launches its own activity through launch(). Work the activity posts to the
 * main looper, such as fragment setup, a tab switch, a spinner pick or a dialog click, is run with
 * idle() before the test asserts on its result.
 */
package com.quavonia.contractiontimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.quavonia.contractiontimer.data.Event;
import com.quavonia.contractiontimer.data.EventList;
import com.quavonia.contractiontimer.data.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the manifest's launcher activity, as the launcher would. */
    static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        // The launch intent is looked up from the package manager, so the test starts whatever
        // activity the manifest marks as launcher, not a class named here.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and visible in one call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Runs tasks the activity posted during setup, such as the tab fragments' creation, so
        // callers can look those fragments up at once.
        idle();
        return controller;
    }

    @Test
    public void startShowsToggleTimeTabsAndAd() throws Exception {
        MainActivity activity = launch().get();

        ToggleButton toggle = activity.findViewById(R.id.start_stop_button);
        assertFalse(toggle.isChecked());
        // With no contraction yet, the time-since text stays empty rather than showing a zero
        // time.
        assertEquals("", ((TextView) activity.findViewById(R.id.time_since_contraction_text)).getText().toString());

        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals("History", shadowOf(shadowOf(tabHost).getSpecByTag("History")).getIndicatorLabel());
        // The Averages tab is current at launch, so its fragment exists while the History tab's
        // may not.
        assertEquals("Averages", tabHost.getCurrentTabTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Averages") instanceof StatsTab);

        // AdView.loadAd stores the request it gets in the view's tag, so a request in the tag
        // shows the activity called loadAd during launch.
        assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now. Without it, posted work such
        // as fragment commits would not have happened when the next assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void toggleStartsAndEndsAContraction() throws Exception {
        MainActivity activity = launch().get();
        ToggleButton toggle = activity.findViewById(R.id.start_stop_button);

        toggle.performClick();
        assertEquals(1, activity.getEventList().getCount());
        assertTrue(activity.getEventList().inContraction());
        // A new EventList reads from storage, so this shows the open contraction is saved at the
        // first click, not only at the end.
        assertTrue(new EventList(activity).inContraction());

        toggle.performClick();
        assertFalse(activity.getEventList().inContraction());
        EventList stored = new EventList(activity);
        assertEquals(1, stored.getCount());
        // The second click ends the same contraction instead of adding one, so the count stays at
        // 1 and an end time is now stored.
        assertFalse(stored.getLastContraction().getEndString().isEmpty());
    }

    @Test
    public void timeSinceTicksWhileVisible() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The open contraction starts 125 s before the test clock, written in the stored "yyyyMMdd
        // HH:mm:ss" form.
        String start = TimeUtils.toDBDateTime(new Date(System.currentTimeMillis() - 125_000));
        activity.getEventList().addEvent(Events.contraction(start, null));

        // Advances the looper clock by one second so the repeating time-since update gets at least
        // one run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = text(activity.getWindow().getDecorView(), R.id.time_since_contraction_text);
        // 125 s gives 00:02:05 with hours always shown. 00:02:06 is also accepted, in case a
        // second passes between building the start time and the update.
        assertTrue(shown, shown.matches("00:02:0[56]"));

        controller.pause().stop();
        activity.getEventList().reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The list was emptied while the activity was stopped, yet the text is unchanged after two
        // seconds, which shows the updates stop once the activity is no longer visible.
        assertEquals(shown, text(activity.getWindow().getDecorView(), R.id.time_since_contraction_text));

        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After resume the updates run again. The emptied list has no contraction, so the text
        // goes back to empty.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.time_since_contraction_text));
    }

    @Test
    public void averagesFollowTheListAndTheSpan() throws Exception {
        MainActivity activity = launch().get();
        View stats = activity.getSupportFragmentManager().findFragmentByTag("Averages").getView();
        Spinner spinner = stats.findViewById(R.id.spinner_show);
        SpinnerAdapter adapter = spinner.getAdapter();

        // The spinner's six spans as main label and subtitle pairs, in adapter order.
        String[][] rows = {
                {"5 min", "Averages over the last 5 minutes"},
                {"15 min", "Averages over the last 15 minutes"},
                {"30 min", "Averages over the last 30 minutes"},
                {"1 hour", "Averages over the last 60 minutes"},
                {"12 hours", "Averages over the last 12 hours"},
                {"24 hours", "Averages over the last 24 hours"}};
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, spinner);
            assertEquals(rows[i][0], text(row, R.id.text_main_seen));
            assertEquals(rows[i][1], text(row, R.id.sub_text_seen));
        }
        // Position 2 is the 30-minute span, selected by default, and with no events both averages
        // show empty text.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("", text(stats, R.id.average_duration_value_text));
        assertEquals("", text(stats, R.id.average_frequency_value_text));

        EventList list = activity.getEventList();
        // The three contractions last 30 s, 60 s and 90 s and start at 10:00, 10:20 and 10:24.
        list.addEvent(Events.contraction("20261217 10:00:00", "20261217 10:00:30"));
        list.addEvent(Events.contraction("20261217 10:20:00", "20261217 10:21:00"));
        list.addEvent(Events.contraction("20261217 10:24:00", "20261217 10:25:30"));
        // Averages update on addEvent with no idle, so the view follows the list directly. Over 30
        // minutes back from 10:24 all three count: (30+60+90)/3 = 60 s. Their starts are 20 and 4
        // minutes apart, so frequency is 12 minutes.
        assertEquals("01:00", text(stats, R.id.average_duration_value_text));
        assertEquals("12:00", text(stats, R.id.average_frequency_value_text));

        spinner.setSelection(0);
        idle();
        // The 5-minute span reaches back from 10:24 to 10:19, so only the last two count:
        // (60+90)/2 = 75 s, and the single 4-minute gap.
        assertEquals("01:15", text(stats, R.id.average_duration_value_text));
        assertEquals("04:00", text(stats, R.id.average_frequency_value_text));
    }

    @Test
    public void historyShowsRowsMarkersAndDateHeaders() throws Exception {
        MainActivity activity = launch().get();
        EventList list = activity.getEventList();
        list.addEvent(Events.contraction("20261216 23:50:00", "20261216 23:50:45"));
        list.addEvent(Events.marker("20261217 01:00:00", Event.EventType.CALLED_HOSPITAL));
        list.addEvent(Events.marker("20261217 01:30:00", Event.EventType.WATER_BROKE));

        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Index 1 is the History tab. Idling lets its fragment and list view be created before the
        // lookup below.
        tabHost.setCurrentTab(1);
        idle();
        ListView listView = activity.getSupportFragmentManager().findFragmentByTag("History")
                .getView().findViewById(R.id.listview);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(3, listView.getCount());

        View contraction = adapter.getView(0, null, listView);
        assertEquals(View.VISIBLE, contraction.findViewById(R.id.header_label).getVisibility());
        // The first row of a day carries a date header. This contraction is the only event on
        // 2026-12-16.
        assertEquals("2026-12-16", text(contraction, R.id.header_label));
        assertEquals("23:50:00", text(contraction, R.id.left_label));
        // The center label shows the duration, 23:50:00 to 23:50:45 = 45 s. The left and right
        // labels show start and end.
        assertEquals("00:45", text(contraction, R.id.center_label));
        assertEquals("23:50:45", text(contraction, R.id.right_label));

        View hospital = adapter.getView(1, null, listView);
        TextView hospitalLabel = hospital.findViewById(R.id.right_label);
        // The hospital marker is the first event on 2026-12-17, so it gets that day's header even
        // though the previous row is a contraction.
        assertEquals("2026-12-17", text(hospital, R.id.header_label));
        assertEquals("Called hospital", hospitalLabel.getText().toString());
        assertEquals(Color.BLACK, hospitalLabel.getCurrentTextColor());
        assertEquals(Typeface.BOLD, hospitalLabel.getTypeface().getStyle());
        // Marker rows hide the duration column and show the marker's name, bold and in its own
        // color, in the right label.
        assertEquals(View.GONE, hospital.findViewById(R.id.center_label).getVisibility());

        View water = adapter.getView(2, null, listView);
        assertEquals("Water broke", text(water, R.id.right_label));
        assertEquals(Color.BLUE, ((TextView) water.findViewById(R.id.right_label)).getCurrentTextColor());
        // The water marker shares 2026-12-17 with the row above, so its header is hidden.
        assertEquals(View.GONE, water.findViewById(R.id.header_label).getVisibility());

        // A recycled marker row shown as a contraction gets the plain style back.
        int plainColor = ((TextView) contraction.findViewById(R.id.right_label)).getCurrentTextColor();
        // Passing the water row as convertView makes the adapter reuse it for the contraction at
        // position 0.
        View recycled = adapter.getView(0, water, listView);
        TextView recycledLabel = recycled.findViewById(R.id.right_label);
        assertEquals(plainColor, recycledLabel.getCurrentTextColor());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.center_label).getVisibility());
        assertEquals(Typeface.NORMAL, recycledLabel.getTypeface().getStyle());

        list.calledHospital();
        // calledHospital adds a row the list view counts at once, without an idle.
        assertEquals(4, listView.getCount());
    }

    @Test
    public void undoReopensThenRemoves() throws Exception {
        MainActivity activity = launch().get();
        ToggleButton toggle = activity.findViewById(R.id.start_stop_button);
        // Starts and ends one contraction, so the list holds a single ended contraction.
        toggle.performClick();
        toggle.performClick();

        shadowOf(activity).clickMenuItem(R.id.action_undo);
        assertTrue(toggle.isChecked());
        assertEquals(1, activity.getEventList().getCount());
        // The first undo reopens the ended contraction rather than removing it, in memory and in
        // storage, and the toggle turns back on.
        assertTrue(new EventList(activity).inContraction());

        shadowOf(activity).clickMenuItem(R.id.action_undo);
        assertFalse(toggle.isChecked());
        assertEquals(0, activity.getEventList().getCount());
        // The second undo removes the now open contraction entirely, again in memory and in
        // storage.
        assertEquals(0, new EventList(activity).getCount());

        shadowOf(activity).clickMenuItem(R.id.action_undo);
        // Undo on an empty list leaves it empty and does not throw.
        assertEquals(0, activity.getEventList().getCount());
    }

    @Test
    public void menuAddsCalledHospitalAndWaterBroke() throws Exception {
        MainActivity activity = launch().get();
        EventList list = activity.getEventList();

        shadowOf(activity).clickMenuItem(R.id.action_hospital);
        assertEquals(Event.EventType.CALLED_HOSPITAL, list.get(0).getType());
        EventList stored = new EventList(activity);
        // The stored copy is read back through a new EventList, and its last row is the marker
        // just added.
        assertEquals(Event.EventType.CALLED_HOSPITAL, stored.get(stored.getCount() - 1).getType());

        shadowOf(activity).clickMenuItem(R.id.action_water);
        assertEquals(Event.EventType.WATER_BROKE, list.get(1).getType());
        stored = new EventList(activity);
        // Both markers are stored, also when the two taps fall in the same second.
        assertEquals(2, stored.getCount());
        // The two markers are compared as a set because, with equal start seconds, storage may
        // return them in either order.
        assertEquals(EnumSet.of(Event.EventType.CALLED_HOSPITAL, Event.EventType.WATER_BROKE),
                EnumSet.of(stored.get(0).getType(), stored.get(1).getType()));
    }

    @Test
    public void resetAsksFirst() throws Exception {
        MainActivity activity = launch().get();
        ToggleButton toggle = activity.findViewById(R.id.start_stop_button);
        toggle.performClick();

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        // The reset item only opens a confirm dialog, which is showing before any button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, activity.getEventList().getCount());
        // Declining leaves the open contraction and the toggle as they were.
        assertTrue(toggle.isChecked());

        shadowOf(activity).clickMenuItem(R.id.action_reset);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.getEventList().getCount());
        assertFalse(toggle.isChecked());
        // Confirming clears the list in memory and in storage and turns the toggle off.
        assertEquals(0, new EventList(activity).getCount());
    }

    @Test
    public void reopenedAppShowsSavedEvents() throws Exception {
        EventList list = launch().get().getEventList();
        list.addEvent(Events.contraction("20261217 10:00:00", "20261217 10:01:00"));
        list.addEvent(Events.marker("20261217 10:05:00", Event.EventType.CALLED_HOSPITAL));
        list.addEvent(Events.contraction("20261217 10:10:00", null));

        // A second launch builds a new activity, whose event list is loaded from what the first
        // one stored.
        MainActivity reopened = launch().get();
        EventList loaded = reopened.getEventList();
        assertEquals(3, loaded.getCount());
        assertEquals("10:00:00", loaded.get(0).getStartString());
        assertEquals(Event.EventType.CALLED_HOSPITAL, loaded.get(1).getType());
        assertEquals("10:10:00", loaded.get(2).getStartString());
        // The last stored contraction has no end, so the reopened activity shows the toggle as on.
        assertTrue(((ToggleButton) reopened.findViewById(R.id.start_stop_button)).isChecked());
    }
}

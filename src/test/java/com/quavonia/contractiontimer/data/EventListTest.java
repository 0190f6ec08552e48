/*
 * Robolectric tests for EventList's averages, undo and storage. Each test adds events through
 * addEvent, which also stores them. The test then checks the list itself, or a new EventList on
 * the same context that loads the stored events back.
 */
package com.quavonia.contractiontimer.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    /**
     * The application context is shared by the lists in a test, so lists built later read what
     * earlier ones stored.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void averagesCutAtTheSpanAndLeaveOutTheOpenContraction() {
        EventList list = new EventList(mContext);
        // With no events, both averages are null rather than zero.
        assertNull(list.getAverageDuration(300));
        assertNull(list.getAverageFrequency(300));

        list.addEvent(Contraction.parse("20261217 10:00:00", "20261217 10:01:00"));
        assertEquals(Integer.valueOf(60), list.getAverageDuration(300));
        // One contraction gives a duration, but frequency needs at least two starts, so it stays
        // null.
        assertNull(list.getAverageFrequency(300));

        list.addEvent(Contraction.parse("20261217 10:05:00", "20261217 10:05:30"));
        list.addEvent(Contraction.parse("20261217 10:10:00", null));
        // Duration is counted from the newest ended contraction, 300 s back inclusive.
        assertEquals(Integer.valueOf(45), list.getAverageDuration(300));
        // From 10:05:00 back 300 s reaches 10:00:00 exactly, so (60+30)/2 = 45. At 299 s only the
        // 30 s contraction remains.
        assertEquals(Integer.valueOf(30), list.getAverageDuration(299));
        // Frequency is counted from the newest start, the open contraction's.
        assertEquals(Integer.valueOf(300), list.getAverageFrequency(300));
        // Starts at 10:00, 10:05 and 10:10 are each 300 s apart, so both spans give 300.
        assertEquals(Integer.valueOf(300), list.getAverageFrequency(600));
    }

    @Test
    public void undoReopensRemovesAndMovesTheDayBack() {
        EventList list = new EventList(mContext);
        // Undo on an empty list does nothing.
        list.undo();
        assertEquals(0, list.getCount());

        list.addEvent(Contraction.parse("20261216 23:00:00", "20261216 23:01:00"));
        list.addEvent(Event.parse("20261217 00:30:00", Event.EventType.WATER_BROKE.getValue()));

        // Undo on a marker removes it outright.
        list.undo();
        assertEquals(1, list.getCount());
        assertFalse(list.inContraction());

        Event again = Event.parse("20261217 00:40:00", Event.EventType.WATER_BROKE.getValue());
        list.addEvent(again);
        // With the earlier marker undone, this one is again the first event of 2026-12-17, so it
        // gets the new-date flag.
        assertTrue(again.isNewDate());
        list.undo();

        // Undo on an ended contraction reopens it, and the stored row is reopened too.
        list.undo();
        assertTrue(list.inContraction());
        assertTrue(new EventList(mContext).inContraction());

        // Undo on an open contraction removes it from the list and from storage.
        list.undo();
        assertEquals(0, list.getCount());
        assertEquals(0, new EventList(mContext).getCount());
    }

    @Test
    public void databaseLoadsEventsInStartOrder() {
        EventList list = new EventList(mContext);
        list.addEvent(Contraction.parse("20261217 10:10:00", null));
        list.addEvent(Event.parse("20261217 10:05:00", Event.EventType.CALLED_HOSPITAL.getValue()));
        list.addEvent(Contraction.parse("20261217 10:00:00", "20261217 10:01:15"));

        // The events were added newest first, but the loaded list comes back sorted by start time.
        EventList loaded = new EventList(mContext);
        assertEquals(3, loaded.getCount());
        Contraction first = (Contraction) loaded.get(0);
        assertEquals("10:00:00", first.getStartString());
        assertEquals("01:15", first.getDurationString());
        assertEquals(Event.EventType.CALLED_HOSPITAL, loaded.get(1).getType());
        assertEquals("10:10:00", loaded.get(2).getStartString());
        assertTrue(loaded.inContraction());
        assertTrue(first.isNewDate());
        // Only the first event of the day is marked as a new date. The marker on the same day is
        // not.
        assertFalse(loaded.get(1).isNewDate());
    }
}

/*
 * Holds the session's events in memory in insertion order, mirrors each change to the SQLite store
 * through DBHelper, and tells registered listeners after every change. The constructor loads
 * stored rows in start order through addEvent, which marks day boundaries and saves each event
 * again. Averages are computed by walking backwards from the newest contraction over a time
 * window, and undo steps back one action at a time.
 */
package com.quavonia.contractiontimer.data;

import android.content.Context;

import com.quavonia.contractiontimer.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class EventList {

    private final LinkedList<Event> mEvents = new LinkedList<>();
    private final ArrayList<EventListListener> mListeners = new ArrayList<EventListListener>();
    /**
     * Formatted date of the most recently added event; compared in addEvent to flag day changes,
     * and cleared or recomputed by reset and undo.
     */
    private String lastDate = null;
    private final DBHelper mDBHelper;

    public EventList(Context context) {
        mDBHelper = DBHelper.createDatabase(context);
        // Runs before any listener can be registered, so loading sends no notifications to
        // listeners.
        mDBHelper.addAllEvents(this);
    }

    public void addListener(EventListListener listener) {
        mListeners.add(listener);
    }

    public void addEvent(Event e) {
        String t = TimeUtils.formatDate(e.getStart());
        if(!t.equals(lastDate)) {
            e.setNewDate();
            lastDate = t;
        }
        mEvents.add(e);
        onChange();
        mDBHelper.saveEvent(e);
    }

    private void onChange() {
        for(EventListListener listener : mListeners) {
            listener.onEventListChanged();
        }
    }

    public Event get(int i) {
        return mEvents.get(i);
    }

    public Contraction getLastContraction() {
        for(int i = mEvents.size() - 1; i >= 0; i--) {
            if(mEvents.get(i) instanceof Contraction) {
                return (Contraction)mEvents.get(i);
            }
        }
        return null;
    }

    public boolean inContraction() {
        Contraction lastContraction = getLastContraction();
        return lastContraction != null && lastContraction.getEnd() == null;
    }

    public int getCount() {
        return mEvents.size();
    }

    /**
     * Averages durations of ended contractions, newest first, until a start lies more than
     * maxPeriodSeconds from the window anchor; the anchor is taken while count is still zero, so
     * unfinished newer contractions keep resetting it. Integer division truncates: 50 and 55
     * seconds give 52. Returns null when none are ended.
     */
    public Integer getAverageDuration(int maxPeriodSeconds) {
        int count = 0;
        int sum = 0;
        Iterator<Event> iterator = mEvents.descendingIterator();
        Date firstContraction = null;
        while(iterator.hasNext()) {
            Event e = iterator.next();
            if(e instanceof Contraction) {
                Contraction contraction = (Contraction)e;
                if(count == 0) {
                    firstContraction = contraction.getStart();
                } else {
                    if(TimeUtils.secondsBetween(firstContraction, contraction.getStart()) > maxPeriodSeconds) {
                        break;
                    }
                }

                if(contraction.getEnd() != null) {
                    sum += contraction.getDuration();
                    count++;
                }
            }
        }
        if(count > 0) {
            return sum / count;
        } else {
            return null;
        }
    }

    /**
     * Average gap between contraction starts within the window: starts at 0, 300 and 600 seconds
     * give a 600-second span over 2 gaps, so 300. Unlike the duration average, open contractions
     * count here, and fewer than two returns null.
     */
    public Integer getAverageFrequency(int maxPeriodSeconds) {
        int count = 0;
        Iterator<Event> iterator = mEvents.descendingIterator();
        Date firstContraction = null;
        Date earliestContraction = null;
        while(iterator.hasNext()) {
            Event e = iterator.next();
            if(e instanceof Contraction) {

                Contraction c = (Contraction)e;

                if(count == 0) {
                    firstContraction = c.getStart();
                } else {
                    if(TimeUtils.secondsBetween(firstContraction, c.getStart()) > maxPeriodSeconds) {
                        break;
                    }
                    earliestContraction = c.getStart();
                }
                count++;
            }
        }
        if(count > 1) {
            return TimeUtils.secondsBetween(firstContraction, earliestContraction) / (count - 1);
        } else {
            return null;
        }
    }

    public void reset() {
        mEvents.clear();
        onChange();
        mDBHelper.reset();

        // Cleared so the next added event is flagged as starting a new date.
        lastDate = null;
    }

    public void endLastContraction() {
        Contraction lastContraction = getLastContraction();
        if(lastContraction != null) {
            lastContraction.setEnd();
        }
        onChange();
        if(lastContraction != null) {
            mDBHelper.saveEvent(lastContraction);
        }
    }

    public void undo() {
        if(mEvents.isEmpty()) return;
        Contraction lastContraction = getLastContraction();
        Event lastEvent = mEvents.getLast();
        // Reopen first when the newest contraction ended after the last event began: start 10:00,
        // end 10:01 with nothing later reopens it, but a later 10:05 event is removed instead.
        if(lastContraction != null &&
                lastContraction.getEnd() != null &&
                lastContraction.getEnd().after(lastEvent.getStart())) {

            // If there is more than one cancel for a contraction, the first will cancel contraction end.
            // 2nd and subsequent will cancel most recent event until 'no events' is reached.
            lastContraction.setEnd(null);
            mDBHelper.saveEvent(lastContraction);
        } else {
            // Undo most recent event.
            mEvents.remove(lastEvent);
            mDBHelper.deleteEvent(lastEvent);

            if(mEvents.isEmpty()) {
                lastDate = null;
            } else {
                // Recompute so the next addEvent compares against the new newest event.
                lastDate = TimeUtils.formatDate(mEvents.getLast().getStart());
            }
        }
        onChange();
    }

    public void waterBroke() {
        addEvent(new Event(Event.EventType.WATER_BROKE));
    }

    public void calledHospital() {
        addEvent(new Event(Event.EventType.CALLED_HOSPITAL));
    }

}

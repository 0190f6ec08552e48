/*
 * Represents a timestamped event of a given type, with a flag marking the first event of a new
 * calendar day; Contraction extends it with an end time.
 */
package com.quavonia.contractiontimer.data;

import com.quavonia.contractiontimer.TimeUtils;

import java.util.Date;

public class Event {

    /**
     * The numeric values are stored in the database type column, so changing them breaks rows
     * already saved.
     */
    public enum EventType {
        CONTRACTION(1),
        WATER_BROKE(2),
        CALLED_HOSPITAL(3);

        private final int mValue;
        EventType(int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }
    }

    private EventType mEventType;
    Date mStart;

    Event(Date start, EventType type) {
        mStart = start;
        mEventType = type;
    }

    Event(EventType type) {
        mStart = new Date();
        mEventType = type;
    }

    public Date getStart() {
        return mStart;
    }

    public String getStartString() {
        if(mStart == null) {
            return "";
        }
        return TimeUtils.formatTime(mStart);
    }

    public EventType getType() {
        return mEventType;
    }

    /**
     * DBHelper sends contraction rows to Contraction.parse, so only the two other types are mapped
     * here.
     */
    static Event parse(String start, int typeValue) {
        EventType type =
            typeValue == Event.EventType.WATER_BROKE.getValue() ? Event.EventType.WATER_BROKE :
                    typeValue == Event.EventType.CALLED_HOSPITAL.getValue() ? Event.EventType.CALLED_HOSPITAL :
                            null;
        return new Event(TimeUtils.parseDateTime(start), type);
    }

    // Is event for a new date as compared to the Event that preceded it.
    private boolean mNewDate;

    /**
     * Never cleared; EventList calls it once, while adding the event, and only when the date
     * changed.
     */
    void setNewDate() {
        mNewDate = true;
    }

    public boolean isNewDate() {
        return mNewDate;
    }
}

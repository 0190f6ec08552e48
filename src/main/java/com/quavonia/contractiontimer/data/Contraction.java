/*
 * Models a timed contraction as an Event with an optional end time, computing its length in whole
 * seconds and formatting start, end and length for display; an open contraction has a null end.
 */
package com.quavonia.contractiontimer.data;

import com.quavonia.contractiontimer.TimeUtils;

import java.util.Date;

public class Contraction extends Event {

    private Date mEnd;

    private Long mDuration;

    private Contraction(Date start, Date end) {
        super(start, EventType.CONTRACTION);
        mEnd = end;
    }

    public Contraction() {
        super(new Date(), EventType.CONTRACTION);
    }

    static Contraction parse(String start, String end) {
        return new Contraction(TimeUtils.parseDateTime(start), TimeUtils.parseDateTime(end));
    }

    void setEnd(Date end) {
        mEnd = end;
        mDuration = null;
    }

    void setEnd() {
        setEnd(new Date());
    }

    Date getEnd() {
        return mEnd;
    }

    /**
     * Caches (end - start) in milliseconds divided by 1000, truncated, so 90,500 ms gives 90; it
     * stays null while the contraction is open, and setEnd clears the cache.
     */
    Long getDuration() {
        if (mDuration == null && mEnd != null) {
            mDuration = (mEnd.getTime() - mStart.getTime()) / 1000;
        }
        return mDuration;
    }

    public String getDurationString() {
        Long duration = getDuration();
        if (duration == null) {
            return "";
        }
        return TimeUtils.formatDiffSeconds(duration, false);
    }

    public String getEndString() {
        if (mEnd == null) {
            return "";
        }
        return TimeUtils.formatTime(mEnd);
    }

}

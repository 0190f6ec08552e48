/*
 * Builds one averaging-span choice from a minute count: a heading, an info line from string
 * resources and the span in seconds. A span under an hour is shown in minutes. Exactly 60 reads as
 * one hour but keeps the minutes info line. Longer spans use whole hours, so 720 gives 12 hours
 * and 43200 seconds.
 */
package com.quavonia.contractiontimer;

import android.content.Context;

public class SpinnerItem {
    private final String mHeading;
    private final String mInfo;
    private final int mSeconds;

    SpinnerItem(Context context, int minutes) {
        if (minutes < 60) {
            mHeading = minutes + " " + context.getString(R.string.min);
            mInfo = String.format(context.getString(R.string.statsMins), minutes);
        } else if (minutes == 60) {
            mHeading = (minutes / 60) + " " + context.getString(R.string.hour);
            mInfo = String.format(context.getString(R.string.statsMins), minutes);
        } else {
            mHeading = (minutes / 60) + " " + context.getString(R.string.hours);
            mInfo = String.format(context.getString(R.string.statsHours), (minutes / 60));
        }

        mSeconds = minutes * 60;
    }

    String getHeading() {
        return mHeading;
    }

    public String getInfo() {
        return mInfo;
    }

    int getSeconds() {
        return mSeconds;
    }
}

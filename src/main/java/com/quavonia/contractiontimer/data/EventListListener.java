/*
 * Callback that EventList invokes after each change to its events.
 */
package com.quavonia.contractiontimer.data;

public interface EventListListener {

    void onEventListChanged();

}

package com.quavonia.contractiontimer.data;

/**
 * Makes events at chosen times (DBHelper's "yyyyMMdd HH:mm:ss") through the package's own parsers,
 * for tests outside this package.
 */
public final class Events {
    private Events() {
    }

    public static Contraction contraction(String start, String end) {
        return Contraction.parse(start, end);
    }

    public static Event marker(String start, Event.EventType type) {
        return Event.parse(start, type.getValue());
    }
}

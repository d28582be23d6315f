/*
 * Times one event on the elapsed-realtime clock and reports the milliseconds to
 * DBTPerformanceEventProxy on stop.
 */
package com.weltaria.common.performance;

import android.os.SystemClock;

/**
 * Measures the time from start() to stop() of one event.
 */
public class DBTTrace {

    private final String eventId;
    private long startTime;

    public DBTTrace(String eventId) {
        this.eventId = eventId;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        // Without a prior start, startTime is 0 and the time since boot is reported; each further
        // stop reports again from the same start.
        DBTPerformanceEventProxy.onEvent(eventId, (int) (SystemClock.elapsedRealtime() - startTime));
    }
}

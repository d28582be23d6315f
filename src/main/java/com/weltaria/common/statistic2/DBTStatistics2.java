/*
 * A second DBTStatisticsAgent with its own buffer and its own path, fed by order events and sent
 * through exeTaskNow on the agent that instance() returns.
 */
package com.weltaria.common.statistic2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.weltaria.common.statistic.DBTStatisticsAgent;

import java.util.concurrent.ExecutorService;

/**
 * The statistics of ordered events and new events: queued and sent like DBTStatisticsAgent's, to
 * a queue of their own.
 */
public class DBTStatistics2 {

    private static final DBTStatisticsAgent agent = new DBTStatisticsAgent("/statistics2/events");

    public static DBTStatisticsAgent instance() {
        return agent;
    }

    public static void init(Context context, RequestQueue requestQueue, ExecutorService threadPool) {
        agent.setRequestQueue(requestQueue);
    }

    public static void onEvent(String orderId, String status) {
        // orderId goes into the id field and status into label, with count 1 and duration 0.
        agent.add(orderId, status, 1, 0);
    }
}

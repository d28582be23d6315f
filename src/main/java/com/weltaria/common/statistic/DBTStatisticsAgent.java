/*
 * Buffers statistics records as JSON objects in memory and, when exeTaskNow is called, sends them
 * all as one JSON array POSTed through a Volley RequestQueue. Each instance owns its buffer and
 * path on the same server; the static instance serves /statistics/events and the static onEvent
 * helpers feed it. Nothing is sent until a queue is set through init or setRequestQueue, and
 * nothing is persisted, so records still buffered when the process ends are lost.
 */
package com.weltaria.common.statistic;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.net.UrlConstants;
import com.weltaria.common.utils.DBTLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * Queues statistics records and sends them, all queued at once, in one POST to the statistics
 * server.
 */
public class DBTStatisticsAgent {

    private static final String TAG = "DBT-StatisticsAgent";
    private static final String SERVER = "http://statistics.example";
    /**
     * Built at class load, so the static helpers can queue records before init; they wait in
     * records until a RequestQueue arrives.
     */
    private static final DBTStatisticsAgent instance = new DBTStatisticsAgent("/statistics/events");

    private final String path;
    /**
     * Swapped for a new array on each send; reads and writes go through the synchronized add and
     * exeTaskNow.
     */
    private JSONArray records = new JSONArray();
    private RequestQueue requestQueue;

    public DBTStatisticsAgent(String path) {
        this.path = path;
    }

    public static DBTStatisticsAgent instance() {
        return instance;
    }

    public static void init(Context context, RequestQueue requestQueue, ExecutorService threadPool) {
        instance.setRequestQueue(requestQueue);
    }

    public void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * The overloads fill in "" for no label, 1 for the count and 0 for the duration, then queue on
     * the static instance.
     */
    public static void onEvent(String eventId) {
        onEvent(eventId, "", 1);
    }

    public static void onEvent(String eventId, String label) {
        onEvent(eventId, label, 1);
    }

    public static void onEvent(String eventId, int n) {
        onEvent(eventId, "", n);
    }

    public static void onEvent(String eventId, String label, int n) {
        instance.add(eventId, label, n, 0);
    }

    /**
     * Duration records carry count 1 unless one is given; ms goes into the du field.
     */
    public static void onEventDuration(String eventId, int ms) {
        onEventDuration(eventId, "", 1, ms);
    }

    public static void onEventDuration(String eventId, String label, int v, int ms) {
        instance.add(eventId, label, v, ms);
    }

    /**
     * Queues one record: the event, its label, a count or value, a duration in ms and the time.
     */
    public synchronized void add(String eventId, String label, int n, int ms) {
        try {
            // Example: onEvent("lvl", "3", 1) queues id "lvl", label "3", num 1, du 0 and ts, the
            // time of queuing, not of sending.
            records.put(new JSONObject().put("id", eventId).put("label", label).put("num", n)
                    .put("du", ms).put("ts", System.currentTimeMillis()));
        } catch (Exception e) {
            // A record that fails to build is logged and skipped; records already queued stay.
            DBTLogger.LogE(TAG, "record dropped: " + e.getMessage());
        }
    }

    /**
     * Sends what is queued, if anything, and empties the queue.
     */
    public synchronized void exeTaskNow() {
        // With no queue yet the records stay buffered for a later call; an empty buffer sends
        // nothing.
        if (requestQueue == null || records.length() == 0) {
            return;
        }
        // The body is serialized before the buffer is swapped, so records added from here on go to
        // the next send.
        final byte[] body = records.toString().getBytes(StandardCharsets.UTF_8);
        // The sent records leave the buffer before the request runs; a failed POST is only logged
        // and they are not queued again.
        records = new JSONArray();
        String url = UrlConstants.getUrlWithBackup(SERVER) + path;
        DBTLogger.LogD(TAG, "exeTaskNow " + url);
        // add only queues the request, so this returns before anything is sent; success or failure
        // shows only in the log.
        requestQueue.add(new StringRequest(Request.Method.POST, url,
                response -> DBTLogger.LogD(TAG, "sent " + url),
                error -> DBTLogger.LogE(TAG, "send failed " + url + ": " + error)) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        });
    }
}

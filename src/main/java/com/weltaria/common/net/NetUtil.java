/*
 * Reports a query string to a server with one HTTP GET, trying the domain first and the ip only
 * when the domain attempt throws. The response code is logged but never checked, so any answer
 * counts as sent.
 */
package com.weltaria.common.net;

import com.weltaria.common.utils.DBTLogger;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

    private static final String TAG = "DBT-NetUtil";

    /**
     * One GET of data to the server's domain; to its ip when the domain can't be reached. Blocks:
     * call it off the main thread.
     */
    public static void sendDataByDbtClient(String data, String domain, String ip, int port) {
        // The loop ends at the first host whose request completes; if both throw, the data is
        // dropped after two logged errors.
        for (String host : new String[]{domain, ip}) {
            String url = UrlConstants.getUrlWithBackup("http://" + host + ":" + port) + "/?" + data;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getResponseCode is what sends the request and waits for the status line; the two
                // 10 s timeouts bound connecting and reading on each pass.
                int code = connection.getResponseCode();
                connection.disconnect();
                DBTLogger.LogD(TAG, "sent " + url + " -> " + code);
                return;
            } catch (Exception e) {
                DBTLogger.LogE(TAG, "send failed " + url + ": " + e.getMessage());
            }
        }
    }
}

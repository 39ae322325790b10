/*
 * Performs a blocking HTTP GET and returns the response body as one string. fetch opens the
 * connection and hands the stream to readStream. On any failure it returns null, so callers must
 * treat null as an error. Because it blocks, it has to run off Android's main thread.
 */
package com.elnerel.weather.radar.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
    public String fetch(String url) {
        String response = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // HttpURLConnection throws here for error statuses such as 404, so such replies end in
            // the catch and the method returns null instead of the error body.
            inputStream = connection.getInputStream();
            response = readStream(inputStream);
            Log.d("response", response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed only when a connection was opened, after the disconnect.
            if (connection != null) {
                try {
                    connection.disconnect();
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    private String readStream(InputStream in) throws IOException {
        // available() only sizes the first buffer; the builder grows as lines are added.
        StringBuilder sb = new StringBuilder(in.available());
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // readLine drops line terminators and the lines are joined with nothing between them,
            // so "a\nb" comes back as "ab".
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that the catch in fetch sees the failure and returns null rather than
            // partial text.
            throw e;
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}

/*
 * Sends one HTTP POST per instance to the server address plus a request name, carrying the stored
 * session cookie. It then either parses the XML reply into a success flag or streams the raw bytes
 * to a listener. The constructor opens the connection at once, so callers make a single
 * sendRequest or sendStreaming call afterwards; sendStreaming also needs setListener first. The
 * static httpGet does a plain GET on any address. Session state is shared through DataAccess: the
 * cookie is read for every request and written back only after the GetRandomNumber request.
 */
package com.lanmenix.util;

import android.content.Context;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;

import app.pay.DataListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RequestSender {
    private final Context context;
    private final String requestName;

    /**
     * Stays null when opening fails before the connection object is created; sendRequest and
     * sendStreaming check for that first.
     */
    private HttpURLConnection connection;
    private String sessionId;
    private DataListener listener;

    public RequestSender(Context context, String requestName) {
        connect(requestName);

        this.context = context;
        this.requestName = requestName;
    }

    /**
     * Example: a set-cookie value of "sid=abc; Path=/" is saved as "sid=abc".
     */
    private void saveSessionCookie() {
        String cookie = connection.getHeaderField("set-cookie");

        if (cookie != null) {
            // Keep only the name=value part; a cookie may come without attributes
            int end = cookie.indexOf(";");
            DataAccess.saveSessionID(sessionId = end >= 0 ? cookie.substring(0, end) : cookie);
        }
    }

    private void connect(String requestName) {
        try {
            String address = DataAccess.getServerAddress();
            if (address == null) address = "http://203.0.113.10:8080/easytong_app";

            URL url = new URL(address + "/" + requestName);
            AppHelper.ignore("address = " + url.toString());

            connection = (HttpURLConnection) url.openConnection();

            // Must run before connect(), because request headers cannot be set once the connection
            // is open.
            attachSessionCookie();

            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.connect();
        } catch (Exception exc) {
            // Errors are only printed. sendRequest then reports failure through a null connection
            // or a non-200 code.
            exc.printStackTrace();
        }
    }

    /**
     * Joins trimmed lines with no separators, so " a " and " b" read as "ab". Any read error
     * yields "" rather than null.
     */
    private static String readResponseBody(HttpURLConnection connection) {
        try (InputStream is = connection.getInputStream();
             InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(isr)) {

            StringBuilder builder = new StringBuilder();

            String lineData;
            while ((lineData = reader.readLine()) != null) builder.append(lineData.trim());

            reader.close();

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A standalone GET that sends no session cookie. It returns null if the URL or the connection
     * fails, and "" if only the read fails.
     */
    public static String httpGet(String addr) {
        try {
            URL url = new URL(addr);
            AppHelper.ignore("address = " + url.toString());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");

            connection.connect();

            return readResponseBody(connection);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    private void attachSessionCookie() {
        sessionId = DataAccess.getSessionID();

        if (sessionId != null) connection.setRequestProperty("cookie", sessionId);
    }

    private void writeRequestBody(String postStr) {
        if (connection != null) {
            try {
                OutputStream os = connection.getOutputStream();
                // The bytes use the platform default charset. Closing the stream ends the body
                // before the response is read.
                os.write(postStr.getBytes());
                os.flush();
                os.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns true after the whole response has gone to the listener. It returns false on a null
     * connection, a read error or a missing listener; when only the listener is missing, the body
     * has still been sent.
     */
    public boolean sendStreaming(String postStr) {
        if (connection == null) return false;

        InputStream is = null;
        try {
            writeRequestBody(postStr);

            is = connection.getInputStream();

            byte[] buffer = new byte[4096];

            int len;
            if (listener != null) {
                // The same 4096-byte buffer is refilled on each pass, so the listener must use the
                // first len bytes before it returns.
                while ((len = is.read(buffer)) != -1)
                    listener.onDataReceived(buffer, len);
            } else return false;

            is.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return true;
    }

    /**
     * Returns true only for HTTP 200, a non-empty body and a parsed code of "1". The
     * null-connection, non-200 and empty-body failures each store the cannot-connect string
     * through ResponseParser.setMessage.
     */
    public boolean sendRequest(String postStr) {
        if (connection == null) {
            ResponseParser.setMessage(context.getString(R.string.can_not_connect_to_server));
            return false;
        }

        writeRequestBody(postStr);

        // The -1 remains if getResponseCode throws, which sends control into the non-200 branch.
        int rsCode = -1;
        try {
            rsCode = connection.getResponseCode();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (rsCode != HttpURLConnection.HTTP_OK) {
            ResponseParser.setMessage(context.getString(R.string.can_not_connect_to_server));
            AppHelper.ignore("rsCode = " + rsCode);
            return false;
        }

        String rsResult = readResponseBody(connection);

        AppHelper.ignore(rsResult);

        if (rsResult.equals("")) {
            ResponseParser.setMessage(context.getString(R.string.can_not_connect_to_server));
            return false;
        }

        // The raw reply is stored under the request name before parsing, whatever code it carries.
        DataAccess.saveRequestResult(requestName, rsResult);

        sessionId = DataAccess.getSessionID();

        // Only this request updates the stored session cookie from the reply headers.
        if (requestName.equals("GetRandomNumber")) saveSessionCookie();

        ResponseParser parser = new ResponseParser(requestName);
        parser.parseXml(rsResult);

        String code = parser.getCode();
        return code != null && code.equals("1");
    }

    public void setListener(DataListener l) {
        listener = l;
    }
}

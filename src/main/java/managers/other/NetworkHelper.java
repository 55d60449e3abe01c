/*
 * Sends an HTTP request with an optional JSON body and turns the reply into a two-element String
 * array whose first entry is "success" or "error". createGETRequest opens the connection through
 * createHttpConnection, then reads it with getResponseResult for status 200 or getResponseError
 * for any other code. Every failure is caught inside these methods, so callers get an array back
 * rather than an exception.
 */
package managers.other;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkHelper {
    public static String TAG = "NetworkHelper";

    /**
     * Returns {"success", body} only for status 200, and {"error", details} for any other status.
     * If createHttpConnection returned null, getResponseCode throws and the catch turns that into
     * {"error", ""}.
     */
    public static String[] createGETRequest(final String requestURL, final String dataJson) {
        String[] responseResult;
        try {
            HttpURLConnection httpConn = createHttpConnection(requestURL, dataJson, false);
            if (httpConn.getResponseCode() == 200) {
                responseResult = getResponseResult(httpConn);
                httpConn.disconnect();
            } else {
                responseResult = getResponseError(httpConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseResult = new String[]{"error", ""};
        }
        return responseResult;
    }

    /**
     * With isPost false the request method is left at its default. When dataJson is non-null, the
     * body is written as UTF-8 JSON before connect() is called. Any failure, such as a malformed
     * URL, returns null instead of throwing.
     */
    private static HttpURLConnection createHttpConnection(final String requestURL, final String dataJson, boolean isPost) {
        HttpURLConnection connection;
        try {
            URL url = new URL(requestURL);
            connection = (HttpURLConnection) url.openConnection();
            if (isPost) {
                connection.setRequestMethod("POST");
            }
            if (dataJson != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(dataJson);
                writer.flush();
                writer.close();
                out.close();
            }
            connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
            connection = null;
        }
        return connection;
    }

    private static String[] getResponseResult(HttpURLConnection httpConn) {
        String[] str;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            // readLine strips line breaks, so a multi-line body is joined with no separator
            // between lines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String result = sb.toString();
            Log.d(TAG, "Result - " + result);
            str = new String[]{"success", result};
        } catch (Exception e) {
            e.printStackTrace();
            str = new String[]{"error", ""};
        }
        return str;
    }

    private static String[] getResponseError(HttpURLConnection httpConn) {
        String[] str;
        try {
            // getErrorStream can be null when the server sent no body; the exception that follows
            // is caught below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            String result = sb.toString();
            // Only the status_error_details field is kept, and an absent field gives an empty
            // string. A body that isn't JSON throws here, so it is never logged and the result is
            // {"error", ""}.
            String errorResult = new JSONObject(result).optString("status_error_details");
            Log.d(TAG, "Error - " + result);
            str = new String[]{"error", errorResult};
        } catch (Exception e) {
            str = new String[]{"error", ""};
        }
        return str;
    }
}

/*
 * Performs the app's HTTP calls and reports each outcome as a two-element array, a status
 * ("success" or "error") followed by the body or the error text, instead of throwing. Every
 * string-returning request first calls isNetworkOffline and stops early when it reports offline.
 * GET calls open their connection through createHttpConnection, while the POST builds its own. On
 * status 200 the body is read by getResponseResult, and on other codes the error body is read by
 * getResponseError. The stream variant hands back the raw response stream instead of text.
 */
package managers.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NetworkHelper {

    public static String TAG = NetworkHelper.class.getName();

    /**
     * Returns {"success", body} on 200 and {"error", message} otherwise, or {"error", "Network
     * Offline"} when offline. If no connection can be made, createHttpConnection returns null,
     * getResponseCode then throws, and the catch returns {"error", ""}.
     */
    public static String[] createGETRequest(final Context context, String requestURL, final String dataJson) {

        String status = "error";
        String response = "";

        try {

            if (isNetworkOffline(context)) {
                Log.d(TAG, "No Network");
                status = "error";
                response = "Network Offline";
                return new String[]{status, response};
            }

            Log.d(TAG, "requestURL: " + requestURL);

            // When dataJson is non-null, createHttpConnection writes it as a request body before
            // connecting; pass null for a plain request with no body.
            HttpURLConnection httpConn = createHttpConnection(requestURL, dataJson, false);

            //Check the status code before reading
            int responseStatus = httpConn.getResponseCode();
            Log.d(TAG, "status: " + responseStatus);
            // Only exactly 200 counts as success, so other 2xx codes such as 204 go to the error
            // reader.
            if (responseStatus == 200){
                return getResponseResult(httpConn);
            } else {
                Log.d(TAG, "status: " + responseStatus);
                return getResponseError(httpConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{status, response};
        }

    }

    /**
     * Returns the open response stream on 200, and the caller then owns it and must close it. It
     * returns null when offline, on any other status, or on any exception, so callers must check
     * for null.
     */
    public static InputStream createGETWithInputStreamRequest(final Context context, String requestURL) {

        try {

            if (isNetworkOffline(context)) {
                Log.d(TAG, "No Network");
                return null;
            }

            Log.d(TAG, "requestURL: " + requestURL);

            HttpURLConnection httpConn = createHttpConnection(requestURL, null, false);

            InputStream responseStream;

            //Check the status code before reading
            int responseStatus = httpConn.getResponseCode();
            Log.d(TAG, "status: " + responseStatus);
            if (responseStatus == 200){
                responseStream = httpConn.getInputStream();
            } else {
                Log.d(TAG, "status: " + responseStatus);
                return null;
            }

            return responseStream;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Opens a connection, switches it to POST only when isPost is set, and writes postData as a
     * UTF-8 JSON body when it is non-null. The body has to be written before connect() and before
     * the response code is read. Any exception gives null, which callers meet as a
     * NullPointerException inside their own try blocks.
     */
    private static HttpURLConnection createHttpConnection(final String requestURL , String postData, boolean isPost) {

        try {
            URL url;
            HttpURLConnection httpConn;

            url = new URL(requestURL);

            httpConn = (HttpURLConnection) url.openConnection();
            if(isPost)
                httpConn.setRequestMethod("POST");

            if (postData != null) {
                httpConn.setRequestProperty("Content-Type", "application/json");
                httpConn.setDoOutput(true);
                httpConn.setDoInput(true);

                OutputStream os = new BufferedOutputStream(httpConn.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
            }

            httpConn.connect();

            return httpConn;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sends dataJson as a UTF-8 JSON POST and returns the same status/body pair as the GET. A null
     * dataJson throws at getBytes and ends as {"error", ""}.
     */
    public static String[] createPOSTRequest(final Context context, final String requestURL , final String dataJson) {



        String status = "error";
        String response = "";

        try {

            if (isNetworkOffline(context)) {
                Log.d(TAG, "createPOSTRequest No Network");
                status = "error";
                response = "Network Offline";
                return new String[]{status, response};
            }

            Log.i(TAG, "createPOSTRequest dataJson: " + dataJson);



            /****** POST Request Start *********/
            URL url = new URL(requestURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.write(dataJson.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            //Check the status code before reading
            int responseStatus = connection.getResponseCode();
            Log.i(TAG, "createPOSTRequest STATUS: " + String.valueOf(connection.getResponseCode()));
            Log.i(TAG, "createPOSTRequest MSG: " +  connection.getResponseMessage());

            // Only a 200 reply reaches the body reader; every other code is handled as an error.
            if (responseStatus == 200){
                String[] responseResult = getResponseResult(connection);
                connection.disconnect();
                return responseResult;
            } else {
                Log.d(TAG, "status: " + responseStatus);
                return getResponseError(connection);
            }



        } catch ( Exception e) {
            e.printStackTrace();
            return new String[]{status, response};
        }


    }

    /**
     * Reads the error stream line by line, parses it as one JSON object and returns its
     * "status_error_details" field as the message; optString gives "" when that field is absent. A
     * body that isn't JSON, or a null error stream, lands in the catch and gives {"error", ""}.
     */
    private static String[] getResponseError(HttpURLConnection httpConn) {

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
            String tempStr;
            StringBuilder sb = new StringBuilder();
            while ((tempStr = br.readLine()) != null) {
                sb.append(tempStr);
            }


            br.close();

            tempStr = sb.toString();

            JSONObject mainJson = new JSONObject(tempStr);
            String err = mainJson.optString("status_error_details");

            Log.d(TAG, "Error - " + tempStr);

            return new String[]{"error", err};
        } catch (Exception e) {
            return new String[]{"error", ""};
        }

    }

    private static String[] getResponseResult(HttpURLConnection httpConn) {

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

            String tempStr;
            StringBuilder sb = new StringBuilder();
            // readLine drops line breaks: put them back, so multi-line bodies (lyrics) keep their lines.
            while ((tempStr = br.readLine()) != null) {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append(tempStr);
            }
            br.close();

            tempStr = sb.toString();

            // A body containing "error code" anywhere is reported as an error with an empty
            // message even though the status was 200. For example, a body reading "error code 7"
            // returns {"error", ""}.
            if (tempStr.contains("error code")) {
                return new String[]{"error", ""};
            }

            return new String[]{"success", tempStr};
        } catch (Exception e) {
            e.printStackTrace();
            return new String[]{"error", ""};
        }
    }

    /**
     * Returns true when offline. On API 23 and above it checks the active network's transports and
     * reports online for Wi-Fi or cellular. Otherwise it falls back to the per-type NetworkInfo
     * states, checking mobile first and then Wi-Fi. Any failure is treated as offline.
     */
    public static boolean isNetworkOffline(final Context context) {

        boolean isOffline = true;
        // Uses the application context's service, the plain context's if that fails;
        // on a null pointer the check is repeated through the application context
        try {
            ConnectivityManager cm;
            try {
                cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception ignore) {
                cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // With no active network, getNetworkCapabilities returns null and hasTransport throws
            // a NullPointerException, which moves the check to the NullPointerException catch
            // below. A null cm also ends there, at cm.getNetworkInfo.
            if(cm != null && Build.VERSION.SDK_INT >= 23) {

                Network cn = cm.getActiveNetwork();
                final NetworkCapabilities capabilities = cm.getNetworkCapabilities(cn);

                boolean hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

                boolean hasCellular = false;

                try {
                    hasCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                } catch (Exception ignore) {
                }

                // For example, an active Wi-Fi network sets hasWifi, so false is returned without
                // the legacy checks. A network with only other transports, such as Ethernet, falls
                // through to those checks.
                if (hasCellular || hasWifi){
                    isOffline = false;
                    return isOffline;
                }
            }

            // A connected mobile network means online. Otherwise the result rests on Wi-Fi alone,
            // and when there is no Wi-Fi info at all the device counts as offline.
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {

                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return false;
                }
            }

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {

                if (info.getState() != NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (NullPointerException ignore) {

            // Repeats the legacy mobile-then-Wi-Fi check through the application context's
            // service, and returns true if that fails too.
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {

                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return false;
                    }
                }
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {

                    if (info.getState() != NetworkInfo.State.CONNECTED) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } catch (Exception e) {
            // Any other exception counts as offline, so the callers skip the request instead of
            // attempting it.
            return true;
        }
    }

}

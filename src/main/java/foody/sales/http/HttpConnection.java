/*
 * Sends one form request described by a RequestParam and returns the response text. The
 * RequestParam's toString output goes as a UTF-8 url-encoded body to its apiUrl, using its
 * requestType method and 15-second connect and read timeouts. A 200 response is read line by line.
 * Any other code, or any URL, protocol or I/O error, leaves the result empty, so callers see an
 * empty string rather than an exception.
 */
package foody.sales.http;

import foody.sales.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpConnection {

    private static final String TAG = "HttpConnection";

    private RequestParam param;

    public HttpConnection(RequestParam param) {
        this.param = param;
    }


    public String sendHttpRequest() {

        HttpURLConnection httpConn = null;
        StringBuilder resultStr = new StringBuilder();
        BufferedReader bf = null;
        try {
            L.i(TAG, "request url: " + param.apiUrl);
            L.i(TAG, "request parameter: " + param.toString());

            // The body is encoded first so that Content-Length below is the byte count, not the
            // character count; for example "a=가" is 3 characters but 5 bytes.
            byte[] bodyData = param.toString().getBytes("UTF-8");

            URL url = new URL(param.apiUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setConnectTimeout(15 * 1000);
            httpConn.setReadTimeout(15 * 1000);
            httpConn.setRequestMethod(param.requestType);
            httpConn.setRequestProperty("User-Agent", "Android");
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpConn.setRequestProperty("Content-Length", Integer.toString(bodyData.length));

            OutputStream out = null;
            try {
                // Getting the output stream starts the request, and the inner finally closes it
                // even if write fails, before the response code is asked for.
                out = httpConn.getOutputStream();
                out.write(bodyData);
            } finally {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            }

            int code = httpConn.getResponseCode();
            L.i(TAG, "request code:" + code);

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = httpConn.getInputStream();
                bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                // readLine strips line breaks and each line is rejoined with "\n", so a non-empty
                // body always ends with a newline and CRLF endings become LF.
                while ((line = bf.readLine()) != null) {
                    resultStr.append(line);
                    resultStr.append("\n");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, releasing the reader and then the connection; a
            // close error is only printed.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        L.i(TAG, "jsonStr:" + resultStr.toString());

        return resultStr.toString();
    }

}

/*
 * Uploads form fields and an optional file as one multipart/form-data POST and returns the
 * response text. execute opens the connection and adds any cookies the WebView CookieManager holds
 * for cookieDomain. It then writes each postData entry through addField, the file through addFile
 * under the part name "file1", and finally the closing boundary. The boundary is fixed from the
 * clock when the instance is built, and every part and the terminator use it. A 200 response is
 * appended to resultStr; other codes and errors add nothing, and errors are only printed.
 */
package foody.sales.http;

import android.webkit.CookieManager;

import foody.sales.Const;
import foody.sales.util.L;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MultiPartHttp {

    private static final String TAG = "MultiPartHttp";

    /**
     * Two instances built in the same millisecond share a boundary, and the text must not appear
     * inside any field value or file content, since the server splits parts on it.
     */
    private String MULTI_PART_BOUNDARY = "===" + System.currentTimeMillis() + "===";
    private String CONTENT_TYPE_MULTI_PART = "multipart/form-data;boundary=" + MULTI_PART_BOUNDARY;

    private HashMap<String, String> postData;
    private File file;
    private String api;
    private String cookieDomain = Const.DOMAIN;

    /**
     * Kept across calls, so a second execute on the same instance appends to the first response.
     */
    private StringBuilder resultStr = new StringBuilder();

    public MultiPartHttp(HashMap<String, String> postData, File file, String url) {
        this.postData = postData;
        this.file = file;
        this.api = url;
    }

    /**
     * Only changes the domain whose cookies are read; call it before execute.
     */
    public void setCookie(String domain) {
        this.cookieDomain = domain;
    }

    public String execute() {
        L.d(TAG, "Multipart execute..");

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileInputStream file_is = null;

        try {
            URL url = new URL(api);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("User-Agent", "Android");
            conn.setUseCaches(false);
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", CONTENT_TYPE_MULTI_PART);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("http.keepAlive", "false");

            // getCookie returns null when nothing is stored for the domain, and the Cookie header
            // is then left out.
            String value = getCookieValue();
            if( value != null )
                conn.setRequestProperty("Cookie", value);

            // Closing this stream below flushes it and closes the connection's request body, after
            // which the response code can be read.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));

            // HashMap iteration order decides part order, so fields are not sent in insertion
            // order. A null postData throws here and is caught by the generic handler, so nothing
            // is returned but earlier results.
            for (String key : postData.keySet()) {
                addField(out, key, postData.get(key));
            }

            if (file != null) {
                file_is = new FileInputStream(file);
                addFile(out, "file1", file.getName(), file_is);
            }

            // The closing delimiter is the boundary followed by "--"; without it the server cannot
            // tell that the last part has ended.
            out.write(("--" + MULTI_PART_BOUNDARY + "--\r\n").getBytes());
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            L.i(TAG, "request code:" + code);

            // Non-200 replies add nothing, so execute then returns only what earlier calls on this
            // instance collected, or an empty string.
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();

                BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = null;
                while ((line = bf.readLine()) != null) {
                    resultStr.append(line).append("\n");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the file stream and the response stream are closed whether or not the request
            // succeeded, before the connection is dropped.
            try {
                if (file_is != null) {
                    file_is.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }


        return resultStr.toString();
    }


    private String getCookieValue() {
        return CookieManager.getInstance().getCookie(cookieDomain);
    }

    private void addField(OutputStream os, String key, String message) throws IOException {
        L.d(TAG, "addField...");
        StringBuilder sb = new StringBuilder();
        // Each part is "--" plus the boundary on its own line, then headers, a blank line, and the
        // value ending in CRLF; for key "qty" and value "3", the part is the boundary line, the
        // Content-Type and Content-Disposition lines, an empty line, then 3.
        sb.append("--").append(MULTI_PART_BOUNDARY).append("\r\n");
        sb.append("Content-Type: text/plain; charset=UTF-8\r\n").append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n\r\n")
                .append(message).append("\r\n");

        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // charset named in the part header.
        os.write(sb.toString().getBytes());
    }

    private void addFile(OutputStream os, String key, String fileName, FileInputStream fis) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(MULTI_PART_BOUNDARY).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"; filename=\"").append(fileName).append("\"\r\n");
        sb.append("Content-Type: application/octet-stream\r\n\r\n");

        os.write(sb.toString().getBytes());

        int bytesRead;
        byte[] buffer = new byte[512];
        // Copies the file in 512-byte chunks until read returns -1 at end of file, so the whole
        // file never sits in memory at once.
        while ((bytesRead = fis.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }

        // This CRLF ends the file content, so the next boundary or the terminator starts on its
        // own line.
        os.write("\r\n".getBytes(), 0, 2);
    }
}

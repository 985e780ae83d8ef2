package foody.sales.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Address, method and form fields of one request that HttpConnection sends.
 */
public class RequestParam {

    public String apiUrl;
    /**
     * HttpConnection writes a body on every request, which only POST carries, so a request made
     * with setApiUrl alone is a POST with an empty body.
     */
    public String requestType = "POST";
    private HashMap<String, String> params = new HashMap<String, String>();

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setParam(HashMap<String, String> params, String type) {
        this.params = params;
        this.requestType = type;
    }

    /**
     * The request body: the fields as application/x-www-form-urlencoded, in UTF-8.
     */
    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}

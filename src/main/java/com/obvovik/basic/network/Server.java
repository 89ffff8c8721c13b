package com.obvovik.basic.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain HTTP POST with form-encoded parameters.
 */
public class Server {

    /**
     * Returns the reply body. Any failure, including an error status, throws, and every caller
     * catches it.
     */
    public String performPostCall(String requestURL, ArrayList<NameValue> postDataParams) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setReadTimeout(15000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os = conn.getOutputStream();
        os.write(encode(postDataParams).getBytes("UTF-8"));
        os.close();

        // Lines are joined without their line breaks, so a reply of "true\n" reads as "true".
        StringBuilder response = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        String line;
        while ((line = br.readLine()) != null) {
            response.append(line);
        }
        br.close();
        conn.disconnect();
        return response.toString();
    }

    /**
     * The parameters as a query string with its leading "?", e.g. "?a=1&b=2", ready to append to a
     * URL that has none.
     */
    public static String getUrl(ArrayList<NameValue> params) throws UnsupportedEncodingException {
        return "?" + encode(params);
    }

    private static String encode(ArrayList<NameValue> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValue pair : params) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}

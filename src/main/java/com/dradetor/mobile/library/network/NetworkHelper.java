package com.dradetor.mobile.library.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HTTP calls through URL.openConnection, so the JVM proxy settings apply. postFHC talks to
 * the FHC gateways; the register package's NetworkHelper extends this class for its own calls.
 */
public class NetworkHelper {

    protected static final int CONNECT_TIMEOUT = 15000;
    protected static final int READ_TIMEOUT = 30000;

    /**
     * POSTs id and data as a form and returns the whole answer, lines joined with "\n". Callers
     * unzip the last line.
     */
    public static String postFHC(String urlString, String id, String data) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("id", id);
        form.put("data", data);
        HttpURLConnection connection = openConnection(urlString, "POST", null, formEncode(form), true);
        try {
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * UTF-8 form encoding, "a=1&b=2". A null value is sent as empty.
     */
    protected static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (stringBuilder.length() > 0) stringBuilder.append("&");
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
                stringBuilder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Opens and sends the request. body is sent as a form when not null. Headers with a null value
     * are left out.
     */
    protected static HttpURLConnection openConnection(String urlString, String method, Map<String, String> header,
                                                      String body, boolean followRedirects) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(followRedirects);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() != null) connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        if (body != null) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
        }
        return connection;
    }

    /**
     * The body as UTF-8, lines joined with "\n". For an error status the error body is read, or ""
     * when there is none.
     */
    protected static String readBody(HttpURLConnection connection) throws IOException {
        InputStream inputStream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (inputStream == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (stringBuilder.length() > 0) stringBuilder.append("\n");
                stringBuilder.append(line);
            }
        } finally {
            reader.close();
        }
        return stringBuilder.toString();
    }

    /**
     * First value of a response header in the order the server sent it, or null.
     */
    protected static String firstHeader(HttpURLConnection connection, String name) {
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            if (name.equalsIgnoreCase(connection.getHeaderFieldKey(i))) return connection.getHeaderField(i);
        }
        return null;
    }
}

// Stand-in for DataDroid, written for this project from the calls its code makes.
package com.foxykeep.datadroid.network;

import android.content.Context;
import android.util.Base64;

import com.foxykeep.datadroid.exception.ConnectionException;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP call, set up by its setters and made by execute() with HttpURLConnection. Parameters
 * go in the query string for GET and in a form body for POST and PUT. Subclasses (the app's
 * OkHttpNetworkConnection) read the protected fields and make the call their own way.
 */
public class NetworkConnection {

    public enum Method {
        GET, POST, PUT
    }

    /** What the server answered: the response headers and the body as text. */
    public static final class ConnectionResult {
        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    private static final int TIMEOUT_MS = 30000;

    protected String url;
    protected Method method = Method.GET;
    protected ArrayList<BasicNameValuePair> parameters = new ArrayList<>();
    protected HashMap<String, String> headers = new HashMap<>();
    protected boolean gzip = true;
    protected String contentType = "application/x-www-form-urlencoded";
    protected String contentCharset = "UTF-8";
    protected UsernamePasswordCredentials credentials;
    /** A PUT goes out as a POST with an X-HTTP-Method-Override: PUT header. */
    protected boolean forcePutAsPostRequest;
    /** Log tag and, as X-Request-Tag, a header. */
    protected String tag;

    public NetworkConnection(Context context, String url) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        this.url = url;
    }

    public NetworkConnection setParams(Map<String, String> params) {
        parameters = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return this;
    }

    /** Adds these headers to those already set. */
    public NetworkConnection setHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public NetworkConnection setCookie(String cookie) {
        if (cookie == null) {
            headers.remove("Cookie");
        } else {
            headers.put("Cookie", cookie);
        }
        return this;
    }

    public NetworkConnection setUserAgent(String userAgent) {
        if (userAgent == null) {
            headers.remove("User-Agent");
        } else {
            headers.put("User-Agent", userAgent);
        }
        return this;
    }

    /** Makes the call; a failure or a status outside 2xx throws ConnectionException. */
    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            String query = encode(parameters, contentCharset);
            String target = url;
            if (method == Method.GET && !query.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            boolean put = method == Method.PUT && !forcePutAsPostRequest;
            connection.setRequestMethod(method == Method.GET ? "GET" : put ? "PUT" : "POST");
            if (method == Method.PUT && forcePutAsPostRequest) {
                connection.setRequestProperty("X-HTTP-Method-Override", "PUT");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (tag != null) {
                connection.setRequestProperty("X-Request-Tag", tag);
            }
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (credentials != null) {
                String pair = credentials.getUserName() + ":" + credentials.getPassword();
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            if (method != Method.GET) {
                byte[] body = query.getBytes(contentCharset);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType + "; charset=" + contentCharset);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = read(in, "gzip".equalsIgnoreCase(connection.getContentEncoding()));
            if (status < 200 || status >= 300) {
                throw new ConnectionException("HTTP " + status + " from " + url, status);
            }
            // Header names looked up in any case; the status line (null key) left out.
            Map<String, List<String>> headerMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headerMap.put(header.getKey(), header.getValue());
                }
            }
            return new ConnectionResult(headerMap, body);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(List<BasicNameValuePair> pairs, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : pairs) {
            if (pair.getName() == null || pair.getName().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), charset)).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), charset));
        }
        return sb.toString();
    }

    private static String read(InputStream in, boolean gzipped) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = gzipped ? new GZIPInputStream(in) : in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

/*
 * Sends URL-encoded form POSTs with the Apache HTTP client and hands back the response text. Each
 * request method builds its own client with 30-second connect and read timeouts, encodes the
 * parameters as UTF-8, and shuts that client's connection manager down when done, so nothing
 * carries over between calls. A 200 response body is read as a string and then URL-decoded. The
 * map-based variants first turn their map into name/value pairs through madePostParams. The
 * synchronous variant returns the text or null, while the callback variants report onSuccess or
 * onFailed on the calling thread before returning.
 */
package com.taldatec.pay.utils;

import com.taldatec.common.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * Milliseconds to wait for the TCP connection to open; 30000 is 30 seconds.
     */
    public static final int CONNECT_TIMEOUT = 30000;
    /**
     * Milliseconds the socket may wait for data once connected.
     */
    public static final int SO_TIMEOUT = 30000;

    /**
     * onSuccess receives the decoded body of a 200 response; onFailed covers any other status code
     * and any thrown exception.
     */
    public static interface RequestCallback {
        void onSuccess(String result);

        void onFailed();
    }

    /**
     * Runs the request on the calling thread and returns only after a response or a failure. It
     * returns null for a non-200 status and for any exception, which is only printed.
     */
    public static String postClient(String url, Map<String, String> params) {
        HttpClient httpClient = null;
        HttpPost request = null;
        HttpEntity entity;
        String result = null;
        HttpResponse httpResponse;
        httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), SO_TIMEOUT);
        request = new HttpPost(url);
        List<NameValuePair> list = madePostParams(params);

        Logger.d("url=" + url + ", list=" + list);
        try {
            entity = new UrlEncodedFormEntity(list, "utf-8");
            request.setEntity(entity);
            httpResponse = httpClient.execute(request);

            Logger.d("http code=" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
                // Decodes the body as if it were URL-encoded, so a reply such as a%3Ab+c reaches
                // callers as "a:b c".
                result = URLDecoder.decode(result, "utf-8");

                Logger.d("result=" + result);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so the connections of this one-off client
            // are released.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Same request flow as the returning variant, but the outcome goes to the callback, and a null
     * callback is simply skipped.
     */
    public static void postClient(String url, Map<String, String> params,
                                  RequestCallback callback) {
        HttpClient httpClient = null;
        HttpPost request = null;
        HttpEntity entity;
        HttpResponse httpResponse;
        String result;
        httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), SO_TIMEOUT);
        request = new HttpPost(url);
        List<NameValuePair> list = madePostParams(params);

        Logger.d("url=" + url + ", list=" + list);
        try {
            entity = new UrlEncodedFormEntity(list, "utf-8");
            request.setEntity(entity);
            httpResponse = httpClient.execute(request);

            Logger.d("http code=" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity());
                result = URLDecoder.decode(result, "utf-8");

                // The callback runs inside the try block, so an exception thrown by onSuccess is
                // caught below and followed by onFailed.
                if (callback != null)
                    callback.onSuccess(result);
            } else {
                if (callback != null)
                    callback.onFailed();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (callback != null)
                callback.onFailed();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same flow as the callback form of postClient, but it takes the pairs ready-made, so the
     * caller controls their order and may repeat a name.
     */
    public static void beginRequestWithPost(String url, List<NameValuePair> paramList,
                                            RequestCallback callback) {
        HttpClient httpClient = null;
        HttpPost request = null;
        HttpEntity entity;
        HttpResponse response;
        String result;
        httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), SO_TIMEOUT);
        request = new HttpPost(url);
        Logger.d("url=" + url + ", list=" + paramList);
        try {
            entity = new UrlEncodedFormEntity(paramList, "utf-8");
            request.setEntity(entity);
            response = httpClient.execute(request);
            Logger.d("http code=" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(response.getEntity());
                result = URLDecoder.decode(result, "utf-8");
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Copies each map entry into a name/value pair in the map's iteration order. A null map yields
     * an empty list rather than null, so callers can always encode the result.
     */
    public static List<NameValuePair> madePostParams(Map<String, String> params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (params != null) {
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            return list;
        }
        return list;
    }
}

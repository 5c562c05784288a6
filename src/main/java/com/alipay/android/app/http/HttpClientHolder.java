/*
 * Holds one lazily created, process-wide Apache HttpClient. On first use, getInstance builds it
 * with HTTP/1.1, 20-second connect and read timeouts, and a pooled connection manager with http
 * and https schemes. If setting up the pool fails, it falls back to a client with the library's
 * default connection manager. The execute overloads pass straight through to the client, but they
 * wrap every failure in a plain Exception. evictIdleConnections trims the pool between uses;
 * shutdown closes the pool and clears the cached holder, so the next getInstance builds a fresh
 * client.
 */
package com.alipay.android.app.http;

import android.os.Build;

import com.alipay.android.app.util.LogUtils;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public final class HttpClientHolder {

    /**
     * Cached holder; null until the first getInstance and again after shutdown.
     */
    private static HttpClientHolder instance;

    /**
     * Sent as the User-Agent header of every request made through this client.
     */
    public static final String USER_AGENT = "msp";

    /**
     * getParams and getConnectionManager return this client's own objects, so a change made
     * through them applies to every later request on the client.
     */
    private final DefaultHttpClient client;

    private HttpClientHolder(HttpParams params) {
        this.client = new DefaultHttpClient(params);
    }

    private HttpClientHolder(ClientConnectionManager connectionManager, HttpParams params) {
        this.client = new DefaultHttpClient(connectionManager, params);
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            HttpParams localHttpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setStaleCheckingEnabled(localHttpParams, true);
            localHttpParams.setBooleanParameter("http.protocol.expect-continue", false);
            // At most 50 pooled connections overall and 30 to any one route. A request waits up to
            // 1000 ms for a free pooled connection before failing.
            ConnManagerParams.setMaxTotalConnections(localHttpParams, 50);
            ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
            ConnManagerParams.setMaxConnectionsPerRoute(localHttpParams, connPerRoute);
            ConnManagerParams.setTimeout(localHttpParams, 1000);

            // 20 * 1000 ms: 20 seconds to open a connection, and 20 seconds without data before a
            // socket read times out.
            HttpConnectionParams.setConnectionTimeout(localHttpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(localHttpParams, 20 * 1000);
            HttpConnectionParams.setSocketBufferSize(localHttpParams, 16384);
            HttpProtocolParams.setUseExpectContinue(localHttpParams, false);
            // Redirects are followed automatically; authentication challenges are not answered.
            HttpClientParams.setRedirecting(localHttpParams, true);
            HttpClientParams.setAuthenticating(localHttpParams, false);
            HttpProtocolParams.setUserAgent(localHttpParams, USER_AGENT);

            try {
                org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory
                        .getSocketFactory();
                // Strict verification rejects certificates whose names do not match the host; a
                // wildcard covers only one subdomain level.
                sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

                // 443 and 80 are the ports used when a target HttpHost carries no port of its own.
                Scheme httpsScheme = new Scheme("https", sf, 443);
                Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(httpsScheme);
                registry.register(httpScheme);
                ClientConnectionManager manager = new ThreadSafeClientConnManager(localHttpParams,
                        registry);
                instance = new HttpClientHolder(manager, localHttpParams);
            } catch (Exception e) {
                LogUtils.printException(e);
                LogUtils.error("不应该执行到的地方");
                instance = new HttpClientHolder(localHttpParams);
            }
        }
        return instance;
    }

    /**
     * Closes pooled connections whose keep-alive has run out. On API level 9 and above, it also
     * closes those idle for 30 minutes.
     */
    public void evictIdleConnections() {
        ClientConnectionManager clientConnectionManager = getConnectionManager();
        if (clientConnectionManager != null) {
            clientConnectionManager.closeExpiredConnections();
            if (Build.VERSION.SDK_INT >= 9) {
                clientConnectionManager.closeIdleConnections(30L, TimeUnit.MINUTES);
            }
        }
    }

    /**
     * Drops the cached holder so the next getInstance builds a new client; this holder's pool is
     * closed, so it should not be used again.
     */
    public void shutdown() {
        ClientConnectionManager clientConnectionManager = getConnectionManager();
        if (clientConnectionManager != null) {
            clientConnectionManager.shutdown();
            instance = null;
        }
    }

    public HttpParams getParams() {
        return this.client.getParams();
    }

    public ClientConnectionManager getConnectionManager() {
        return this.client.getConnectionManager();
    }

    /**
     * Each execute overload forwards to the matching DefaultHttpClient method. It rethrows any
     * failure, checked or runtime, as a generic Exception that carries the original as its cause.
     */
    public HttpResponse execute(HttpUriRequest request) throws Exception {
        try {
            return this.client.execute(request);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws Exception {
        try {
            return this.client.execute(request, context);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws Exception {
        try {
            return this.client.execute(target, request);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws Exception {
        try {
            return this.client.execute(target, request, context);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
            throws Exception {
        try {
            return this.client.execute(request, responseHandler);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
            HttpContext context) throws Exception {
        try {
            return this.client.execute(request, responseHandler, context);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler) throws Exception {
        try {
            return this.client.execute(target, request, responseHandler);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }

    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context) throws Exception {
        try {
            return this.client.execute(target, request, responseHandler, context);
        } catch (Exception localIOException) {
            throw new Exception(localIOException);
        }
    }
}

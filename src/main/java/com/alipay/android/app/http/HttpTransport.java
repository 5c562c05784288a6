/*
 * Sends requests to one configured URL through the shared HttpClientHolder client and turns the
 * responses into strings or HttpResult objects. Each send parses the URL and picks the port and
 * scheme. It then sets the client-wide default proxy from the carrier proxy when the active
 * network is mobile, and executes against an explicit HttpHost. postBody posts raw bytes as
 * application/octet-stream. sendForm posts a UTF-8 URL-encoded form, or issues a GET when no form
 * is given, and adds fixed and caller-supplied headers. postForString, postRaw and postForResult
 * build on these and report failure by returning null or an sslerror result instead of throwing.
 */
package com.alipay.android.app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.alipay.android.app.util.ContentTypeUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpTransport {

    /**
     * Used only to reach the connectivity service when choosing a proxy.
     */
    private Context context;
    /**
     * Target of every request; setUrl can change it between calls.
     */
    private String url;
    /**
     * Fetched from HttpClientHolder on the first send and reused after that.
     */
    private HttpClientHolder httpClient = null;

    public HttpTransport(Context ctx) {
        this(ctx, null);
    }

    public HttpTransport(Context ctx, String url) {
        context = ctx;
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns null instead of throwing when url is null or malformed.
     */
    public URL toUrl() {
        URL ret = null;
        try {
            ret = new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Takes the text between the first and second spaces of a status line. Example: for "HTTP/1.1
     * 200 OK", begin is 9 and end is 12, giving "200". If no space follows the code, end is -1 and
     * null is returned.
     */
    private String extractStatusCode(String statusLine) {
        String strCode = null;
        String newLine = " ";
        int begin = statusLine.indexOf(newLine) + 1;
        int end = statusLine.indexOf(newLine, begin);
        if (begin == -1 || end == -1) {
            return strCode;
        } else {
            strCode = statusLine.substring(begin, end);
            return strCode;
        }
    }

    /**
     * Posts param as a raw body through postBody and reads the whole response entity as a string;
     * any failure, a null response included, yields null.
     */
    public String postForString(String param, ArrayList<BasicHeader> otherHeaders) {
        String result = null;
        try {
            HttpEntity entity = postBody(param).getEntity();
            result = EntityUtils.toString(entity);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Wraps param as the single form field requestData and sends it with sendForm; an SSL peer
     * verification failure yields null.
     */
    public HttpResponse postRaw(String param, ArrayList<BasicHeader> otherHeaders) {
        ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
        form.add(new BasicNameValuePair("requestData", param));
        HttpResponse result = null;
        try {
            result = sendForm(form, otherHeaders);
        } catch (SSLPeerUnverifiedException e) {
        }
        return result;
    }

    /**
     * Builds an HttpResult from the body text, the status code, and the MIME type and charset that
     * ContentTypeUtils splits out of Content-Type. An SSL peer verification failure gives a result
     * with body sslerror and charset UTF-8, so callers can tell it apart. Any other failure, such
     * as a null response or a missing Content-Type header, returns null.
     */
    public HttpResult postForResult(ArrayList<BasicNameValuePair> form,
            ArrayList<BasicHeader> otherHeaders) {
        HttpResponse tmpres = null;
        try {
            tmpres = sendForm(form, otherHeaders);
            HttpEntity entity = tmpres.getEntity();
            String plainResult = EntityUtils.toString(entity);
            String strCode = null;
            // A status line that cannot be read leaves strCode null without losing the body.
            try {
                strCode = tmpres.getStatusLine().toString();
                strCode = extractStatusCode(strCode);
            } catch (Exception e) {
            }
            org.apache.http.Header contentType = entity.getContentType();
            String strContentType = contentType.getValue();
            String charSet = ContentTypeUtils.getCharset(strContentType);
            String mime = ContentTypeUtils.getMimeType(strContentType);
            HttpResult response = new HttpResult(plainResult, mime, charSet,
                    strCode);
            return response;
        } catch (SSLPeerUnverifiedException e) {
            HttpResult response = new HttpResult("sslerror", "", "UTF-8",
                    null);
            return response;
        } catch (Exception e) {
        }
        return null;
    }

    public HttpResponse postBody(String body) {
        HttpResponse result = null;

        URL u = toUrl();
        HttpRequest request = null;
        HttpHost target = null;
        try {
            if (httpClient == null) {
                httpClient = HttpClientHolder.getInstance();
            }
            // The proxy is set on the shared client's params before every send, so it also applies
            // to other requests through that client; when no carrier proxy applies, null is set.
            HttpHost proxy = getProxyHost();
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);

            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }
            String scheme = u.getProtocol();
            target = new HttpHost(u.getHost(), port, scheme);

            request = new HttpPost(url);

            // getBytes() with no argument encodes the body in the platform default charset.
            ByteArrayEntity baEntity = new ByteArrayEntity(body.getBytes());
            ((HttpPost) request).setEntity(baEntity);
            request.addHeader("Content-type", "application/octet-stream");

            result = httpClient.execute(target, request);

        } catch (NullPointerException e) {
            e.printStackTrace();
            // On a NullPointerException the same execute is tried once more; if that also fails,
            // the result is null.
            try {
                result = httpClient.execute(target, request);
            } catch (Exception e1) {
                e1.printStackTrace();
                result = null;
            }
        } catch (Exception e) {
        }

        return result;
    }

    public HttpResponse sendForm(ArrayList<BasicNameValuePair> form,
            ArrayList<BasicHeader> otherHeaders) throws SSLPeerUnverifiedException {
        URL u = toUrl();
        HttpResponse result = null;
        HttpRequest request = null;
        HttpHost target = null;

        try {
            if (httpClient == null) {
                httpClient = HttpClientHolder.getInstance();
            }
            HttpHost proxy = getProxyHost();
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);

            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }
            String scheme = u.getProtocol();
            target = new HttpHost(u.getHost(), port, scheme);

            // Prepare a request object
            if (form != null) {
                // A non-null form becomes a UTF-8 URL-encoded POST body; a null form makes the
                // call a bodiless GET of url.
                request = new HttpPost(url);
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form, "utf-8");
                ((HttpPost) request).setEntity(entity);
            } else {
                request = new HttpGet(url);
            }

            // These headers are added even to a GET. Headers from otherHeaders are added after
            // them, so a caller's own Accept or Content-type adds a second header rather than
            // replacing these.
            request.addHeader("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
            request.addHeader(
                    "Accept",
                    "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
            if (otherHeaders != null) {
                for (Header head : otherHeaders) {
                    request.addHeader(head);
                }
            }
            result = httpClient.execute(target, request);
        } catch (SSLPeerUnverifiedException e) {
            // Rethrown as its own type so postRaw and postForResult can handle verification
            // failure separately from other errors, which end in a null result.
            throw new SSLPeerUnverifiedException("SSL error");
        } catch (NullPointerException e) {
            e.printStackTrace();
            try {
                result = httpClient.execute(target, request);
            } catch (Exception e1) {
                e1.printStackTrace();
                result = null;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The system default proxy is used only on an available mobile network and only when one is
     * set; other network types, or no active network, give null.
     */
    private HttpHost getProxyHost() {
        HttpHost proxy = null;
        NetworkInfo networkInfo = getActiveNetwork();
        if ((networkInfo != null) && (networkInfo.isAvailable())
                && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null) {
                proxy = new HttpHost(host, port);
            }
        }

        return proxy;
    }

    /**
     * Null when there is no active network or when the connectivity service lookup throws.
     */
    private NetworkInfo getActiveNetwork() {

        NetworkInfo result = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            result = connectivityManager.getActiveNetworkInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

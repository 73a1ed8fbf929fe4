// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), not served by any registry here: the client on okhttp, PROPFIND replies read with the JDK DOM.
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:propfind xmlns:d=\"DAV:\"><d:prop>"
            + "<d:resourcetype/><d:getcontentlength/><d:getlastmodified/><d:getcontenttype/></d:prop></d:propfind>";
    private final OkHttpClient client;
    private String authorization;

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password) {
        authorization = Credentials.basic(username, password);
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        try (Response response = propfind(url, "1")) {
            check(response);
            try (InputStream in = response.body().byteStream()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                NodeList responses = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(DAV, "response");
                List<DavResource> resources = new ArrayList<>();
                for (int i = 0; i < responses.getLength(); i++) {
                    Element r = (Element) responses.item(i);
                    String href = text(r, "href");
                    if (href == null) continue;
                    String length = text(r, "getcontentlength");
                    String modified = text(r, "getlastmodified");
                    resources.add(new DavResource(
                            path(href),
                            r.getElementsByTagNameNS(DAV, "collection").getLength() > 0,
                            length == null ? null : Long.valueOf(length),
                            modified == null ? null : parseDate(modified),
                            text(r, "getcontenttype")));
                }
                return resources;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Invalid PROPFIND reply from " + url, e);
            }
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(request(url).get().build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            check(response);
        }
        // Closing the stream releases the connection.
        return response.body().byteStream();
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(request(url).method("MKCOL", null));
    }

    @Override
    public void delete(String url) throws IOException {
        execute(request(url).delete());
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = propfind(url, "0")) {
            if (response.code() == 404) return false;
            check(response);
            return true;
        }
    }

    private Response propfind(String url, String depth) throws IOException {
        RequestBody body = RequestBody.create(PROPFIND_BODY, MediaType.get("application/xml; charset=utf-8"));
        return client.newCall(request(url).header("Depth", depth).method("PROPFIND", body).build()).execute();
    }

    private void execute(Request.Builder builder) throws IOException {
        try (Response response = client.newCall(builder.build()).execute()) {
            check(response);
        }
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) builder.header("Authorization", authorization);
        return builder;
    }

    // The status code goes into the message, where callers look for "401" and "404".
    private static void check(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ")");
        }
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        String text = nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
        return text == null || text.isEmpty() ? null : text;
    }

    private static String path(String href) {
        try {
            return URI.create(href.replace(" ", "%20")).getPath();
        } catch (IllegalArgumentException e) {
            return href;
        }
    }

    private static Date parseDate(String value) {
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(value);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}

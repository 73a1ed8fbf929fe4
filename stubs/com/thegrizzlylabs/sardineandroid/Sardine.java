// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), not served by any registry here: the WebDAV calls this app makes.
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {
    void setCredentials(String username, String password);

    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    void delete(String url) throws IOException;

    boolean exists(String url) throws IOException;
}

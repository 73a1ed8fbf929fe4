// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), not served by any registry here: one entry of a PROPFIND listing.
package com.thegrizzlylabs.sardineandroid;

import java.util.Date;

public class DavResource {
    private final String path;
    private final boolean directory;
    private final Long contentLength;
    private final Date modified;
    private final String contentType;

    public DavResource(String path, boolean directory, Long contentLength, Date modified, String contentType) {
        this.path = path;
        this.directory = directory;
        this.contentLength = contentLength;
        this.modified = modified;
        this.contentType = contentType;
    }

    // The decoded path of the entry's href, e.g. "/dav/backups/a b.zip".
    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public Date getModified() {
        return modified;
    }

    public String getContentType() {
        return contentType;
    }
}

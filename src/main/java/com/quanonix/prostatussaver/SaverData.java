package com.quanonix.prostatussaver;

import android.net.Uri;

/**
 * One status file of the grid: its Uri, absolute path and file name.
 */
public class SaverData {
    /**
     * All three fields stay null until set. The adapter reads only the Uri, and the tests read
     * only the file name.
     */
    private Uri uri;
    private String path;
    private String filename;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}

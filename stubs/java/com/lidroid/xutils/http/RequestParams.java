// Stand-in for xUtils 2's RequestParams: the body parts of a multipart/form-data request sent
// by HttpUtils (the app adds files only).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** One file part: the form field name, the file, its content type. */
    public static class FilePart {
        public final String name;
        public final File file;
        public final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    private final List<FilePart> fileParts = new ArrayList<FilePart>();

    public void addBodyParameter(String key, File file, String mimeType) {
        fileParts.add(new FilePart(key, file, mimeType));
    }

    public List<FilePart> getFileParts() {
        return fileParts;
    }
}

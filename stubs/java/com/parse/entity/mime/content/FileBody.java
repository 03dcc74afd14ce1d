// Stand-in for the multipart classes once bundled in the Parse SDK (not served): a file part, by httpmime.
package com.parse.entity.mime.content;

import org.apache.http.entity.ContentType;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {
    public FileBody(File file, String mimeType) {
        super(file, ContentType.create(mimeType));
    }
}

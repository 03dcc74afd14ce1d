// Stand-in for the multipart classes once bundled in the Parse SDK (not served): a text/plain part, by httpmime.
package com.parse.entity.mime.content;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {
    public StringBody(String text) {
        super(text, ContentType.create("text/plain", Consts.ASCII));
    }
}

// Stand-in for the multipart classes once bundled in the Parse SDK (not served): httpmime's multipart entity,
// so it is an org.apache.http.HttpEntity and takes the bodies below through addPart(String, ContentBody).
package com.parse.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
    public MultipartEntity(HttpMultipartMode mode) {
        super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
    }
}

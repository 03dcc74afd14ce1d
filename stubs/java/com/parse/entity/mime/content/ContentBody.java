// Stand-in for the multipart classes once bundled in the Parse SDK (not served): a multipart body, as httpmime's.
package com.parse.entity.mime.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}

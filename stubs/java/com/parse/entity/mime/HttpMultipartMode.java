// Stand-in for the multipart classes once bundled in the Parse SDK (not served); hands on to httpmime's mode.
package com.parse.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE
}

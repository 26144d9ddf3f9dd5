// Stand-in for the com.parse.livequery client library, which no registry serves: the error that a
// subscription reports when the server refuses its query.
package com.parse.livequery;

public class LiveQueryException extends Exception {

    LiveQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}

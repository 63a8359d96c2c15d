// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    /**
     * Carries no status code, unlike the library's exception.
     */
    public CouchbaseLiteException(String message) {
        super(message);
    }
}

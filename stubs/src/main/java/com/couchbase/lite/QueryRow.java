// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.util.Map;

public class QueryRow {
    /**
     * No public getter here, unlike the library's getKey().
     */
    final Object key;
    private final Object value;
    private final Map<String, Object> documentProperties;

    QueryRow(Object key, Object value, Map<String, Object> documentProperties) {
        this.key = key;
        this.value = value;
        this.documentProperties = documentProperties;
    }

    public Object getValue() {
        return value;
    }

    /** The emitting document's properties as the query ran; null unless the query prefetched, and for a reduced row. */
    public Map<String, Object> getDocumentProperties() {
        return documentProperties;
    }
}

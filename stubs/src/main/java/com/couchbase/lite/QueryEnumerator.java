// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class QueryEnumerator {
    private final Iterator<QueryRow> rows;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    /**
     * Throws past the end; the library's returns null.
     */
    public QueryRow next() {
        return rows.next();
    }
}

// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}

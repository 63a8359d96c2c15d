// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A document with revisions "<generation>-<random>". Each save stores a copy of the properties
 * with _id and _rev; a delete leaves a tombstone revision and no properties.
 */
public class Document {
    private final Database db;
    private final String id;
    String rev;
    Map<String, Object> properties;

    Document(Database db, String id) {
        this.db = db;
        this.id = id;
    }

    Document copy() {
        Document doc = new Document(db, id);
        doc.rev = rev;
        doc.properties = properties;
        return doc;
    }

    public String getId() {
        return id;
    }

    /** Null for a document never saved or deleted. */
    public String getCurrentRevisionId() {
        synchronized (db) {
            return properties == null ? null : rev;
        }
    }

    /** The properties without the ones starting with "_"; null for a missing document. */
    public Map<String, Object> getUserProperties() {
        synchronized (db) {
            if (properties == null) return null;
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                if (!e.getKey().startsWith("_")) result.put(e.getKey(), copy(e.getValue()));
            }
            return result;
        }
    }

    /** "_rev" in the properties must be the current revision (absent for a new or deleted document). */
    @SuppressWarnings("unchecked")
    public void putProperties(Map<String, Object> newProperties) throws CouchbaseLiteException {
        synchronized (db) {
            Object current = getCurrentRevisionId();
            Object given = newProperties.get("_rev");
            if (current == null ? given != null : !current.equals(given)) {
                throw new CouchbaseLiteException("Conflict: " + id + " is at revision " + current + ", not " + given);
            }
            // A "_deleted": true entry is stored here as an ordinary property; the library treats
            // it as a delete.
            Map<String, Object> stored = (Map<String, Object>) copy(newProperties);
            rev = nextRevision();
            stored.put("_id", id);
            stored.put("_rev", rev);
            properties = Collections.unmodifiableMap(stored);
        }
    }

    public void delete() throws CouchbaseLiteException {
        synchronized (db) {
            if (properties == null) throw new CouchbaseLiteException("Not found: " + id);
            rev = nextRevision();
            properties = null;
        }
    }

    /**
     * The suffix is random here; the library derives it from a digest of the revision's content
     * and its parent revision.
     */
    private String nextRevision() {
        int generation = rev == null ? 1 : Integer.parseInt(rev.substring(0, rev.indexOf('-'))) + 1;
        return generation + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    /** Deep copy of JSON-like values, so stored revisions never change behind the store's back. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return result;
        }
        if (value instanceof List || value instanceof Object[]) {
            List<Object> result = new ArrayList<>();
            for (Object item : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value)) {
                result.add(copy(item));
            }
            return result;
        }
        return value;
    }
}

// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Documents and views in memory. Every read and write locks the database. */
public class Database {
    private final String name;
    // Sorted by id, so view rows with equal keys come in document id order.
    final Map<String, Document> docs = new TreeMap<>();
    private final Map<String, View> views = new HashMap<>();

    Database(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            views.put(name, view = new View(this));
        }
        return view;
    }

    /** Creates the document (not yet saved, no revision) if it is missing. */
    public synchronized Document getDocument(String id) {
        Document doc = docs.get(id);
        if (doc == null) {
            docs.put(id, doc = new Document(this, id));
        }
        return doc;
    }

    /** Null for a document never saved or deleted. */
    public synchronized Document getExistingDocument(String id) {
        Document doc = docs.get(id);
        return doc != null && doc.properties != null ? doc : null;
    }

    public synchronized int getDocumentCount() {
        int count = 0;
        for (Document doc : docs.values()) {
            if (doc.properties != null) count++;
        }
        return count;
    }

    /** Other threads wait until the task ends; its changes are undone when it returns false or throws. */
    public synchronized boolean runInTransaction(TransactionalTask task) {
        Map<String, Document> before = new HashMap<>();
        for (Document doc : docs.values()) {
            before.put(doc.getId(), doc.copy());
        }
        boolean committed = false;
        try {
            committed = task.run();
            return committed;
        } finally {
            if (!committed) {
                for (Document doc : docs.values()) {
                    Document old = before.get(doc.getId());
                    doc.rev = old == null ? null : old.rev;
                    doc.properties = old == null ? null : old.properties;
                }
            }
        }
    }
}

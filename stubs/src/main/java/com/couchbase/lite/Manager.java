// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Holds its databases in memory: a new Manager starts empty. */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();
    private final Map<String, Database> databases = new HashMap<>();

    /** Declares IOException like the library, for callers that catch it; never thrown here. */
    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
    }

    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (!name.matches("[a-z][a-z0-9_$()+/-]*")) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database db = databases.get(name);
        if (db == null) {
            databases.put(name, db = new Database(name));
        }
        return db;
    }

    /**
     * Has no settings, unlike the library's options class, and the Manager ignores whatever is
     * passed.
     */
    public static final class ManagerOptions {
    }
}

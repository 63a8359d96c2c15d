// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

/** The map function runs over the documents on every query, so there is no index to rebuild. */
public class View {
    final Database db;
    Mapper mapper;
    Reducer reducer;

    View(Database db) {
        this.db = db;
    }

    /**
     * Returns nothing, unlike the library's, which returns whether the map changed.
     */
    public void setMap(Mapper mapper, String version) {
        setMapReduce(mapper, null, version);
    }

    /** The version is not kept: nothing is indexed ahead. */
    public void setMapReduce(Mapper mapper, Reducer reducer, String version) {
        synchronized (db) {
            this.mapper = mapper;
            this.reducer = reducer;
        }
    }

    public Query createQuery() {
        return new Query(this);
    }
}

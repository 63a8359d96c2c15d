// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

/** Returning false undoes every change the task made. */
public interface TransactionalTask {
    boolean run();
}

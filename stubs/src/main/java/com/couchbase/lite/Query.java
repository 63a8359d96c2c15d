// Stands in for Couchbase Lite 1.x (not served in a form that runs here): only what BaseCouchDatabase calls.
package com.couchbase.lite;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs the view's map function over the documents and orders the rows by key as CouchDB collates
 * them: null < false < true < numbers < strings < arrays (element by element) < objects.
 */
public class Query {
    private static final Collator COLLATOR = Collator.getInstance(Locale.ROOT);
    private final View view;
    private Object startKey;
    private Object endKey;
    private List<Object> keys;
    private boolean mapOnly;
    private boolean prefetch;

    Query(View view) {
        this.view = view;
    }

    /** Inclusive. */
    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    /** Inclusive. */
    public void setEndKey(Object endKey) {
        this.endKey = endKey;
    }

    /** Only rows with these keys, in this order; the start and end keys are then ignored. */
    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public void setMapOnly(boolean mapOnly) {
        this.mapOnly = mapOnly;
    }

    public void setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
    }

    /**
     * Map rows, or with a reducer and not map-only one row holding the reduced value (none when
     * no row matches).
     */
    public QueryEnumerator run() throws CouchbaseLiteException {
        synchronized (view.db) {
            final List<QueryRow> rows = new ArrayList<>();
            if (view.mapper != null) {
                for (final Document doc : view.db.docs.values()) {
                    if (doc.properties == null) continue;
                    view.mapper.map(doc.properties, (key, value) ->
                            rows.add(new QueryRow(key, value, prefetch ? doc.properties : null)));
                }
            }
            // Stable sort: equal keys stay in document id order.
            Collections.sort(rows, (a, b) -> compare(a.key, b.key));

            List<QueryRow> result = new ArrayList<>();
            if (keys != null) {
                for (Object key : keys) {
                    for (QueryRow row : rows) {
                        if (compare(key, row.key) == 0) result.add(row);
                    }
                }
            } else {
                for (QueryRow row : rows) {
                    if ((startKey == null || compare(row.key, startKey) >= 0)
                            && (endKey == null || compare(row.key, endKey) <= 0)) result.add(row);
                }
            }

            if (view.reducer != null && !mapOnly && !result.isEmpty()) {
                List<Object> rowKeys = new ArrayList<>();
                List<Object> rowValues = new ArrayList<>();
                for (QueryRow row : result) {
                    rowKeys.add(row.key);
                    rowValues.add(row.getValue());
                }
                result = Collections.singletonList(new QueryRow(null, view.reducer.reduce(rowKeys, rowValues, false), null));
            }
            return new QueryEnumerator(result);
        }
    }

    /** Zero only for equal keys: strings that collate alike are ordered by their characters. */
    static int compare(Object a, Object b) {
        int typeA = type(a), typeB = type(b);
        if (typeA != typeB) return typeA < typeB ? -1 : 1;
        int c;
        switch (typeA) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                synchronized (COLLATOR) {
                    c = COLLATOR.compare(a.toString(), b.toString());
                }
                return c != 0 ? c : a.toString().compareTo(b.toString());
            case 4:
            case 5:
                List<?> x = items(a), y = items(b);
                for (int i = 0; i < x.size() && i < y.size(); i++) {
                    c = compare(x.get(i), y.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(x.size(), y.size());
            default:
                return 0;
        }
    }

    private static int type(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return 1;
        if (o instanceof Number) return 2;
        if (o instanceof List || o instanceof Object[]) return 4;
        if (o instanceof Map) return 5;
        return 3;
    }

    /** An array's elements; an object's keys and values in turn, so objects compare pair by pair. */
    private static List<?> items(Object o) {
        if (o instanceof Object[]) return Arrays.asList((Object[]) o);
        if (!(o instanceof Map)) return (List<?>) o;
        List<Object> result = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
            result.add(String.valueOf(e.getKey()));
            result.add(e.getValue());
        }
        return result;
    }
}

/*
 * Stores model objects as Couchbase Lite documents and reads them back, using a Jackson
 * ObjectMapper to convert between objects and property maps. Subclasses call init first, which
 * opens or creates the database, binds the shared model-class view and keeps the database in the
 * db field that most other methods read through getDb. Each document id has the form
 * ClassSimpleName-id, and that prefix is what the model-class view emits, so getMany, getAll and
 * getCount can select one model type by key. Saves, deletes and lookups log failures and return
 * null, an empty list or zero rather than throwing, except when a query finds the database closed.
 */
package nl.renmelix.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.Reducer;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public abstract class BaseCouchDatabase {

    private static String TAG = BaseCouchDatabase.class.getSimpleName();
    /**
     * Couchbase Lite rebuilds a view's index only when the version passed to setMap or
     * setMapReduce changes, so this string must change whenever the map or reduce in onBindViews
     * changes.
     */
    private static String MODEL_CLASS_VIEW_VERSION = "1.0";
    private static String MODEL_CLASS_VIEW_NAME = "modelClassView";
    /**
     * Null until init runs, so init must come before any read or write that goes through getDb.
     */
    private Database db;
    /**
     * One mapper, built by JacksonConfig, turns models into maps on save and maps back into models
     * on every read.
     */
    private ObjectMapper objectMapper = JacksonConfig.createObjectMapper();

    /**
     * Opens the database under the bare name, with no version suffix.
     */
    protected void init(final Context context, final String name) {
        init(context, name, null);
    }

    /**
     * A different version number opens a separately named database rather than changing the one
     * stored under the old name.
     */
    protected void init(final Context context, final String name, final Long version) {
        setDb(createDatabase(context, name, version));
    }

    protected Database createDatabase(final Context context, final String name, final Long version) {
        try {
            final Manager m = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
            // Example: name "shop" with version 3 gives "shop-v3"; a null or negative version
            // keeps "shop".
            final String dbName = (version != null && version >= 0) ? String.format("%s-v%d", name, version) : name;
            final Database db = m.getDatabase(dbName);
            Log.d(TAG, String.format("Database == null: %s (%s)", Boolean.toString(db == null), (db != null ? db.getName() : "")));
            // Views are bound before the database is returned and stored, so the model-class view
            // has its map and reduce before any query can use it.
            onBindViews(db);
            return db;

        } catch (IOException ex) {
            // Both failures become unchecked exceptions, so init either leaves a usable database
            // in db or throws.
            throw new IllegalStateException("Cannot create database manager object", ex);

        } catch (CouchbaseLiteException ex) {
            throw new IllegalStateException("Cannot create/get database", ex);
        }
    }

    /**
     * getMany, getAll and getCount all query the view bound here, so a subclass that overrides
     * this to add its own views needs to call super.
     */
    protected void onBindViews(final Database db) {

        final View modelClassView = db.getView(MODEL_CLASS_VIEW_NAME);
        bindView(modelClassView, MODEL_CLASS_VIEW_VERSION, new Mapper() {
            @Override
            public void map(final Map<String, Object> document, final Emitter emitter) {
                // A document whose id has no dash yields null and is left out of the index.
                final String modelClass = getDocumentClassName(document);
                if (modelClass != null) {
                    String id = findId(document);
                    // The key is [class, full id], for example ["Order", "Order-abc"], so rows
                    // sort by class first and each class forms one contiguous key range; the value
                    // is the same id.
                    emitter.emit(new Object[]{modelClass, id}, id);
                }
            }
        }, new Reducer() {
            @Override
            public Object reduce(final List<Object> keys, final List<Object> values, final boolean rereduce) {
                // On the first pass each value stands for one row, so the number of values is the
                // row count; on rereduce the values are earlier partial counts and are summed,
                // e.g. partials 3 and 4 give 7.
                if (!rereduce) {
                    return values.size();
                } else {
                    int result = 0;
                    for(Object obj : values) {
                        result += (int)obj;
                    }
                    return result;
                }
            }
        });
    }

    /**
     * Synchronized together with setDb, so a database stored on one thread is seen by readers on
     * others.
     */
    protected synchronized Database getDb() {
        return db;
    }

    protected synchronized void setDb(final Database db) {
        this.db = db;
    }

    /**
     * Only the id matters, so it is wrapped in a one-entry map and handed to the map-based
     * overload.
     */
    public static String getDocumentClassName(final Document d) {

        final String id = d.getId();
        return getDocumentClassName(new HashMap<String, Object>() {{ put("_id", id); }});
    }

    public static String getDocumentClassName(final Map<String, Object> properties) {
        if (!properties.containsKey("_id")) return null;
        final String id = (String)properties.get("_id");
        // The limit of 2 splits at the first dash only, so "Order-a-b" gives "Order" and "abc"
        // gives null; dashes inside base64UUID ids come after the class prefix and do not change
        // the result.
        final String[] parts = id.split("-", 2);
        return parts.length < 2 ? null : parts[0];
    }

    protected View getView(final ModelDbView v) {
        return getView(v.getModelClass(), v.getName());
    }

    protected View getView(final Database otherDb, final ModelDbView v) {
        return getView(otherDb, v.getModelClass(), v.getName());
    }

    private View getView(final Class<?> modelClass, final String viewName) {
        return getView(db, modelClass, viewName);
    }

    /**
     * The view name is the model's simple class name, plus "/viewName" when a name is given, e.g.
     * "Order/byDate".
     */
    private View getView(final Database otherDb, final Class<?> modelClass, final String viewName) {
        View view;
        if (viewName == null || viewName.isEmpty()) {
            view = otherDb.getView(modelClass.getSimpleName());
        } else {
            view = otherDb.getView(String.format("%s/%s", modelClass.getSimpleName(), viewName));
        }
        return view;
    }

    protected void bindView(final ModelDbView v) {
        final View view = getView(v);
        bindView(view, v.getVersion(), v.getMapper(), v.getReducer());
    }

    protected void bindView(final Database otherDb, final ModelDbView v) {
        final View view = getView(otherDb, v);
        bindView(view, v.getVersion(), v.getMapper(), v.getReducer());
    }

    /**
     * Without a reducer the view is map-only; the version plays the same index-rebuild role as
     * MODEL_CLASS_VIEW_VERSION.
     */
    protected void bindView(final View view, final String version, final Mapper mapBlock, final Reducer reduceBlock) {
        if (reduceBlock == null) {
            view.setMap(mapBlock, version);
        } else {
            view.setMapReduce(mapBlock, reduceBlock, version);
        }
    }

    /**
     * Builds the document id used for every read, write and delete, e.g. Order and "abc" give
     * "Order-abc"; getDocumentClassName recovers the prefix.
     */
    public static String formatId(final Class<?> modelClass, final String id) {
        return String.format("%s-%s", modelClass.getSimpleName(), id);
    }

    /**
     * "_id" wins over "id", and a null value counts as no id. toString lets non-string ids such
     * as numbers work.
     */
    public static String findId(final Map<String, Object> properties) {
        String id = null;
        if (properties.get("_id") != null) {
            id = properties.get("_id").toString();

        } else if (properties.get("id") != null) {
            id = properties.get("id").toString();
        }
        return id;
    }

    /**
     * getExistingDocument never creates a document, so an unknown id returns null after a debug
     * log, unlike the getDocument call in save.
     */
    protected Document getDocument(final Class<?> modelClass, final String id) {
        Document result = null;
        String docId = formatId(modelClass, id);
        result = getDb().getExistingDocument(docId);
        if (result == null) {
            String errorMsg = String.format("No existing document found for %s with id %s", modelClass.getSimpleName(), id);
            Log.d(TAG, errorMsg);
        }
        return result;
    }

    private <T> T getDocumentModel(final Class<T> modelClass, final Document d) {
        return getDocumentModel(modelClass, d.getUserProperties());
    }

    private <T> T getDocumentModel(final Class<T> modelClass, final Map<String, Object> properties) {
        // Jackson fills a new model instance from the matching property names.
        return objectMapper.convertValue(properties, modelClass);
    }

    protected <T> List<T> getModelsByQuery(final Class<T> modelClass, final Query query) throws CouchbaseLiteException {
        List<T> result = new ArrayList<>();
        // Prefetch makes each row carry its document's properties, so rows are converted without a
        // separate lookup per document; results keep the view's key order.
        query.setPrefetch(true);
        QueryEnumerator rows;
        try {
            rows = query.run();
            // A null result and any NullPointerException raised inside run are both reported as a
            // closed database.
            if (rows == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw new IllegalStateException("Db is closed");
        }

        while (rows.hasNext()){
            QueryRow row = rows.next();
            T model = getDocumentModel(modelClass, row.getDocumentProperties());
            result.add(model);
        }
        return result;
    }

    public boolean isEmpty() {
        // Counts every document in the database, whatever its model class.
        return this.db.getDocumentCount() <= 0;
    }

    public <T> String save(final T obj) {
        // The object is saved under its runtime class, so a subclass instance is stored under the
        // subclass's name.
        return save(obj.getClass(), objectMapper.convertValue(obj, Map.class));
    }

    /**
     * Returns the id without the class prefix, or null when the write fails.
     */
    public String save(final Class<?> modelClass, final Map<String, Object> properties) {
        String result = findId(properties);
        // A missing or empty id gets a fresh random one, which is used only in the document id and
        // is not added to properties.
        if (result == null || result.isEmpty()) {
            result = base64UUID();
        }

        try {
            String docId = formatId(modelClass, result);
            // getDocument creates the document when it is absent, so the same path handles insert
            // and update.
            Document doc = getDb().getDocument(docId);
            // Giving the current revision lets putProperties write on top of it instead of failing
            // with a conflict; a new document has a null revision. This also puts "_rev" into the
            // caller's map.
            properties.put("_rev", doc.getCurrentRevisionId());
            doc.putProperties(properties);

        } catch (CouchbaseLiteException e) {
            String errorMsg = String.format("Failed to save %s", modelClass.getSimpleName());
            Log.e(TAG, errorMsg, e);
            result = null;
        }
        return result;
    }

    public <T> List<String> save(final List<T> objs) {
        final List<String> ids = new ArrayList<>();
        // The first failed save ends the loop. Returning false makes Couchbase Lite roll back the
        // whole batch, so no id is returned.
        getDb().runInTransaction(new TransactionalTask() {
            @Override
            public boolean run() {
                for (T obj : objs) {
                    String id = save(obj);
                    if (id == null) {
                        ids.clear();
                        return false;
                    } else {
                        ids.add(id);
                    }
                }
                return true;
            }
        });
        // Holds every id in input order when all saves succeed, and is empty otherwise.
        return ids;
    }

    public <T> void delete(final T obj){
        // Only the id is read from the converted map; an object with neither "_id" nor "id" is
        // logged and skipped.
        Map<String, Object> properties = objectMapper.convertValue(obj, Map.class);
        String id = findId(properties);
        if (id == null) {
            Log.d(TAG, "Object has no id");
        } else {
            delete(obj.getClass(), id);
        }
    }

    public void delete(final Class<?> modelClass, final String id){
        if (id.isEmpty()) {
            Log.d(TAG, "No id set");
        } else {
            // Looking the document up first means an id with no stored document does nothing
            // beyond getDocument's debug log; delete failures are logged, not thrown.
            Document doc = getDocument(modelClass, id);
            if (doc != null) {
                try {
                    doc.delete();
                } catch (CouchbaseLiteException e) {
                    String errorMsg = String.format("Failed to delete %s", modelClass.getSimpleName());
                    Log.e(TAG, errorMsg, e);
                }
            }
        }
    }

    public <T> void delete(final List<T> objs){
        for (T obj : objs) {
            delete(obj);
        }
    }

    public void delete(final Class<?> modelClass, final List<String> ids){
        for (String id : ids) {
            delete(modelClass, id);
        }
    }

    /**
     * Each pair names a class and an id, so one call can remove documents of different models.
     */
    public void deleteItems(final List<Pair<Class, String>> items){
        for (Pair<Class, String> item : items) {
            Class modelClass = item.first;
            String id = item.second;
            delete(modelClass, id);
        }
    }


    /**
     * Returns null when no document exists; the model is built from user properties, which leave
     * out the underscore-prefixed keys such as "_id" and "_rev".
     */
    public <T> T get(final Class<T> modelClass, final String id) {
        T result = null;
        Document doc = getDocument(modelClass, id);
        if (doc != null) {
            result = getDocumentModel(modelClass, doc);
        }
        return result;
    }

    public <T> List<T> getMany(final Class<T> modelClass, final List<String> ids) {
        // The shared immutable empty list is returned when ids is empty or the query fails, so
        // callers must not add to the result.
        List<T> result = Collections.emptyList();

        if (!ids.isEmpty()) {
            final String modelName = modelClass.getSimpleName();
            Transformer idToViewKeyTransform = new Transformer() {
                @Override
                public Object transform(Object id) {
                    // Keys must equal the view's emitted [class, full id] pairs, so "abc" becomes
                    // ["Order", "Order-abc"].
                    return new Object[] {modelName, formatId(modelClass, (String) id)};
                }
            };
            List<Object> viewKeys = new ArrayList<>(CollectionUtils.collect(ids, idToViewKeyTransform));
            View view = getDb().getView(MODEL_CLASS_VIEW_NAME);
            Query query = view.createQuery();
            query.setKeys(viewKeys);
            // Map-only skips the counting reducer, so each matching key returns its own row and
            // document; an id with no document gives no row.
            query.setMapOnly(true);

            try {
                result = getModelsByQuery(modelClass, query);
            } catch (CouchbaseLiteException e) {
                String errorMsg = String.format("Failed to get many %s", modelClass.getSimpleName());
                Log.e(TAG, errorMsg, e);
            }
        }
        return result;
    }

    public <T> List<T> getAll(final Class<T> modelClass) {
        final String modelName = modelClass.getSimpleName();
        View view = getDb().getView(MODEL_CLASS_VIEW_NAME);
        Query query = view.createQuery();
        // The range from [class] to [class, {}] covers every key whose first element is the class
        // name, because in view collation an object sorts after any string id.
        query.setStartKey(new Object[] {modelName});

        query.setEndKey(new Object[] {modelName, new HashMap<String, Object>()});
        query.setMapOnly(true);

        List<T> result;
        try {
            result = getModelsByQuery(modelClass, query);
        } catch (CouchbaseLiteException e) {
            String errorMsg = String.format("Failed to get all %s", modelClass.getSimpleName());
            Log.e(TAG, errorMsg, e);
            result = Collections.emptyList();
        }
        return result;
    }

    public <T> int getCount(final Class<T> modelClass) {
        final String modelName = modelClass.getSimpleName();
        View view = getDb().getView(MODEL_CLASS_VIEW_NAME);
        Query query = view.createQuery();
        // With no setMapOnly the reducer runs over this range and returns a single row whose value
        // is the count; an empty range returns no row, which ends in 0.
        query.setStartKey(new Object[] {modelName});
        query.setEndKey(new Object[] {modelName, new HashMap<String, Object>()});

        try {
            QueryEnumerator rows;
            try {
                rows = query.run();
                if (rows == null) {
                    throw new NullPointerException();
                }
            } catch (NullPointerException e) {
                throw new IllegalStateException("Db is closed");
            }
            if (rows.hasNext()) {
                QueryRow row = rows.next();
                return (int) row.getValue();
            }
        } catch (CouchbaseLiteException e) {
            String errorMsg = String.format("Failed to get count %s", modelClass.getSimpleName());
            Log.e(TAG, errorMsg, e);
        }
        return 0;
    }

    public <T> boolean any(final Class<T> modelClass) {
        return getCount(modelClass) > 0;
    }

    public boolean runInTransaction(final TransactionalTask transactionalTask){
        // The database commits when the task returns true and rolls back when it returns false.
        return getDb().runInTransaction(transactionalTask);
    }

    /**
     * The 16 bytes of a random UUID are encoded as URL-safe Base64 without line breaks, giving 24
     * characters including the "==" padding, shorter than the 36-character dashed form.
     */
    public static String base64UUID () {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return Base64.encodeToString(bb.array(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}

/*
 * Describes one model view for bindView: its class, name, version, mapper and optional reducer.
 */
package nl.renmelix.util;

import com.couchbase.lite.Mapper;
import com.couchbase.lite.Reducer;

public interface ModelDbView {
    Class<?> getModelClass();
    String getName();
    String getVersion();
    Mapper getMapper();
    Reducer getReducer();
}

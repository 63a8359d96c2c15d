/*
 * Builds a new ObjectMapper on each call, so callers never share mapper state but all get the same
 * settings.
 */
package nl.renmelix.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one mapper setup shared by the web services and the local store.
 */
public class JacksonConfig {

    private JacksonConfig() {
    }

    /**
     * Unknown properties (a stored document's _id and _rev, new server fields) are skipped. Dates
     * travel as epoch milliseconds.
     */
    public static ObjectMapper createObjectMapper() {
        // configure returns the mapper itself, which lets the setting be chained onto the
        // constructor.
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}

/*
 * Base for typed server errors: each subclass reports its own ErrorCode.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

/**
 * An error the server reported in a response body; BaseModel raises it while the body is read.
 */
public abstract class RestServiceException extends Exception {
    public RestServiceException(Map<String, ?> data) {
        // The map's toString becomes the message, so callers see the raw server fields; a null map
        // gives a null message.
        super(data == null ? null : data.toString());
    }


    public abstract ErrorCode getErrorCode();
}

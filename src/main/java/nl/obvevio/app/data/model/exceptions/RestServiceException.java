package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

/**
 * An error the server reported in a response body; BaseModel raises it while the body is read.
 */
public abstract class RestServiceException extends Exception {
    /**
     * The "any" data of the response.
     */
    public final Map<String, ?> data;

    public RestServiceException(Map<String, ?> data) {
        super(data == null ? null : data.toString());
        this.data = data;
    }


    public abstract ErrorCode getErrorCode();
}

/*
 * Exception for a duplicate network error that keeps the response's extra data and reports
 * DUPLICATE_NETWORK as its code.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class DuplicateNetworkException extends RestServiceException {
    public DuplicateNetworkException(Map<String, ?> data) {
        super(data);
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.DUPLICATE_NETWORK;
    }
}

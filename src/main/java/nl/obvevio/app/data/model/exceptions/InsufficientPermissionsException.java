/*
 * Exception that passes the response's extra data to RestServiceException; getErrorCode always
 * returns INSUFFICIENT_PERMISSIONS.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class InsufficientPermissionsException extends RestServiceException {
    public InsufficientPermissionsException(Map<String, ?> data) {
        super(data);
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.INSUFFICIENT_PERMISSIONS;
    }
}

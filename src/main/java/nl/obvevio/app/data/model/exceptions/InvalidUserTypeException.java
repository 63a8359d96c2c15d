/*
 * Exception for an invalid user type; it reports NOT_PARTICIPANT as its code and keeps the
 * response's extra data.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class InvalidUserTypeException extends RestServiceException {
    public InvalidUserTypeException(Map<String, ?> data) {
        super(data);
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.NOT_PARTICIPANT;
    }
}

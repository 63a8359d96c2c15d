/*
 * Exception BaseModel throws for an INVALID_CREDENTIALS error, passing the response's extra data
 * up to RestServiceException.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class InvalidCredentialsException extends RestServiceException {
    public InvalidCredentialsException(Map<String, ?> data) {
        super(data);
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.INVALID_CREDENTIALS;
    }
}

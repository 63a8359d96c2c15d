/*
 * Error for a single duplicate email; the address is read from the extra data under "email".
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class DuplicateEmailException extends RestServiceException {
    public final String email;

    public DuplicateEmailException(Map<String, ?> data) {
        super(data);
        // When data is non-null, the "email" key must be present, because toString is called on
        // its value.
        email = data == null ? null : data.get("email").toString();
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.DUPLICATE_EMAIL;
    }
}

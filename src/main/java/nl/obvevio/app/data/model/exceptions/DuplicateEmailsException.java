/*
 * Error for several duplicate emails, exposing the list found under "emails" in the extra data.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.List;
import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class DuplicateEmailsException extends RestServiceException {
    public final List<String> emails;

    public DuplicateEmailsException(Map<String, ?> data) {
        super(data);
        // Raw cast: element types are not checked here.
        emails = data == null ? null : (List) data.get("emails");
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.DUPLICATE_EMAILS;
    }
}

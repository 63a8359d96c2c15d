/*
 * Exception reporting NETWORK_DISABLED as its code while keeping the response's extra data.
 */
package nl.obvevio.app.data.model.exceptions;

import java.util.Map;

import nl.obvevio.app.data.model.ErrorCode;

public class NetworkDisabledException extends RestServiceException {
    public NetworkDisabledException(Map<String, ?> data) {
        super(data);
    }


    @Override
    public ErrorCode getErrorCode() {
        return ErrorCode.NETWORK_DISABLED;
    }
}

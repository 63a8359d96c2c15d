/*
 * Base for server responses that carry an optional error code plus free-form extra data. When
 * Jackson sets a non-null error, deserialization stops by throwing the matching exception, built
 * from that data. The property order puts "any" first so the data is present when setError runs.
 */
package nl.obvevio.app.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.HashMap;
import java.util.Map;

import nl.obvevio.app.data.model.exceptions.DuplicateEmailException;
import nl.obvevio.app.data.model.exceptions.DuplicateEmailsException;
import nl.obvevio.app.data.model.exceptions.DuplicateNetworkException;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.data.model.exceptions.RestServiceException;

@JsonPropertyOrder({"any", "error"})
public abstract class BaseModel {
    private ErrorCode error;
    // Starts as an empty map, so the exceptions get a map even when the response has no "any"
    // field.
    private Map<String, ?> any = new HashMap<>();


    @JsonIgnore
    public ErrorCode getError() {
        return error;
    }

    // "any" is ordered before "error" so the extra data is set before the exception is raised
    @JsonSetter("error")
    public void setError(ErrorCode error) throws RestServiceException {
        this.error = error;

        if ( error != null ) throwException();
    }

    @JsonIgnore
    public Map<String, ?> getAny() {
        return any;
    }

    @JsonProperty("any")
    public void setAny(Map<String, ?> any) {
        this.any = any;
    }


    private void throwException() throws RestServiceException {
        // UNKNOWN_NETWORK, INSUFFICIENT_PERMISSIONS, NOT_PARTICIPANT and NETWORK_DISABLED become
        // plain RuntimeExceptions. The other four carry the extra data; for example,
        // DUPLICATE_EMAIL with any {"email": "x"} throws a DuplicateEmailException whose email is
        // "x".
        switch (getError()) {
            case UNKNOWN_NETWORK: throw new RuntimeException("Unknown network");
            case DUPLICATE_EMAIL: throw new DuplicateEmailException(getAny());
            case DUPLICATE_EMAILS: throw new DuplicateEmailsException(getAny());
            case DUPLICATE_NETWORK: throw new DuplicateNetworkException(getAny());
            case INVALID_CREDENTIALS: throw new InvalidCredentialsException(getAny());
            case INSUFFICIENT_PERMISSIONS: throw new RuntimeException("Insufficient permissions");
            case NOT_PARTICIPANT: throw new RuntimeException("Not participant");
            case NETWORK_DISABLED: throw new RuntimeException("Network disabled");
            // A code with no case here throws nothing.
            default:
        }
    }
}

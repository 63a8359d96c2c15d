/*
 * Error codes sent by the server, written to and read from JSON as the constant's exact name.
 */
package nl.obvevio.app.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ErrorCode {
    UNKNOWN_NETWORK,
    DUPLICATE_EMAIL,
    DUPLICATE_EMAILS,
    DUPLICATE_NETWORK,
    INVALID_CREDENTIALS,
    INSUFFICIENT_PERMISSIONS,
    NOT_PARTICIPANT,
    NETWORK_DISABLED;

    @JsonValue
    public String getName() {
        return name();
    }

    @JsonCreator
    public static ErrorCode fromName(String name) {
        // valueOf throws IllegalArgumentException for an unknown name, so an unrecognized code
        // fails the JSON read.
        return ErrorCode.valueOf(name);
    }
}

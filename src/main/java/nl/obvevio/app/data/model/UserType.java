/*
 * The three user roles: youth, counselor and participant.
 */
package nl.obvevio.app.data.model;

public enum UserType {
    YOUTH,
    COUNSELOR,
    PARTICIPANT
}

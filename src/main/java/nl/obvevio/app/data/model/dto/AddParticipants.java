/*
 * Names people by e-mail rather than id, so people without an account can be added. Removal uses
 * ids instead.
 */
package nl.obvevio.app.data.model.dto;

import java.util.List;

/**
 * Body of POST network/{id}/add: e-mails of the participants to add (unknown ones become new users).
 */
public class AddParticipants {
    private List<String> participantEmails;


    public List<String> getParticipantEmails() {
        return participantEmails;
    }

    public void setParticipantEmails(List<String> participantEmails) {
        this.participantEmails = participantEmails;
    }
}

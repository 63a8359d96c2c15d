/*
 * Carries everything needed to start a network in one request: a name, one youth e-mail and the
 * other participants' e-mails.
 */
package nl.obvevio.app.data.model.dto;

import java.util.List;

/**
 * Body of POST network: the network's name, its youth and its first participants, all by e-mail.
 */
public class CreateNetwork {
    private String name;
    private String youthEmail;
    private List<String> participantEmails;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYouthEmail() {
        return youthEmail;
    }

    public void setYouthEmail(String youthEmail) {
        this.youthEmail = youthEmail;
    }

    public List<String> getParticipantEmails() {
        return participantEmails;
    }

    public void setParticipantEmails(List<String> participantEmails) {
        this.participantEmails = participantEmails;
    }
}

/*
 * Names participants by User id rather than e-mail, so only existing members of the network can be
 * removed this way.
 */
package nl.obvevio.app.data.model.dto;

import java.util.List;

/**
 * Body of POST network/{id}/remove: ids of the participants to remove.
 */
public class RemoveParticipants {
    private List<String> participantIds;


    public List<String> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }
}

/*
 * Summarizes a network as one chat update per chat plus its agreement count. It inherits
 * BaseModel's error handling, and unknown JSON fields are ignored.
 */
package nl.obvevio.app.data.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import nl.obvevio.app.data.model.BaseModel;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Network;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GetNetworkUpdate extends BaseModel {
    private List<ChatUpdate> chats = new ArrayList<>();
    private int agreementIndex;




    public GetNetworkUpdate() {
    }

    public GetNetworkUpdate(Network network) {
        // A null network leaves an empty chat list and agreementIndex 0, the same as the no-arg
        // constructor.
        if ( network != null ) {
            for (Chat chat : network.getChats()) {
                chats.add(new ChatUpdate(chat));
            }
            // The agreement count itself; for example, 3 agreements give 3, the position just past
            // the last one.
            agreementIndex = network.getAgreements().size();
        }
    }


    public List<ChatUpdate> getChats() {
        return chats;
    }

    public void setChats(List<ChatUpdate> chats) {
        this.chats = chats;
    }

    public int getAgreementIndex() {
        return agreementIndex;
    }

    public void setAgreementIndex(int agreementIndex) {
        this.agreementIndex = agreementIndex;
    }
}

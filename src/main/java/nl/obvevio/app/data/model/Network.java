/*
 * Holds one network with its members, chats and agreements. Each list starts empty, so a network
 * read without one of them iterates as empty. getYouth scans users for the first member of type
 * YOUTH. @JsonIgnore keeps it from being written as a youth property or expected as one.
 */
package nl.obvevio.app.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable: it travels in the "network" extra. agreementReadIndex is kept locally: the number
 * of agreements the user has seen.
 */
public class Network extends BaseModel implements Serializable {
    private String id;
    private String name;
    private boolean enabled;
    /**
     * getYouth iterates this list, so it must not be set to null.
     */
    private List<User> users = new ArrayList<>();
    private List<Chat> chats = new ArrayList<>();
    private List<Agreement> agreements = new ArrayList<>();
    /**
     * Primitive, so it is 0 when never set: every agreement then counts as unseen.
     */
    private int agreementReadIndex;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<Agreement> agreements) {
        this.agreements = agreements;
    }

    public int getAgreementReadIndex() {
        return agreementReadIndex;
    }

    public void setAgreementReadIndex(int agreementReadIndex) {
        this.agreementReadIndex = agreementReadIndex;
    }

    /**
     * The member of type YOUTH, or null.
     */
    @JsonIgnore
    public User getYouth() {
        // Linear scan in list order: with two YOUTH members the first wins. A user whose type is
        // null never matches, since == compares enum constants by identity.
        for (User user : users) {
            if (user.getType() == UserType.YOUTH) return user;
        }
        // Also the result for an empty users list.
        return null;
    }
}

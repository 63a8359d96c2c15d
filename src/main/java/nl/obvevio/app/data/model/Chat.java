/*
 * Holds one chat of a network and the messages loaded for it so far, along with how far the user
 * has read.
 */
package nl.obvevio.app.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The network chat, or a private chat between the youth and the member userId. readIndex is kept
 * locally: the number of messages the user has seen.
 */
public class Chat extends BaseModel implements Serializable {
    private String id;
    private boolean privateChat;
    private String userId;
    /**
     * Starts empty rather than null, so a chat read without a messages field still has size 0,
     * which ChatUpdate sends as the count held.
     */
    private List<Message> messages = new ArrayList<>();
    private int readIndex;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Pass a non-null list: ChatUpdate calls size() on it.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }
}

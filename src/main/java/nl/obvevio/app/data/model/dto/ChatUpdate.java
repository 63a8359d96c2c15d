/*
 * Snapshots a chat's id and message count at construction; the fields are final in effect, with
 * getters only.
 */
package nl.obvevio.app.data.model.dto;

import nl.obvevio.app.data.model.Chat;

/**
 * Tells the server how many messages of a chat the app already holds, so that only newer ones are
 * sent back.
 */
public class ChatUpdate {
    private String id;
    private int messageIndex;


    public ChatUpdate(Chat chat) {
        id = chat.getId();
        // Taken once, so messages added to the chat later do not change it. Example: a chat
        // holding 12 messages sends messageIndex 12.
        messageIndex = chat.getMessages().size();
    }


    public String getId() {
        return id;
    }

    public int getMessageIndex() {
        return messageIndex;
    }
}

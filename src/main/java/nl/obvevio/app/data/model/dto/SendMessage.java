/*
 * Carries a single text field; sender and post time are absent and come back in Message.
 */
package nl.obvevio.app.data.model.dto;

/**
 * Body of a text message posted to chat/{id}.
 */
public class SendMessage {
    private String text;


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

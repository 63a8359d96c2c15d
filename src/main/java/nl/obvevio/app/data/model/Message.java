/*
 * Holds one posted message as the server sends it, plus two view-only fields, sender and mine.
 * Jackson skips both through @JsonIgnore on their accessors. Unlike the other models, it does not
 * extend BaseModel.
 */
package nl.obvevio.app.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message: text, or an image when imageUrl is set. Sender and mine are set by the screens
 * after loading and are neither stored nor sent.
 */
public class Message implements Serializable {
    private String senderId;
    private String text;
    private String imageUrl;
    private Date postDateTime;
    /**
     * Null after deserialization until a screen resolves senderId into it.
     */
    private User sender;
    /**
     * Primitive, so it reads false until a screen sets it; Jackson never fills it.
     */
    private boolean mine;


    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getPostDateTime() {
        return postDateTime;
    }

    public void setPostDateTime(Date postDateTime) {
        this.postDateTime = postDateTime;
    }

    @JsonIgnore
    public User getSender() {
        return sender;
    }

    @JsonIgnore
    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * Ignored on both accessors, so no "mine" property is written to or expected in JSON.
     */
    @JsonIgnore
    public boolean isMine() {
        return mine;
    }

    @JsonIgnore
    public void setMine(boolean mine) {
        this.mine = mine;
    }
}

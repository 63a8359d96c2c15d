/*
 * Holds one agreement of a network: its title, its text, when it was made, and who made it, kept
 * both as an id and as a resolved User.
 */
package nl.obvevio.app.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable: it travels as AgreementActivity's extra. The creator object is looked up by the
 * screens from creatorId and is neither stored nor sent.
 */
public class Agreement extends BaseModel implements Serializable {
    private String title;
    private String text;
    private Date creationDateTime;
    private String creatorId;
    /**
     * Stays null after deserialization; a screen must set it from creatorId before it can be
     * shown.
     */
    private User creator;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreationDateTime() {
        return creationDateTime;
    }

    public void setCreationDateTime(Date creationDateTime) {
        this.creationDateTime = creationDateTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    @JsonIgnore
    public User getCreator() {
        return creator;
    }

    @JsonIgnore
    public void setCreator(User creator) {
        this.creator = creator;
    }
}

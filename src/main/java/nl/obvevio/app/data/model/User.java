/*
 * Holds a user's profile, role and two account flags as the server sends them. type is what
 * Network.getYouth uses to pick the youth.
 */
package nl.obvevio.app.data.model;

import java.io.Serializable;

/**
 * A member of a network; also the signed-in account user. Stored as "User-<id>".
 */
public class User extends BaseModel implements Serializable {
    private String id;
    private String name;
    private String email;
    private String imageUrl;
    /**
     * Compared by identity in Network.getYouth; when null, this user is never taken as the youth.
     */
    private UserType type;
    /**
     * Primitive, so a missing field reads as false. It is changed through EditUser.away, a Boolean
     * so that it can be left out.
     */
    private boolean away;
    /**
     * Primitive, so it reads false when the server omits it.
     */
    private boolean changePassword;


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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Relative to Config.BASE_URL; null or empty when the user has no avatar.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public boolean isAway() {
        return away;
    }

    public void setAway(boolean away) {
        this.away = away;
    }

    /**
     * True while the user still has to replace a password the server made.
     */
    public boolean getChangePassword() {
        return changePassword;
    }

    public void setChangePassword(boolean changePassword) {
        this.changePassword = changePassword;
    }
}

/*
 * Carries only a network's id and name, far lighter than Network with its users, chats and
 * agreements. It is not Serializable, so it cannot go into an intent extra as one.
 */
package nl.obvevio.app.data.model;

/**
 * One entry of the server's list of the networks the user belongs to.
 */
public class NetworkName extends BaseModel {
    private String id;
    private String name;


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
}

/*
 * Carries a partial profile change in which any field may be absent.
 */
package nl.obvevio.app.data.model.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Body of POST user. Only the fields that are set are sent, and the server changes only those.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EditUser {
    private String name;
    private String email;
    /**
     * Like every field here, a null password is dropped from the JSON entirely rather than sent as
     * null.
     */
    private String password;
    /**
     * Boxed so that null can mean "unchanged": with NON_NULL a null away is left out, while false
     * is sent and clears the flag.
     */
    private Boolean away;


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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getAway() {
        return away;
    }

    public void setAway(Boolean away) {
        this.away = away;
    }
}

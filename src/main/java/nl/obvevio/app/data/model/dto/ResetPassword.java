/*
 * Carries only the account's e-mail, the one thing this request identifies the user by.
 */
package nl.obvevio.app.data.model.dto;

/**
 * Body of POST user/reset-password.
 */
public class ResetPassword {
    private String email;


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

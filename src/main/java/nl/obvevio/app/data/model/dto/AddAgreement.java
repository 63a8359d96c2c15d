/*
 * Carries only the title and text of a new agreement. Id, creation time and creator appear only in
 * Agreement.
 */
package nl.obvevio.app.data.model.dto;

/**
 * Body of POST network/{id}/agreement.
 */
public class AddAgreement {
    private String title;
    private String text;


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
}

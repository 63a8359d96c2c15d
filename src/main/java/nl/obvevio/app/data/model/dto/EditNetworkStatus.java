/*
 * Always sends enabled, as a primitive boolean defaults to false, so leaving it unset pauses the
 * network.
 */
package nl.obvevio.app.data.model.dto;

/**
 * Body of POST network/{id}/status: false pauses the network, true resumes it.
 */
public class EditNetworkStatus {
    private boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

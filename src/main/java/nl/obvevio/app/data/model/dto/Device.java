/*
 * Wraps the push registration id in a JSON object with one identifier field. The same body type is
 * used for adding and for removing a device.
 */
package nl.obvevio.app.data.model.dto;

/**
 * Body of POST device/add and device/remove: the push registration id of this device.
 */
public class Device {
    private String identifier;


    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}

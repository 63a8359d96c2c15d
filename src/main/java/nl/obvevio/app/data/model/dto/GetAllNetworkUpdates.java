/*
 * Holds network updates keyed by string, in a map that starts empty and can be replaced wholesale
 * through its setter.
 */
package nl.obvevio.app.data.model.dto;

import java.util.HashMap;
import java.util.Map;

public class GetAllNetworkUpdates {
    Map<String, GetNetworkUpdate> networkUpdateMap = new HashMap<>();


    public Map<String, GetNetworkUpdate> getNetworkUpdateMap() {
        return networkUpdateMap;
    }

    public void setNetworkUpdateMap(Map<String, GetNetworkUpdate> networkUpdateMap) {
        this.networkUpdateMap = networkUpdateMap;
    }
}

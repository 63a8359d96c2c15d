/*
 * Gives read and clear access to the signed-in account's user and the stored networks.
 */
package nl.obvevio.app.data;

import java.util.List;

import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;

public interface DataProvider {
    User getAccountUser();
    
    List<Network> getNetworks();

    void clearUserData();
}

/*
 * Implements the data provider over the local database. The account manager's current account id
 * selects the user record, all networks are read as one collection, and clearing deletes both.
 */
package nl.obvevio.app.data;

import java.util.List;

import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.database.ObvevioDatabase;

public class DbDataProvider implements DataProvider {
    ObvevioDatabase db;

    ObvevioAccountManager accountManager;


    @Override
    public User getAccountUser() {
        ObvevioAccountManager.Account currentAccount = accountManager.getCurrentAccount();
        // Returns null when no account is signed in, without querying the database.
        return currentAccount == null ? null : db.get(User.class, currentAccount.getId());
    }

    @Override
    public List<Network> getNetworks() {
        return db.getAll(Network.class);
    }


    @Override
    public void clearUserData() {
        db.delete(getNetworks());
        db.delete(getAccountUser());
    }

}

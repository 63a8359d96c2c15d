/*
 * Keeps the latest network for a fragment by subscribing to the app's updater only between
 * onResume and onPause. Each delivered network is stored in a field that subclasses read.
 */
package nl.obvevio.app.ui.fragment;

import javax.validation.constraints.NotNull;

import nl.obvevio.app.Main;
import nl.obvevio.app.data.NetworkUpdater;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;

public abstract class BaseNetworkFragment extends BaseFragment implements NetworkUpdater.UpdateListener {

	/**
	 * Null until the first update is delivered.
	 */
	Network network;

	@Override
	public void onResume() {
		super.onResume();
		Main.get().registerListener(this);
	}

	@Override
	public void onPause() {
		Main.get().unregisterListener(this);
		super.onPause();
	}

	/**
	 * Returns the ID of the current network, or null if there is none.
	 */
	@Override
	public String getNetworkId() {
		return network != null ? network.getId() : null;
	}

	@Override
	public void onUpdate(@NotNull Network network) {
		this.network = network;
	}

	/**
	 * Searches the network's users by id in order and returns null when none matches. It needs a
	 * non-null network, and each user's id must be non-null because it is compared with equals.
	 */
	protected User getUser(String userId)
    {
        User found = null;
        for (User user : network.getUsers()) {
            if (user.getId().equals(userId)) {
                found = user;
                break;
            }
        }

        return found;
    }
}

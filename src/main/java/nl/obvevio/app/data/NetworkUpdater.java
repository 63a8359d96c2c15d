/*
 * Lets listeners subscribe to updates for a network, where each listener names the network id it
 * wants through getNetworkId.
 */
package nl.obvevio.app.data;

import nl.obvevio.app.data.model.Network;

public interface NetworkUpdater {
    void registerListener(UpdateListener listener);
    void unregisterListener(UpdateListener listener);

    public interface UpdateListener {
        String getNetworkId();

        void onUpdate(Network network);
    }
}

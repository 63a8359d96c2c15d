/*
 * Wraps the REST proxies for users, devices, polling, networks and chats. Each call adds the auth
 * header, and many also write results to the local database, pass a network on as the selected one
 * or notify the app's update listeners. Dependencies are assigned from outside, and afterInject
 * must run before any web call because it builds the five proxies from the connection config.
 * Methods that catch a ProcessingException pass it to handleProcessingException, so a nested
 * RestServiceException reaches the caller in its place. updateNetworks reconciles the server's
 * network list with stored networks, keeping locally held agreements, messages and read indexes.
 */
package nl.obvevio.app.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.ProcessingException;

import nl.renmelix.android.accountmanager.OnTaskCompleteListener;
import nl.renmelix.util.WebServiceFactory;
import nl.obvevio.app.Config;
import nl.obvevio.app.Main;
import nl.obvevio.app.auth.ObvevioAccountManager;
import nl.obvevio.app.data.DataProvider;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.NetworkName;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.data.model.dto.AddParticipants;
import nl.obvevio.app.data.model.dto.CreateNetwork;
import nl.obvevio.app.data.model.dto.Device;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.data.model.dto.GetAllNetworkUpdates;
import nl.obvevio.app.data.model.dto.GetNetworkUpdate;
import nl.obvevio.app.data.model.dto.RemoveParticipants;
import nl.obvevio.app.data.model.dto.ResetPassword;
import nl.obvevio.app.data.model.dto.SendMessage;
import nl.obvevio.app.data.model.exceptions.RestServiceException;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.service.web.ChatWebService;
import nl.obvevio.app.service.web.DeviceWebService;
import nl.obvevio.app.service.web.NetworkWebService;
import nl.obvevio.app.service.web.PollingWebService;
import nl.obvevio.app.service.web.UserWebService;

import org.jboss.resteasy.util.BasicAuthHelper;

/**
 * <p>Service that provides functionality for communicating with the remote server and wrapping the {@link WebServiceFactory}. {@link RestServiceException}'s
 * that are received from a {@link ProcessingException} are thrown.</p>
 */
public class ObvevioService {
    /**
     * Collaborators assigned by the injecting subclass before afterInject runs; this class never
     * sets them itself.
     */
    ObvevioAccountManager accountManager;
    ObvevioDatabase db;
    DataProvider dataProvider;
    Config config;

    /**
     * Remote service proxies; each stays null until afterInject has built it, so every web method
     * depends on that call having happened.
     */
    private UserWebService userWebService;
    private DeviceWebService deviceWebService;
    private PollingWebService pollingWebService;
    private NetworkWebService networkWebService;
    private ChatWebService chatWebService;

    /**
     * Builds every proxy with the same protocol, host, port and base path, so config must already
     * be assigned when this runs.
     */
    void afterInject() {
        userWebService = WebServiceFactory.create(
                UserWebService.class,
                config.CONNECTION_PROTOCOL,
                config.CONNECTION_HOST,
                config.CONNECTION_PORT,
                config.CONNECTION_BASE_PATH
        );
        deviceWebService = WebServiceFactory.create(
                DeviceWebService.class,
                config.CONNECTION_PROTOCOL,
                config.CONNECTION_HOST,
                config.CONNECTION_PORT,
                config.CONNECTION_BASE_PATH
        );
        pollingWebService = WebServiceFactory.create(
                PollingWebService.class,
                config.CONNECTION_PROTOCOL,
                config.CONNECTION_HOST,
                config.CONNECTION_PORT,
                config.CONNECTION_BASE_PATH
        );
        networkWebService = WebServiceFactory.create(
                NetworkWebService.class,
                config.CONNECTION_PROTOCOL,
                config.CONNECTION_HOST,
                config.CONNECTION_PORT,
                config.CONNECTION_BASE_PATH
        );
        chatWebService = WebServiceFactory.create(
                ChatWebService.class,
                config.CONNECTION_PROTOCOL,
                config.CONNECTION_HOST,
                config.CONNECTION_PORT,
                config.CONNECTION_BASE_PATH
        );
    }

    /**
     * Checks the ProcessingException's cause and throws it it's cause is an instance of RestServiceException or tunnels through the causes to find a RestServiceException.
     * If no RestServiceException found the first ProcessingException will be thrown.
     *
     * @param e <b>The</b> ProcessingException.
     * @throws RestServiceException This exception will be thrown if one is found inside the ProcessingException cause tunnel.
     * @throws ProcessingException  The given ProcessingException if no RestServiceException is found among its causes.
     */
    private void handleProcessingException(ProcessingException e) throws RestServiceException {
        // The walk starts at e but tests only its causes, and the first RestServiceException
        // found, nearest to e, is the one thrown.
        Throwable current = e;
        while (current.getCause() != null) {
            current = current.getCause();
            if (current instanceof RestServiceException) {
                throw (RestServiceException) current;
            }
        }

        // This method always throws, so the return null after each caller's catch block is never
        // reached at runtime.
        throw e;
    }

    /**
     * Requests the authentication token of the currently logged in account.
     *
     * @return The authentication token string.
     */
    private String getAuthToken() {
        // A null token becomes an unchecked NotAuthorizedException; no method in this class
        // catches it, so it reaches whoever called the public method.
        String authToken = accountManager.getCurrentAccountAuthToken();
        if (authToken == null) {
            throw new NotAuthorizedException("Auth token null");
        }
        return authToken;
    }

    /**
     * Fetches the logged-in user with the stored token and saves the result to the database.
     */
    public User getUser() throws RestServiceException {
        return getUser(getAuthToken(), true);
    }

    /**
     * Builds a Basic auth header from email and password and returns the user without saving it.
     */
    public User getUser(String email, String password) throws RestServiceException {
        String authToken = BasicAuthHelper.createHeader(email, password);
        return getUser(authToken, false);
    }

    /**
     * Shared path for both getUser variants; save decides whether the fetched user is written to
     * the database.
     */
    private User getUser(String authToken, boolean save) throws RestServiceException {
        try {
            User user = userWebService.getUser(
                    authToken
            );
            if (save) {
                db.save(user);
            }
            return user;
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Needs no auth token, only the email; there is no catch here, so a ProcessingException
     * reaches the caller unwrapped.
     */
    public void resetPassword(String email) throws RestServiceException {
        ResetPassword resetPassword = new ResetPassword();
        resetPassword.setEmail(email);
        userWebService.resetPassword(
                resetPassword
        );
    }

    /**
     * Uses the stored token; the two-argument overload lets a caller supply its own header
     * instead.
     */
    public User setAvailability(boolean setAvailable) throws RestServiceException {
        return setAvailability(
                setAvailable,
                getAuthToken()
        );
    }

    public User setAvailability(boolean setAvailable, String authToken) throws RestServiceException {
        //Set inverse because is away
        EditUser editUser = new EditUser();
        editUser.setAway(!setAvailable);
        try {
            User user = userWebService.editUser(
                    authToken,
                    editUser
            );

            // After the server accepts the change, each stored network's copy of this user,
            // matched by id, is replaced by the returned user so member lists show the new state;
            // networks and user are then saved and listeners notified.
            List<Network> networks = dataProvider.getNetworks();
            for (Network network : networks) {
                for (int i = 0; i < network.getUsers().size(); i++) {
                    if (network.getUsers().get(i).getId().equals(user.getId())) {
                        network.getUsers().set(i, user);
                    }
                }
            }
            db.save(networks);
            db.save(user);
            Main.get().notifyUpdateListeners();
            return user;
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * The image is uploaded first with the stored token; if that upload throws, the profile edit
     * is never attempted.
     */
    public User editUser(Activity activity, String currentPassword, EditUser editUser, byte[] imageJpegData, final OnTaskCompleteListener listener) throws RestServiceException {
        if (imageJpegData != null) {
            editUserImage(imageJpegData);
        }

        return editUser(activity, currentPassword, editUser, listener);
    }

    public User editUser(final Activity activity, String currentPassword, EditUser editUser, final OnTaskCompleteListener listener) throws RestServiceException {
        ObvevioAccountManager.Account account = accountManager.getCurrentAccount();
        boolean passwordChange = editUser.getPassword() != null;
        boolean emailChange = editUser.getEmail() != null;

        // Any edit needs a current account, and a password change also needs currentPassword;
        // either gap throws NotAuthorizedException before any request is made.
        if (account == null || (passwordChange && currentPassword == null)) {
            throw new NotAuthorizedException("Current account null");
        }

        String authToken;

        // A password change is authorised with a Basic header built from the account name and the
        // current password; every other edit uses the stored token.
        if (passwordChange) {
            authToken = BasicAuthHelper.createHeader(account.getName(), currentPassword);
        } else {
            authToken = getAuthToken();
        }

        try {
            User user = userWebService.editUser(
                    authToken,
                    editUser
            );
            db.save(user);
            // The account's stored password is replaced with the new one before the current
            // account is invalidated.
            if (passwordChange) {
                accountManager.setCurrentAccountPassword(editUser.getPassword());
                accountManager.invalidateCurrentAccount(false);
            }
            if (emailChange) {
                // The account rename completes through a callback, so this method may return
                // before listener hears the result; the account is invalidated only when the
                // rename succeeded. Without an email change listener is told true at once, so
                // listener must be non-null either way.
                accountManager.setCurrentAccountName(activity, editUser.getEmail(), new OnTaskCompleteListener() {
                    @Override
                    public void onTaskComplete(boolean result) {
                        if (result) {
                            accountManager.invalidateCurrentAccount(false);
                        }
                        listener.onTaskComplete(result);
                    }
                });
            } else {
                listener.onTaskComplete(true);
            }

            return user;
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Sends the raw bytes labelled image/jpeg; no conversion happens here, so the caller must pass
     * JPEG data.
     */
    public User editUserImage(byte[] imageJpegData) throws RestServiceException {
        try {
            User user = userWebService.editUserImage(
                    getAuthToken(),
                    "image/jpeg",
                    imageJpegData
            );
            db.save(user);
            return user;
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Registers the device with the server; nothing is written locally.
     */
    public void addDevice(Device device) throws RestServiceException {
        try {
            deviceWebService.addDevice(getAuthToken(), device);
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    /**
     * Unregisters the device with the server; nothing is written locally.
     */
    public void removeDevice(Device device) throws RestServiceException {
        try {
            deviceWebService.removeDevice(getAuthToken(), device);
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    /**
     * Returns the server's current network names without touching the database; the result is the
     * kind of list updateNetworks takes.
     */
    public List<NetworkName> getNetworkNames() throws RestServiceException {
        try {
            return pollingWebService.getNetworkNames(getAuthToken());
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * The created network is returned without being saved or passed to listeners.
     */
    public Network createNetwork(CreateNetwork networkDTO) throws RestServiceException {
        try {
            return networkWebService.createNetwork(
                    getAuthToken(),
                    networkDTO
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    public void deleteNetwork(Network network) throws RestServiceException {
        try {
            networkWebService.deleteNetwork(
                    getAuthToken(),
                    network.getId()
            );
            // The local row is removed only once the server has deleted the network.
            db.delete(network);
            // After the delete, the first remaining stored network becomes the selected one, or
            // null when none are left.
            List<Network> networks = dataProvider.getNetworks();
            Main.get().updateSelectedNetwork(networks.isEmpty() ? null : networks.get(0));
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    public void setNetworkStatus(Network network, EditNetworkStatus editNetworkStatus) throws RestServiceException {
        try {
            networkWebService.setNetworkStatus(
                    getAuthToken(),
                    network.getId(),
                    editNetworkStatus
            );
            // Only the in-memory object gets the new enabled flag; it is not saved here before
            // being passed on as the selected network.
            network.setEnabled(editNetworkStatus.isEnabled());
            Main.get().updateSelectedNetwork(network);
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    public void addParticipants(String networkId, AddParticipants addParticipants) throws RestServiceException {
        try {
            // The server returns the whole updated network, which becomes the selected network
            // without being saved here; removeParticipants works the same way.
            Network network = networkWebService.addParticipants(
                    getAuthToken(),
                    networkId,
                    addParticipants
            );
            Main.get().updateSelectedNetwork(network);
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    public void removeParticipants(String networkId, RemoveParticipants removeParticipants) throws RestServiceException {
        try {
            Network network = networkWebService.removeParticipants(
                    getAuthToken(),
                    networkId,
                    removeParticipants
            );
            Main.get().updateSelectedNetwork(network);
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
    }

    /**
     * Returns the new agreement without adding it to any stored network.
     */
    public Agreement addAgreement(String networkId, AddAgreement addAgreement) throws RestServiceException {
        try {
            return networkWebService.addAgreement(
                    getAuthToken(),
                    networkId,
                    addAgreement
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Nothing is merged or saved here; updateNetworks shows how such a result is combined with
     * stored data.
     */
    public Network getNetworkUpdate(String networkId, GetNetworkUpdate getNetworkUpdate) throws RestServiceException {
        try {
            return pollingWebService.getNetworkUpdate(
                    getAuthToken(),
                    networkId,
                    getNetworkUpdate
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    public List<Network> getAllNetworkUpdates(GetAllNetworkUpdates getAllNetworkUpdates) throws RestServiceException {
        try {
            return pollingWebService.getAllNetworkUpdates(
                    getAuthToken(),
                    getAllNetworkUpdates
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Syncs stored networks to networkNameList. Example: stored {A, B} and list {B, C} delete A,
     * request B from its stored copy and C from scratch, then save the merged B and C.
     */
    public List<Network> updateNetworks(@NotNull List<NetworkName> networkNameList, boolean updateListeners) throws RestServiceException {
        List<Network> networks = new ArrayList<>();
        List<Network> removeNetworks = new ArrayList<>();

        Map<String, Network> networkMap = new HashMap<>();
        Map<String, NetworkName> networkNameMap = new HashMap<>();
        for (NetworkName networkName : networkNameList) {
            networkNameMap.put(networkName.getId(), networkName);
        }

        for (Network network : dataProvider.getNetworks()) {
            networkMap.put(network.getId(), network);
        }

        // Stored networks whose id is missing from the server list are queued for deletion.
        for (Network network : networkMap.values()) {
            if (!networkNameMap.containsKey(network.getId())) {
                removeNetworks.add(network);
            }
        }

        GetAllNetworkUpdates getAllNetworkUpdates = new GetAllNetworkUpdates();

        // The batch is keyed by network id: a network not yet stored gets an empty
        // GetNetworkUpdate, and a stored one gets a request built from its local copy.
        for (NetworkName networkName : networkNameList) {
            if (!networkMap.containsKey(networkName.getId())) {
                getAllNetworkUpdates.getNetworkUpdateMap().put(networkName.getId(), new GetNetworkUpdate());
            } else {
                Network network = networkMap.get(networkName.getId());
                getAllNetworkUpdates.getNetworkUpdateMap().put(networkName.getId(), new GetNetworkUpdate(network));
            }
        }

        // With an empty list no request is sent, networks stays empty, and the earlier pass has
        // queued every stored network for deletion.
        if (!networkNameList.isEmpty()) {
            Map<String, Network> networkUpdateMap = new HashMap<>();
            // If the batch request throws, the exception leaves before any delete or save, so
            // stored data is unchanged.
            for (Network network : getAllNetworkUpdates(getAllNetworkUpdates)) {
                networkUpdateMap.put(network.getId(), network);
            }

            // For each listed id: when both copies exist, stored agreements and each matching
            // chat's messages are inserted ahead of the update's and the local read indexes are
            // kept. Stored chats absent from the update are not carried over. A new network is
            // taken as returned, and a stored network missing from the response is deleted.
            for (NetworkName networkName : networkNameList) {
                Network fillNetwork = null;
                Network networkUpdate = networkUpdateMap.get(networkName.getId());
                Network ownNetwork = networkMap.get(networkName.getId());
                if (networkUpdate != null && ownNetwork != null) {
                    networkUpdate.getAgreements().addAll(0, ownNetwork.getAgreements());
                    networkUpdate.setAgreementReadIndex(ownNetwork.getAgreementReadIndex());

                    for (Chat ownChat : ownNetwork.getChats()) {
                        for (Chat updateChat : networkUpdate.getChats()) {
                            if (updateChat.getId().equals(ownChat.getId())) {
                                updateChat.getMessages().addAll(0, ownChat.getMessages());
                                updateChat.setReadIndex(ownChat.getReadIndex());
                            }
                        }
                    }
                    fillNetwork = networkUpdate;
                } else if (networkUpdate != null) {
                    fillNetwork = networkUpdate;
                } else if (ownNetwork != null) {
                    removeNetworks.add(ownNetwork);
                }
                if (fillNetwork != null) {
                    networks.add(fillNetwork);
                }
            }


            //Keep the locally known change password flag of the account user on the updated user
            User accountUser = dataProvider.getAccountUser();
            // Only the first merged network's users are searched; userMatch ensures just the first
            // user with the account id gets the flag and is saved.
            if (!networks.isEmpty()) {
                boolean userMatch = false;
                for (User networkUser : networks.get(0).getUsers()) {
                    if (!userMatch && accountUser.getId().equals(networkUser.getId())) {
                        networkUser.setChangePassword(accountUser.getChangePassword());
                        db.save(networkUser);
                        userMatch = true;
                    }
                }
            }
        }

        // Deletes run first, then the merged networks are saved.
        db.delete(removeNetworks);
        db.save(networks);

        // Listeners are notified only after both database writes, and only when updateListeners is
        // true.
        if (updateListeners) {
            Main.get().notifyUpdateListeners();
        }

        return networks;
    }

    /**
     * Posts a text message and returns the chat the server sends back without storing it.
     */
    public Chat sendMessage(String networkId, SendMessage sendMessage) throws RestServiceException {
        try {
            return chatWebService.sendMessage(
                    getAuthToken(),
                    networkId,
                    sendMessage
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }

    /**
     * Image variant: the bytes go up labelled image/jpeg, and the returned chat is not stored
     * either.
     */
    public Chat sendMessage(String networkId, byte[] jpegImageData) throws RestServiceException {
        try {
            return chatWebService.sendMessage(
                    getAuthToken(),
                    networkId,
                    "image/jpeg",
                    jpegImageData
            );
        } catch (ProcessingException e) {
            handleProcessingException(e);
        }
        return null;
    }
}

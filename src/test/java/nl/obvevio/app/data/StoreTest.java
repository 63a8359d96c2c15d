/*
 * Checks the model store behind ObvevioDatabase, built on Couchbase Lite. It covers a network with
 * users, chats, messages and agreements saved and read back, class-wide queries, counts and
 * deletes, failing views, a batch with one failed save, and a model without an id. Most tests use
 * the database singleton from the application, and Host.reset runs after each. The failure tests
 * instead subclass BaseCouchDatabase under their own name, overriding either view binding or the
 * single-document save to force the error.
 */
package nl.obvevio.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.couchbase.lite.Database;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.obvevio.app.Host;
import nl.obvevio.app.Main_;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.Message;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.UserType;
import nl.obvevio.app.database.ObvevioDatabase;
import nl.obvevio.app.database.ObvevioDatabase_;
import nl.renmelix.util.BaseCouchDatabase;
import nl.renmelix.util.JacksonConfig;

@RunWith(ObvevioTestRunner.class)
public class StoreTest {
    private ObvevioDatabase db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms the runner supplies the generated Main_ application before the database
        // singleton is taken from it.
        assertTrue(app instanceof Main_);
        db = ObvevioDatabase_.getInstance_(app);
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    private static User user(String id, UserType type) {
        User user = new User();
        user.setId(id);
        user.setName("Name " + id);
        user.setEmail(id + "@example.nl");
        user.setType(type);
        return user;
    }

    private static Network network(String id, User... users) {
        Network network = new Network();
        network.setId(id);
        network.setName("Network " + id);
        network.setUsers(new ArrayList<>(Arrays.asList(users)));
        return network;
    }

    /**
     * Calls getId reflectively so one helper lists the ids of any model class in the order the
     * store returned them.
     */
    private static List<String> ids(List<?> models) throws Exception {
        List<String> result = new ArrayList<>();
        for (Object model : models) {
            result.add((String) model.getClass().getMethod("getId").invoke(model));
        }
        return result;
    }

    @Test
    public void networkIsSavedAndReadBackWhole() throws Exception {
        User youth = user("y1", UserType.YOUTH);
        youth.setImageUrl("img/y1.jpg");
        User counselor = user("c1", UserType.COUNSELOR);
        counselor.setAway(true);
        counselor.setChangePassword(true);
        Network network = network("n1", counselor, youth);
        network.setEnabled(true);
        network.setAgreementReadIndex(1);

        Message text = new Message();
        text.setSenderId("y1");
        text.setText("Hallo");
        text.setPostDateTime(new Date(1500000000123L));
        text.setSender(youth);
        text.setMine(true);
        Message image = new Message();
        image.setSenderId("c1");
        image.setImageUrl("img/m2.jpg");
        image.setPostDateTime(new Date(1500000060000L));
        Chat group = new Chat();
        group.setId("chat1");
        group.setMessages(new ArrayList<>(Arrays.asList(text, image)));
        group.setReadIndex(2);
        Chat direct = new Chat();
        direct.setId("chat2");
        direct.setPrivateChat(true);
        direct.setUserId("c1");
        network.setChats(new ArrayList<>(Arrays.asList(group, direct)));
        Agreement agreement = new Agreement();
        agreement.setTitle("Bedtijd");
        agreement.setText("Om tien uur naar bed");
        agreement.setCreatorId("c1");
        agreement.setCreationDateTime(new Date(1500000120000L));
        agreement.setCreator(counselor);
        network.setAgreements(new ArrayList<>(Collections.singletonList(agreement)));

        assertEquals("n1", db.save(network));
        Network read = db.get(Network.class, "n1");

        ObjectMapper mapper = JacksonConfig.createObjectMapper();
        // Comparing Jackson trees checks every serialized property at once; since the read copy
        // has sender, mine and creator empty while the saved one set them, those fields are
        // evidently left out of what is stored.
        assertEquals(mapper.valueToTree(network), mapper.valueToTree(read));
        // getYouth finds the YOUTH member even though it is listed second.
        assertEquals("y1", read.getYouth().getId());
        Message readText = read.getChats().get(0).getMessages().get(0);
        assertNull(readText.getSender());
        assertFalse(readText.isMine());
        assertNull(read.getAgreements().get(0).getCreator());

        // Saving the read copy again updates document n1 instead of adding one: the rename and the
        // removed message persist and the count stays 1.
        read.setName("Renamed");
        read.getChats().get(0).getMessages().remove(1);
        assertEquals("n1", db.save(read));
        Network again = db.get(Network.class, "n1");
        assertEquals("Renamed", again.getName());
        assertEquals(1, again.getChats().get(0).getMessages().size());
        assertEquals(1, db.getCount(Network.class));
    }

    @Test
    public void classQueriesCountsAndDeletes() throws Exception {
        // Users are saved out of id order and "a" is also a network id, to show getAll sorts by id
        // and keeps classes apart.
        User a = user("a", UserType.YOUTH), b = user("b-2", UserType.PARTICIPANT), c = user("c", UserType.COUNSELOR);
        db.save(Arrays.asList(b, a, c));
        db.save(network("a", a));
        db.save(network("n2", c));

        assertEquals(Arrays.asList("a", "b-2", "c"), ids(db.getAll(User.class)));
        assertEquals(Arrays.asList("a", "n2"), ids(db.getAll(Network.class)));
        assertEquals(Collections.emptyList(), db.getAll(Chat.class));
        // getMany keeps the requested order and drops unknown ids and ids of other classes: of c,
        // missing, n2 and a, only c and a come back.
        assertEquals(Arrays.asList("c", "a"), ids(db.getMany(User.class, Arrays.asList("c", "missing", "n2", "a"))));
        assertEquals(Collections.emptyList(), db.getMany(Network.class, Collections.<String>emptyList()));
        assertEquals(3, db.getCount(User.class));
        assertEquals(2, db.getCount(Network.class));
        assertEquals(0, db.getCount(Chat.class));

        // Deleting by model removes only that user; deleting the list of networks leaves the users
        // untouched.
        db.delete(b);
        assertNull(db.get(User.class, "b-2"));
        assertEquals(Arrays.asList("a", "c"), ids(db.getAll(User.class)));
        assertEquals(2, db.getCount(User.class));
        db.delete(db.getAll(Network.class));
        assertEquals(Collections.emptyList(), db.getAll(Network.class));
        assertEquals(0, db.getCount(Network.class));
        assertEquals(2, db.getCount(User.class));

        // A deleted id can be saved again as a new document.
        db.save(b);
        assertEquals("Name b-2", db.get(User.class, "b-2").getName());
        assertEquals(3, db.getCount(User.class));
    }

    @Test
    public void queriesOnAClosedStoreFailWithItsError() {
        // A closed Couchbase Lite database fails its queries with an illegal-state error.
        BaseCouchDatabase store = new BaseCouchDatabase() {
            {
                init(RuntimeEnvironment.getApplication(), "closed");
            }

            @Override
            protected void onBindViews(Database database) {
                // The map function throws for every document, so any query through this view
                // raises its exception.
                bindView(database.getView("modelClassView"), "closed", (document, emitter) -> {
                    throw new IllegalStateException("Db is closed");
                }, null);
            }
        };
        // The save is expected to succeed, so the map function runs only when a query reads the
        // view.
        store.save(user("a", UserType.YOUTH));
        // Both getAll and any pass the exception on instead of returning an empty result or false.
        assertThrows(IllegalStateException.class, () -> store.getAll(User.class));
        assertThrows(IllegalStateException.class, () -> store.any(User.class));
    }

    @Test
    public void aBatchWithAFailedSaveIsRolledBackAndReturnsNoIds() throws Exception {
        // A store whose write of user b fails, as a rejected database write does.
        BaseCouchDatabase store = new BaseCouchDatabase() {
            {
                init(RuntimeEnvironment.getApplication(), "failing");
            }

            @Override
            public String save(Class<?> modelClass, Map<String, Object> properties) {
                // Returning null for the document with id b marks its write as failed.
                return "b".equals(properties.get("id")) ? null : super.save(modelClass, properties);
            }
        };
        // With b failing, the batch returns no ids and user a, written before b, is not found
        // afterwards either.
        assertEquals(Collections.emptyList(), store.save(Arrays.asList(user("a", UserType.YOUTH), user("b", UserType.PARTICIPANT))));
        assertNull(store.get(User.class, "a"));
    }

    @Test
    public void aModelWithoutIdIsSavedUnderANewIdAndOnlyLoggedOnDelete() throws Exception {
        User user = user("x", UserType.YOUTH);
        user.setId(null);
        // save assigns and returns a new id when the model has none.
        String id = db.save(user);
        assertNotNull(id);
        assertEquals("x@example.nl", db.get(User.class, id).getEmail());
        // The object still has a null id, so delete removes nothing and the count stays 1.
        db.delete(user);
        assertEquals(1, db.getCount(User.class));
    }
}

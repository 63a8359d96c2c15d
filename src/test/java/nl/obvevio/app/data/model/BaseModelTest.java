/*
 * Checks that the server's error responses reach the caller as the matching RestServiceException
 * subclasses carrying their details, and that a valid edit returns the updated user with no error
 * set. Two users are seeded, so one can try to take the other's email.
 */
package nl.obvevio.app.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jboss.resteasy.util.BasicAuthHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.ws.rs.ProcessingException;

import nl.obvevio.app.Host;
import nl.obvevio.app.ObvevioTestRunner;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.data.model.exceptions.DuplicateEmailException;
import nl.obvevio.app.data.model.exceptions.DuplicateEmailsException;
import nl.obvevio.app.data.model.exceptions.InvalidCredentialsException;
import nl.obvevio.app.data.model.exceptions.RestServiceException;
import nl.obvevio.app.service.web.UserWebService;

@RunWith(ObvevioTestRunner.class)
public class BaseModelTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    /** The RestServiceException among the causes of what the web client throws, as ObvevioService finds it. */
    private static RestServiceException raised(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (ProcessingException e) {
            // Walks the whole cause chain, since the exception may be wrapped more than once; if
            // none is a RestServiceException, the original ProcessingException is rethrown.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                if (cause instanceof RestServiceException) return (RestServiceException) cause;
            }
            throw e;
        }
        // Reached only when the call returned without throwing.
        fail("no error raised");
        return null;
    }

    @Test
    public void serverErrorBodiesRaiseTheirExceptions() throws Exception {
        Host.startServer("anna@example.nl:secret12:COUNSELOR:Anna", "bo@example.nl:secret12:PARTICIPANT:Bo");
        UserWebService users = Host.webService(UserWebService.class);
        String anna = BasicAuthHelper.createHeader("anna@example.nl", "secret12");
        EditUser edit = new EditUser();
        edit.setEmail("bo@example.nl");

        // Changing the email to the other seeded user's address is refused, with that address in
        // the exception.
        RestServiceException duplicate = raised(() -> users.editUser(anna, edit));
        assertEquals(ErrorCode.DUPLICATE_EMAIL, duplicate.getErrorCode());
        assertEquals("bo@example.nl", ((DuplicateEmailException) duplicate).email);

        // The member list names one new address twice and an existing user's address once; only
        // the repeated new address is reported.
        RestServiceException duplicates = raised(() -> Host.createNetwork("anna@example.nl", "secret12", "Net", "yara@example.nl",
                "bo@example.nl", "yara@example.nl"));
        assertEquals(Collections.singletonList("yara@example.nl"), ((DuplicateEmailsException) duplicates).emails);

        RestServiceException credentials = raised(() -> users.getUser(BasicAuthHelper.createHeader("anna@example.nl", "wrong")));
        assertTrue(credentials instanceof InvalidCredentialsException);

        // The same EditUser is reused with an unused address and a new name, which the returned
        // user carries alongside a null error.
        edit.setEmail("anna@example.org");
        edit.setName("Anna B");
        User user = users.editUser(anna, edit);
        assertEquals(Arrays.asList("anna@example.org", "Anna B", null), Arrays.asList(user.getEmail(), user.getName(), user.getError()));
    }
}

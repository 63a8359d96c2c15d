/*
 * Declares the JAX-RS contract for posting to a chat chosen by its id. Both methods use the same
 * POST path and are told apart by the request content type, JSON or JPEG. Each takes the
 * authorization header as a string.
 */
package nl.obvevio.app.service.web;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import nl.obvevio.app.data.model.Chat;
import nl.obvevio.app.data.model.dto.SendMessage;

import org.jboss.resteasy.plugins.validation.hibernate.ValidateRequest;

@Consumes(MediaType.APPLICATION_JSON + "; charset=utf-8")
@Path("chat")
@Produces(MediaType.APPLICATION_JSON + "; charset=utf-8")
@ValidateRequest
public interface ChatWebService {

	@POST
	@Path("/{id}")
	public Chat sendMessage(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, SendMessage message);

	@POST
	@Path("/{id}")
	@Consumes("image/jpeg")
	public Chat sendMessage(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType, byte[] image);

}

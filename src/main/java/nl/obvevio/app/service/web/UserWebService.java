/*
 * Declares the user account calls: reading and editing the current user, replacing or deleting the
 * profile image, and requesting a password reset. Each call except the reset identifies the user
 * only by the authorization header.
 */
package nl.obvevio.app.service.web;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import nl.obvevio.app.data.model.User;
import nl.obvevio.app.data.model.dto.EditUser;
import nl.obvevio.app.data.model.dto.ResetPassword;

import org.jboss.resteasy.plugins.validation.hibernate.ValidateRequest;

@Consumes(MediaType.APPLICATION_JSON + "; charset=utf-8")
@Path("user")
@Produces(MediaType.APPLICATION_JSON + "; charset=utf-8")
@ValidateRequest
public interface UserWebService {

	@POST
	@Path("/image/delete")
	public User deleteUserImage(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken);

	@POST
	@Path("/")
	public User editUser(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, EditUser user);

	@POST
	@Path("/image")
	@Consumes("image/jpeg")
	public User editUserImage(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @HeaderParam(HttpHeaders.CONTENT_TYPE) String contentType, byte[] image);

	@GET
	@Path("/")
	public User getUser(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken);

	/**
	 * This is the only call without an authorization header, so it can be made with no token at
	 * all.
	 */
	@POST
	@Path("/reset-password")
	public void resetPassword(ResetPassword request);

}

/*
 * Declares the JAX-RS calls that change networks: creating and deleting one, setting its status,
 * adding or removing participants and adding an agreement. Every call is a POST carrying the
 * authorization header. All calls but creation address the network through the id path segment.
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

import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.dto.AddAgreement;
import nl.obvevio.app.data.model.dto.AddParticipants;
import nl.obvevio.app.data.model.dto.CreateNetwork;
import nl.obvevio.app.data.model.dto.EditNetworkStatus;
import nl.obvevio.app.data.model.dto.RemoveParticipants;

import org.jboss.resteasy.plugins.validation.hibernate.ValidateRequest;

@Consumes(MediaType.APPLICATION_JSON + "; charset=utf-8")
@Path("network")
@Produces(MediaType.APPLICATION_JSON + "; charset=utf-8")
@ValidateRequest
public interface NetworkWebService {

	@POST
	@Path("/{id}/agreement")
	public Agreement addAgreement(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, AddAgreement agreement);

	@POST
	@Path("/{id}/add")
	public Network addParticipants(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, AddParticipants request);

	/**
	 * POST on the bare network path creates a network. PollingWebService declares a GET on the
	 * same path, so the HTTP method alone separates the two.
	 */
	@POST
	@Path("/")
	public Network createNetwork(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, CreateNetwork network);

	/**
	 * Deletion is a POST to a sub-path rather than an HTTP DELETE, and it returns no body.
	 */
	@POST
	@Path("/{id}/delete")
	public void deleteNetwork(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id);

	@POST
	@Path("/{id}/remove")
	public Network removeParticipants(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, RemoveParticipants request);

	@POST
	@Path("/{id}/status")
	public void setNetworkStatus(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, EditNetworkStatus status);

}

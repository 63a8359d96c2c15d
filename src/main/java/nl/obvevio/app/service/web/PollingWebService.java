/*
 * Declares the read calls under the same network root as NetworkWebService: listing network names,
 * and fetching updates for one network or for all of them. The update fetches are POSTs with a
 * JSON request body, while the name list is a plain GET.
 */
package nl.obvevio.app.service.web;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.data.model.NetworkName;
import nl.obvevio.app.data.model.dto.GetAllNetworkUpdates;
import nl.obvevio.app.data.model.dto.GetNetworkUpdate;

import org.jboss.resteasy.plugins.validation.hibernate.ValidateRequest;

@Consumes(MediaType.APPLICATION_JSON + "; charset=utf-8")
@Path("network")
@Produces(MediaType.APPLICATION_JSON + "; charset=utf-8")
@ValidateRequest
public interface PollingWebService {

	/**
	 * JAX-RS ranks a literal segment above the {id} template, so POST network/updates reaches this
	 * method and not getNetworkUpdate.
	 */
	@POST
	@Path("/updates")
	public List<Network> getAllNetworkUpdates(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, GetAllNetworkUpdates request);

	@GET
	@Path("/")
	public List<NetworkName> getNetworkNames(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken);

	/**
	 * This path matches a single segment after network only, so it does not clash with
	 * NetworkWebService's /{id}/add style paths.
	 */
	@POST
	@Path("/{id}")
	public Network getNetworkUpdate(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, @PathParam("id") String id, GetNetworkUpdate request);

}

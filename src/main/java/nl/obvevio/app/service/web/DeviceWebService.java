/*
 * Declares POST endpoints under device for adding and removing a device. Each takes the
 * authorization header and a JSON Device body, returns no body, and is validated through
 * RESTEasy's ValidateRequest.
 */
package nl.obvevio.app.service.web;

import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import nl.obvevio.app.data.model.dto.Device;

import org.jboss.resteasy.plugins.validation.hibernate.ValidateRequest;

@Consumes(MediaType.APPLICATION_JSON + "; charset=utf-8")
@Path("device")
@Produces(MediaType.APPLICATION_JSON + "; charset=utf-8")
@ValidateRequest
public interface DeviceWebService {

	@POST
	@Path("/add")
	public void addDevice(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, Device device);

	@POST
	@Path("/remove")
	public void removeDevice(@HeaderParam(HttpHeaders.AUTHORIZATION) String authToken, Device device);

}

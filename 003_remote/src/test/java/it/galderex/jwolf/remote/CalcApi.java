package it.galderex.jwolf.remote;

import javax.jws.WebService;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Contract of the test service, for REST and SOAP alike; also the client interface of the connectors.
 */
@WebService(targetNamespace = CalcApi.NS)
public interface CalcApi {

	String NS = "urn:jwolf:test";

	@GET
	@Path("sum/{a}/{b}")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	Result sum(@PathParam("a") int a, @PathParam("b") int b);

	/**
	 * @return the number JWolf gave the serving instance when it set it up, 0 if JWolf did not
	 */
	@GET
	@Path("instance")
	@Produces(MediaType.TEXT_PLAIN)
	int instance();

	/**
	 * A sum and the number of the instance that computed it.
	 */
	@XmlRootElement
	class Result {
		public int value;
		public int instance;
	}
}

package it.galderex.jwolf.example;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * What the book service offers over REST (under /rest/books) and SOAP (/soap/books).
 */
@WebService(targetNamespace = BookApi.NS)
public interface BookApi {

	String NS = "urn:jwolf:example";

	@GET
	@Path("{id}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	Book find(@PathParam("id") @WebParam(name = "id") String id);

	/**
	 * @return the id of the new book
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@Produces(MediaType.TEXT_PLAIN)
	String add(@WebParam(name = "book") Book book);
}

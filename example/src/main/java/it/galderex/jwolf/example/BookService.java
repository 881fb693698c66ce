package it.galderex.jwolf.example;

import it.galderex.jwolf.extensions.ram.service.RamCrudService;
import it.galderex.jwolf.service.crud.CrudContext;

import javax.jws.WebService;

/**
 * A JWolf crud service over the example's XML data file, exposed as a web service.
 */
@WebService(endpointInterface = "it.galderex.jwolf.example.BookApi", targetNamespace = BookApi.NS)
public class BookService extends RamCrudService implements BookApi {

	/**
	 * Requests come on many threads, each with a context of its own: each names the crud class.
	 */
	@Override
	protected CrudContext<Object> createCrudContext() {
		CrudContext<Object> context = super.createCrudContext();
		context.setCrudClass(Book.class);
		return context;
	}

	@Override
	public Book find(String id) {
		return (Book) readOne(id);
	}

	@Override
	public String add(Book book) {
		return (String) create(book);
	}
}

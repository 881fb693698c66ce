/*
 * When the application starts, sets up logging first, then the login service, then the book
 * service with its two exposers; onDestroy releases nothing.
 */
package it.galderex.jwolf.example;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.authorization.Authorization;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.extensions.ram.service.RamLoginService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.remote.RestServiceExposer;
import it.galderex.jwolf.remote.SoapServiceExposer;
import it.galderex.jwolf.service.ManagedServiceType;

/**
 * The example's configuration, named by web.xml: logging, users and permissions, and the book
 * service exposed over REST and SOAP.
 */
public class ExampleConfiguration extends JWConfiguration {

	@Override
	public void onInit() throws ConfigurationException {
		configureLogger("example-log4j2.xml", 0);
		// Users and permissions are read from example-authorization.xml into a singleton login
		// service.
		configureAuthentication(JWApplication.getService(ManagedServiceType.defineSingleton(RamLoginService.class,
				new XMLManager("example-authorization.xml", Authorization.class))));

		// A local service type bound to example-books.xml with Books as its root; both exposers
		// take this same type under the name books.
		ManagedServiceType<BookService, XMLManager> books = ManagedServiceType.defineLocal(BookService.class,
				new XMLManager("example-books.xml", Books.class));
		RestServiceExposer.expose(books, "books");
		SoapServiceExposer.expose(books, "books");
	}

	@Override
	public void onDestroy() {
	}
}

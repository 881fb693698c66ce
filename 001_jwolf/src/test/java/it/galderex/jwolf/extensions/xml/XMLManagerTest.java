/*
 * Tests XMLManager on a copy of people.xml in a temporary folder, used through a RamCrudService. A
 * write is saved to the file when it commits, but a plain read does not rewrite the file. A
 * failure inside a transaction leaves both the store and the file unchanged. With autoReload on, a
 * newer file is read again. A file that cannot be parsed or found makes the constructor throw
 * ManagerException. countInFile builds a second, fresh manager so it counts what is on disk, not
 * what is in memory.
 */
package it.galderex.jwolf.extensions.xml;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ManagerException;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.ram.service.RamCrudService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.fixture.People;
import it.galderex.jwolf.fixture.Person;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.crud.ICrudService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XML store: load, save on commit, reload on rollback and with autoReload.
 */
public class XMLManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	File file;
	XMLManager manager;
	ICrudService<Person> crud;

	@Before
	public void setUp() throws Exception {
		// The copy lets tests write to the file and change its timestamp without touching the
		// classpath resource.
		file = folder.newFile("people.xml");
		try (InputStream in = getClass().getResourceAsStream("/people.xml")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		manager = new XMLManager(file.toURI().toURL(), People.class);
		ManagedServiceType<RamCrudService, XMLManager> type = ManagedServiceType.defineLocal(RamCrudService.class, manager);
		crud = JWApplication.getCrudService(type, Person.class);
	}

	int countInFile() throws Exception {
		XMLManager fresh = new XMLManager(file.toURI().toURL(), People.class);
		return fresh.getSession().getDataRoot().getClassList(Person.class).size();
	}

	@Test
	public void savesOnCommitOnlyWhenDirty() throws Exception {
		assertEquals(4, crud.readAll().size());
		// The modification time is set to 1000 and is still 1000 after a read, which shows a read
		// alone does not write the file.
		file.setLastModified(1000);
		crud.readAll();
		assertEquals(1000, file.lastModified());

		crud.create(new Person("p5", "Eva", 52));
		// create commits, and because the store changed, the file now holds five people.
		assertEquals(5, countInFile());
	}

	@Test
	public void rollbackReloadsTheFile() throws Exception {
		try {
			// create runs inside process, and the throw then aborts scrollRead; the service wraps
			// the IllegalStateException as the cause of a ServiceException.
			crud.scrollRead((java.util.List) null, null, new IExecution<Object>() {
				public boolean process(Object person) {
					crud.create(new Person("p5", "Eva", 52));
					throw new IllegalStateException("abort");
				}

				public int getExportedRows() {
					return 0;
				}
			});
			fail();
		} catch (ServiceException e) {
			assertEquals("abort", e.getCause().getMessage());
		}
		// After the rollback, p5 is missing both from memory and from the file on disk.
		assertNull(crud.readOne("p5"));
		assertEquals(4, countInFile());
	}

	@Test
	public void autoReloadReadsAChangedFile() throws Exception {
		manager.setAutoReload(true);
		assertEquals(4, crud.readAll().size());
		// The file is overwritten with a single person, and its timestamp is pushed 10 s ahead so
		// it counts as newer than the version loaded.
		Files.writeString(file.toPath(), "<people><person id=\"x\" name=\"X\" age=\"1\"/></people>");
		file.setLastModified(System.currentTimeMillis() + 10000);
		assertEquals("X", crud.readOne("x").getName());
	}

	@Test
	public void autoReloadKeepsChangesToAJarEntry() throws Exception {
		File jar = folder.newFile("data.jar");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("people.xml"));
			Files.copy(file.toPath(), out);
		}
		// A jar: URL points at an entry inside the zip; with autoReload on, the test expects the
		// newly created p5 to stay readable.
		XMLManager jarManager = new XMLManager(new URL("jar:" + jar.toURI() + "!/people.xml"), People.class);
		jarManager.setAutoReload(true);
		ManagedServiceType<RamCrudService, XMLManager> type = ManagedServiceType.defineLocal(RamCrudService.class, jarManager);
		ICrudService<Person> jarCrud = JWApplication.getCrudService(type, Person.class);
		jarCrud.create(new Person("p5", "Eva", 52));
		assertEquals("Eva", jarCrud.readOne("p5").getName());
	}

	@Test
	public void missingOrBrokenFileFailsToLoad() throws Exception {
		// An unclosed root element makes loading fail with exactly this message; for a missing
		// file the message only starts with it.
		Files.writeString(file.toPath(), "<people>");
		try {
			new XMLManager(file.toURI().toURL(), People.class);
			fail();
		} catch (ManagerException e) {
			assertEquals("Data access error.", e.getMessage());
		}
		try {
			new XMLManager(new File(folder.getRoot(), "none.xml").toURI().toURL(), People.class);
			fail();
		} catch (ManagerException e) {
			assertTrue(e.getMessage().startsWith("Data access error."));
		}
	}
}

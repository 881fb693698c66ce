package it.galderex.jwolf.service.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.exception.ManagerException;
import it.galderex.jwolf.exception.ServiceException;

import java.sql.SQLException;

import org.junit.Test;

/**
 * {@link ExceptionConverterService#resolve(JWException)}: the first cause that is no JWException
 * joins the message of a rebuilt exception of the same type.
 */
public class ExceptionConverterServiceTest {

	/** A JWException without a (String, Throwable) constructor. */
	public static class CauseOnlyException extends JWException {
		public CauseOnlyException(Throwable cause) {
			super("cause only", cause);
		}
	}

	private final IExceptionConverterService converter = new ExceptionConverterService();

	@Test
	public void noCauseReturnsTheSame() {
		ServiceException se = new ServiceException("top");
		assertSame(se, converter.resolve(se));
	}

	@Test
	public void rebuildsWithTheFirstForeignCause() {
		ManagerException me = new ManagerException("mid", new SQLException("db down"));
		ServiceException se = new ServiceException("top", new JWException("inner", me));
		ServiceException resolved = converter.resolve(se);
		assertNotSame(se, resolved);
		assertEquals(ServiceException.class, resolved.getClass());
		assertEquals("top\njava.sql.SQLException: db down", resolved.getMessage());
		assertSame(se.getCause(), resolved.getCause());
	}

	@Test
	public void keepsTheOriginalWithoutTheConstructor() {
		CauseOnlyException e = new CauseOnlyException(new IllegalStateException("x"));
		assertSame(e, converter.resolve(e));
	}

	/** Expects the fix reported for resolve when every cause is a JWException. */
	@Test
	public void onlyJWExceptionCausesReturnTheSame() {
		ServiceException se = new ServiceException("top", new ManagerException("mid"));
		assertSame(se, converter.resolve(se));
	}
}

/*
 * Binds the parameters of one real request inside the probe, so the helper reads them as a servlet
 * would. empty is present with no value, bad holds x, and n, f and on hold valid values. A failure
 * throws ParameterBindingServletException, and the end of its message tells the case.
 */
package it.galderex.jwolf.web.utils;

import static org.junit.Assert.*;

import it.galderex.jwolf.web.WebTestSupport;
import it.galderex.jwolf.web.exception.ParameterBindingServletException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * Absent, empty and unparsable values in the nullable, default and required forms, bound from a
 * real request.
 */
public class HttpServletRequestUtilsTest extends WebTestSupport {

	/**
	 * Checks the exception type and that its message ends with the given text.
	 */
	private static void fails(String message, ThrowingRunnable binding) {
		assertTrue(assertThrows(ParameterBindingServletException.class, binding).getMessage().endsWith(message));
	}

	@Test
	public void absentEmptyAndUnparsableValues() throws Exception {
		// The server starts inside the test, since this class has no BeforeClass.
		start(context());
		HttpServletRequestUtils utils = new HttpServletRequestUtils();
		probe = r -> {
			assertNull(utils.getIntParameter(r, "absent"));
			// An empty parameter is an error for the nullable form, while an absent one gives
			// null.
			fails("contains no value", () -> utils.getIntParameter(r, "empty"));
			fails("'x' is not a valid number", () -> utils.getIntParameter(r, "bad"));
			assertEquals(Integer.valueOf(12), utils.getIntParameter(r, "n"));
			for (String name : new String[] {"absent", "empty", "bad"}) {
				// The default forms give the default for absent, empty and unparsable values
				// alike, e.g. 7 for bad=x.
				assertEquals(7, utils.getIntParameter(r, name, 7));
				assertEquals(7L, utils.getLongParameter(r, name, 7L));
				assertEquals(7.5, utils.getDoubleParameter(r, name, 7.5), 0);
				// The required form fails on all three.
				assertThrows(ParameterBindingServletException.class, () -> utils.getRequiredFloatParameter(r, name));
			}
			fails("is not present", () -> utils.getRequiredIntParameter(r, "absent"));
			assertEquals(1.5f, utils.getRequiredFloatParameter(r, "f"), 0);

			// any word but true/on/yes/1 is false, so only absent and empty give the default
			assertNull(utils.getBooleanParameter(r, "absent"));
			fails("contains no value", () -> utils.getBooleanParameter(r, "empty"));
			// x parses as false instead of failing.
			assertFalse(utils.getBooleanParameter(r, "bad"));
			assertTrue(utils.getBooleanParameter(r, "empty", true));
			assertFalse(utils.getBooleanParameter(r, "bad", true));
			// YES counts as true, so case does not matter.
			assertTrue(utils.getRequiredBooleanParameter(r, "on"));

			assertNull(utils.getStringParameter(r, "absent"));
			fails("contains no value", () -> utils.getStringParameter(r, "empty"));
			assertEquals("d", utils.getStringParameter(r, "empty", "d"));
			// Any non-empty string is valid, so x binds.
			assertEquals("x", utils.getRequiredStringParameter(r, "bad"));
			return "bound";
		};
		// The query carries every value the probe reads; any failed assertion makes the servlet
		// answer 500 with the stack trace instead of bound.
		assertEquals("bound", get(browser(), "/bind?empty=&bad=x&n=12&f=1.5&on=YES").body());
	}
}

package it.galderex.jwolf.web.service.authentication;

import static org.junit.Assert.*;

import it.galderex.jwolf.web.WebTestSupport;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The NTLM handshake on /ntlm/* for clients of 127.0.0. and 10., domain CORP; the servlet logs in
 * what SSONTLMPreAuthenticatedService returns.
 */
public class SSONTLMFilterTest extends WebTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		ServletContextHandler context = context();
		// The init-params give the domain the type 3 message must name and the comma-separated
		// address prefixes for which the handshake runs; 127.0.0. covers the test client itself.
		filter(context, SSONTLMFilter.class, "/ntlm/*", "domain", "CORP", "ipNTLMFamilty", "127.0.0.,10.");
		start(context);
		// One probe serves both tests; where the tests expect none, getAuthenticatedCredentials
		// has returned null and login turns that into none.
		probe = request -> login(new SSONTLMPreAuthenticatedService().getAuthenticatedCredentials(request));
	}

	/**
	 * "NTLMSSP\0", the type, then for type 3 the LM, NT, domain, user, workstation and session key
	 * buffers (length, max length, offset), the flags and the UTF-16LE payload from byte 64.
	 */
	private static String ntlm(int type, String... domainUserHost) {
		// 256 bytes hold the 64-byte type 3 header plus the payload, and the test strings take at
		// most 22 bytes, e.g. OTHER, bob, PC7 give 10 + 6 + 6.
		ByteBuffer message = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		message.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(type);
		if (type == 3) {
			// The payload starts at 64: 8 bytes of signature, 4 of type, six 8-byte buffer
			// descriptors and 4 of flags.
			int offset = 64;
			for (int i = 0; i < 6; i++) {
				// Only buffers 2 to 4 (domain, user, workstation) carry data, two bytes per char;
				// for CORP, bob, PC7 the offsets run 64, 72, 78, and the empty session key points
				// at 84.
				int length = i >= 2 && i <= 4 ? domainUserHost[i - 2].length() * 2 : 0;
				message.putShort((short) length).putShort((short) length).putInt(offset);
				offset += length;
			}
			message.putInt(0x201);
			// Values are written in descriptor order, so each lands at the offset its descriptor
			// gives.
			for (String value : domainUserHost) {
				message.put(value.getBytes(StandardCharsets.UTF_16LE));
			}
		} else {
			message.putInt(0x201);
		}
		// Only the bytes written are encoded, so a type 1 message is 16 bytes.
		return "NTLM " + Base64.getEncoder().encodeToString(Arrays.copyOf(message.array(), message.position()));
	}

	@Test
	public void handshakeStoresTheCredentialsInTheSession() throws Exception {
		HttpClient browser = browser();
		HttpResponse<String> response = get(browser, "/ntlm/page");
		assertEquals(401, response.statusCode());
		// The bare header only asks the client to start NTLM; no credentials are read yet.
		assertEquals("NTLM", response.headers().firstValue("WWW-Authenticate").get());

		response = get(browser, "/ntlm/page", "Authorization", ntlm(1));
		assertEquals(401, response.statusCode());
		String challenge = response.headers().firstValue("WWW-Authenticate").get();
		assertTrue(challenge, challenge.matches("NTLM [A-Za-z0-9+/=]+"));
		// substring(5) drops the "NTLM " prefix before decoding.
		ByteBuffer type2 = ByteBuffer.wrap(Base64.getDecoder().decode(challenge.substring(5))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(40, type2.limit());
		assertEquals("NTLMSSP\0", new String(type2.array(), 0, 8, StandardCharsets.US_ASCII));
		assertEquals(2, type2.getInt(8));

		// No password travels in the type 3 message, so the credentials hold a null one, yet the
		// login service still returns bob.
		assertEquals("bob/null@CORP:PC7 -> bob", get(browser, "/ntlm/page", "Authorization", ntlm(3, "CORP", "bob", "PC7")).body());
		// kept in the session; an empty POST authenticates again
		assertEquals("bob/null@CORP:PC7 -> bob", get(browser, "/ntlm/page").body());
		assertEquals(401, send(browser, "POST", "/ntlm/page").statusCode());
	}

	@Test
	public void otherDomainOrOtherNetworkGivesNoCredentials() throws Exception {
		// Each check uses a new browser, so no session carries credentials between them; a domain
		// other than CORP finishes with no credentials.
		assertEquals("none", get(browser(), "/ntlm/page", "Authorization", ntlm(3, "OTHER", "bob", "PC7")).body());
		assertEquals("none", get(browser(), "/ntlm/page", "X-Forwarded-For", "192.168.1.5, 10.0.0.1").body());
		assertEquals(401, get(browser(), "/ntlm/page", "X-Forwarded-For", "10.1.2.3").statusCode());
	}
}

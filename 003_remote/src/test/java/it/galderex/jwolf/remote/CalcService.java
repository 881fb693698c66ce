package it.galderex.jwolf.remote;

import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.service.AbstractManagedService;

import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebService;

/**
 * The JWolf service the tests expose; each instance JWolf sets up gets the next number.
 */
@WebService(endpointInterface = "it.galderex.jwolf.remote.CalcApi", targetNamespace = CalcApi.NS)
public class CalcService extends AbstractManagedService<NullManager> implements CalcApi {

	private static final AtomicInteger instances = new AtomicInteger();

	private int number;

	@Override
	protected void afterPropertiesSet() {
		number = instances.incrementAndGet();
	}

	@Override
	public Result sum(int a, int b) {
		Result result = new Result();
		result.value = a + b;
		result.instance = number;
		return result;
	}

	@Override
	public int instance() {
		return number;
	}

	/**
	 * The same service as a resource class of its own, for a second REST name.
	 */
	public static class Other extends CalcService {
	}
}

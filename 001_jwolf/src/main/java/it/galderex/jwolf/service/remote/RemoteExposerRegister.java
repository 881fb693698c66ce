/*
 * Keeps a static registry of remote exposers, grouped by their runtime class. Each registration
 * also hands one shared destroy listener to JWApplication. When that listener fires, it calls
 * onDestroy on every registered exposer and then empties the registry.
 */
package it.galderex.jwolf.service.remote;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.utils.IDestroyListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoteExposerRegister {

	/**
	 * Keys are exact runtime classes taken from getClass(), so a lookup by a superclass or an
	 * interface finds nothing.
	 */
	private static final Map<Class<? extends IRemoteExposer>, List<IRemoteExposer<?>>> registeredExposers = new ConcurrentHashMap<Class<? extends IRemoteExposer>, List<IRemoteExposer<?>>>();
	private static final IDestroyListener destroyListener = new IDestroyListener() {
		@Override
		public void onDestroy() {
			for (List<IRemoteExposer<?>> exposerList : registeredExposers.values()) {
				for (IRemoteExposer<?> exposer : exposerList) {
					exposer.onDestroy();
				}
			}
			registeredExposers.clear();
		}
	};

	public static void registerExposedService(IRemoteExposer<?> exposer) {

		List<IRemoteExposer<?>> exposerServiceList = registeredExposers.get(exposer.getClass());

		// The second lookup under the lock stops two concurrent first registrations of one class
		// from each creating its own list, which would lose one of them.
		if (exposerServiceList == null) {
			synchronized (registeredExposers) {
				if ((exposerServiceList = registeredExposers.get(exposer.getClass())) == null) {
					exposerServiceList = new CopyOnWriteArrayList<IRemoteExposer<?>>();
					registeredExposers.put(exposer.getClass(), exposerServiceList);
				}
			}
		}

		exposerServiceList.add(exposer);

		JWApplication.addDestroyListener(destroyListener);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends IRemoteExposer<?>> List<T> getRegisteredExposedServices(Class<T> exposerClass) {

		// Returns the live registry list rather than a copy. For an unknown class a new empty list
		// is returned, and it is not stored.
		List<T> ret = (List<T>) (List) registeredExposers.get(exposerClass);

		if (ret != null)
			return ret;

		return new ArrayList<T>();
	}

}

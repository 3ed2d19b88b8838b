package de.selrivik.structuralsafety.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fabric-style event shim: the mod registers listeners, the loader bridges and mixins call them.
 */
public final class CallbackEvent<T> {
	private final List<T> listeners = new CopyOnWriteArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	public List<T> listeners() {
		return listeners;
	}
}

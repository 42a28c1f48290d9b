package com.welmerex.common.components.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A small publish/subscribe bus. A registered object receives each posted event in its public
 * one-argument methods named onEvent (called on the posting thread) or onEventMainThread (called
 * on the main thread) whose parameter type accepts the event.
 */
public class EventBus {

	private static EventBus defaultInstance;

	private final List<Object> subscribers = new ArrayList<Object>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new EventBus();
		}
		return defaultInstance;
	}

	public synchronized void register(Object subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		List<Object> targets;
		synchronized (this) {
			targets = new ArrayList<Object>(subscribers);
		}
		for (final Object subscriber : targets) {
			for (final Method method : subscriber.getClass().getMethods()) {
				Class<?>[] params = method.getParameterTypes();
				if (params.length != 1 || !params[0].isInstance(event)) {
					continue;
				}
				if ("onEvent".equals(method.getName())) {
					invoke(method, subscriber, event);
				} else if ("onEventMainThread".equals(method.getName())) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						invoke(method, subscriber, event);
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								invoke(method, subscriber, event);
							}
						});
					}
				}
			}
		}
	}

	private void invoke(Method method, Object subscriber, Object event) {
		synchronized (this) {
			// skip subscribers that unregistered before a queued delivery ran
			if (!subscribers.contains(subscriber)) {
				return;
			}
		}
		try {
			method.invoke(subscriber, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Connects app event logging and event subscriptions to an analytics connection that becomes
 * available later. Until it arrives, events go to the initial logger (a no-op by default), and
 * subscribers go to the initial registry and, while that registry is inactive, to a pending list
 * as well. On arrival it registers an AnalyticsListener under the "clx" origin, falling back to
 * "crash". It then swaps in a forwarding receiver that replays the pending subscribers, plus a
 * TimeoutEventLogger around an OriginEventLogger. The lambdas from getEventListener and
 * getListener read the current fields on each call, so holders of them follow the swap.
 */
package app.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import connection.AnalyticsConnection;

import eventlog.EventLogger;
import eventlog.ForwardingEventReceiver;
import eventlog.NoOpEventLogger;
import eventlog.OriginEventLogger;
import eventlog.TimeoutEventLogger;

import inject.DeferredValue;
import inject.ValueProvider;

import logging.AppLogger;

import subscription.EventHandler;
import subscription.HandlerRegistry;
import subscription.InactiveHandlerRegistry;

public class AnalyticsBridge {

	private final DeferredValue connector;

	/**
	 * Volatile so unlocked readers see the replacement made in onAnalyticsAvailable; writes happen
	 * under the lock on this.
	 */
	private volatile HandlerRegistry handler;
	/**
	 * Subscribers added while the registry is inactive. Guarded by this, and replayed into the
	 * forwarding receiver once analytics is available.
	 */
	private final List pendingListeners;
	private volatile EventLogger analyticsListener;

	public AnalyticsBridge(final DeferredValue connector) {
		this(connector,
			new InactiveHandlerRegistry(),
			new NoOpEventLogger());
	}

	public AnalyticsBridge(final DeferredValue connector,
					HandlerRegistry handler,
					EventLogger analyticsListener) {
		this.connector = connector;
		this.handler = handler;
		this.pendingListeners = new ArrayList();
		this.analyticsListener = analyticsListener;

		registerListener();
	}

	private void registerListener() {

		connector
			.onAvailable(p -> onAnalyticsAvailable(p));

	}

	private void forwardEvent(String event, final Bundle bundle) {

		analyticsListener.logEvent(event, bundle);

	}

	private void subscribe(EventHandler listener) {

		synchronized (this) {

			// remember handlers added before analytics became available
			if (handler instanceof InactiveHandlerRegistry) {
				pendingListeners.add(listener);
			}

			handler.register(listener);
		}

	}

	private void onAnalyticsAvailable(ValueProvider provider) {
		AppLogger.getLogger().debug("AnalyticsConnector now available.");
		AnalyticsConnection analytics = (AnalyticsConnection) provider.get();
		OriginEventLogger listener = new OriginEventLogger(analytics);
		AnalyticsListener defaultListener = new AnalyticsListener();

		// Registration happens before the lock and before the listener's receivers are set, and
		// AnalyticsListener drops events whose receiver is still null, so events arriving in that
		// gap are lost.
		AnalyticsConnection.Registration registration = registerCrashlyticsListener(analytics, defaultListener);

		if (registration != null) {
			AppLogger.getLogger().debug("Registered Firebase Analytics listener.");
			ForwardingEventReceiver transformingHandler = new ForwardingEventReceiver();
			TimeoutEventLogger crashlyticsHandler = new TimeoutEventLogger(listener, 500, TimeUnit.MILLISECONDS);
			// The replay and the field swap hold the same lock as subscribe. A subscriber arriving
			// concurrently therefore lands either in pendingListeners before the replay or
			// directly in the new registry.
			synchronized (this) {
				for (EventHandler subscriber : (List<EventHandler>) pendingListeners) {
					transformingHandler.register(subscriber);
				}

				defaultListener.setDefaultListener(transformingHandler);
				defaultListener.setCrashlyticsListener(crashlyticsHandler);

				handler = transformingHandler;
				analyticsListener = crashlyticsHandler;
			}
		} else {
			// With neither origin registered, the bridge keeps its initial logger and registry.
			AppLogger.getLogger().warning("Could not register Firebase Analytics listener; a listener is already registered.");
		}
	}

	private static AnalyticsConnection.Registration registerCrashlyticsListener(AnalyticsConnection analytics, AnalyticsListener listener) {

		// Only a null registration for "clx" triggers the "crash" attempt, and null from both is
		// returned to the caller.
		AnalyticsConnection.Registration registration = analytics.register("clx", listener);

		if (registration == null) {
			AppLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
			registration = analytics.register("crash", listener);

			if (registration != null) {
				AppLogger.getLogger().warning("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
			}

		}

		return registration;
	}

	public EventLogger getEventListener() {
		return (event, bundle) -> forwardEvent(event, bundle);
	}

	public HandlerRegistry getListener() {
		return listener -> subscribe(listener);
	}

}

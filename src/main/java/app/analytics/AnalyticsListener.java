/*
 * Routes analytics messages to one of two receivers by the "_o" value in their params: "clx" goes
 * to crashlyticsListener, and any other value, including a missing one, goes to defaultListener.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Locale;

import connection.AnalyticsConnection;

import eventlog.EventReceiver;

import logging.AppLogger;

class AnalyticsListener implements AnalyticsConnection.Listener {

	private EventReceiver crashlyticsListener;
	private EventReceiver defaultListener;

	private static void dispatch(EventReceiver listener, String name, Bundle arguments) {

		// A receiver that has not been set yet silently drops the event.
		if (listener == null) {
			return;
		}

		listener.onEvent(name, arguments);
	}

	private void route(String name, Bundle arguments) {

		final EventReceiver listener;
		String origin = arguments.getString("_o");
		if ("clx".equals(origin)) {
			listener = crashlyticsListener;
		} else {
			listener = defaultListener;
		}

		dispatch(listener, name, arguments);
	}

	@Override
	public void onMessageTriggered(int eventId, Bundle extras) {

		AppLogger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", eventId, extras));
		if (extras == null) {
			return;
		}

		// Messages without extras or a "name" are ignored, and a missing "params" becomes an empty
		// Bundle. Example: name "x" with params {_o: "clx"} reaches
		// crashlyticsListener.onEvent("x", params).
		String screenName = extras.getString("name");

		if (screenName != null) {

			Bundle params = extras.getBundle("params");
			if (params == null) {
				params = new Bundle();
			}

			route(screenName, params);
		}

	}

	public void setDefaultListener(EventReceiver defaultListener) {
		this.defaultListener = defaultListener;
	}

	public void setCrashlyticsListener(EventReceiver crashlyticsListener) {
		this.crashlyticsListener = crashlyticsListener;
	}

}

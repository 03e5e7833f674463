/*
 * Starts AccountServer before each test on port 0, so the system picks a free port, and points
 * ServerAddress at that server's URL; after the test it clears the URL and stops the server. join
 * and getStore use the server made in before, so called earlier they fail with a
 * NullPointerException.
 */
package server;

import com.sun.net.httpserver.HttpHandler;

import org.junit.rules.ExternalResource;

import java.util.function.Predicate;

import app.format.ServerAddress;

/**
 * The account-server stand-in on 127.0.0.1 for each test, with the app's server setting pointing
 * at it; afterwards the setting is cleared and the server stopped.
 */
public class AccountServerRule extends ExternalResource {

	private AccountServer server;

	@Override
	protected void before() throws Throwable {
		server = AccountServer.start(0);
		ServerAddress.setBaseUrl(server.getBaseUrl());
	}

	@Override
	protected void after() {
		ServerAddress.setBaseUrl(null);
		server.stop();
	}

	/** Serves another stand-in from this server too (AccountServer.join). */
	public void join(Predicate<String> knows, HttpHandler other) {
		server.join(knows, other);
	}

	public AccountStore getStore() {
		return server.getStore();
	}
}

/*
 * Lazily creates one shared client. Its single method picks the passcode to recover and sends it
 * with the address and an MD5 checksum over a blocking URL connection. Any reply containing ERROR
 * counts as failure. The network I/O runs on the calling thread, so Android requires callers to
 * keep it off the main thread.
 */
package server;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import app.data.model.NetAccountApi;
import app.format.Md5Utils;
import app.format.ServerAddress;

/**
 * The service client of the lock screen's passcode recovery (PasswordRecoveryActivity): asks the
 * service to mail the passcode to the stored address.
 */
public class ServerClient {

	private static ServerClient instance;

	public static synchronized ServerClient getInstance() {
		if (instance == null) {
			instance = new ServerClient();
		}
		return instance;
	}

	/**
	 * Sends the passcode to the address and returns the passcode to store. A current passcode of
	 * 4 characters is sent as it is; any other gets a new random 4-digit one. Throws when the
	 * service answers with an error.
	 */
	public String recoverPassword(Context context, String email, String currentPassword) throws IOException {
		String password;
		// Any current passcode of exactly 4 characters is reused, whatever those characters are.
		if (currentPassword != null && currentPassword.length() == 4) {
			password = currentPassword;
		} else {
			String chars = "0123456789";
			StringBuffer randomPassword = new StringBuffer();
			SecureRandom rnd = new SecureRandom();
			// Four digits drawn uniformly with SecureRandom. Leading zeros are kept because the
			// result is a string, for example "0472".
			for (int i = 0; i < 4; i++) {
				randomPassword.append(chars.charAt(rnd.nextInt(chars.length())));
			}
			password = randomPassword.toString();
		}
		NetAccountApi api = NetAccountApi.getInstance();
		StringBuffer parameters = new StringBuffer();
		api.appendParam(parameters, "email", email);
		api.appendParam(parameters, "password", password);
		// The checksum covers the address followed directly by the passcode, with no separator.
		api.appendParam(parameters, "checksum", Md5Utils.md5Hex(email + password));
		// The encoded parameters follow the query mark of the resolved base address.
		URL url = new URL(ServerAddress.resolve("https://service.example/password_recovery?") + parameters.toString());
		URLConnection urlConnection = url.openConnection();
		// Ten-second limits on connecting and on each read, so a silent service fails with an
		// IOException instead of hanging.
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(10000);
		urlConnection.connect();
		InputStream is = urlConnection.getInputStream();
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			// The whole reply is read as UTF-8 into memory before it is checked.
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		// Any occurrence of ERROR fails the call, and the passcode is then not returned for
		// storing.
		if (writer.toString().contains("ERROR")) {
			throw new IOException("password recovery refused: " + writer);
		}
		return password;
	}
}

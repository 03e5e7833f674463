package app.backup;

import android.content.Context;
import android.util.Log;

import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.proactiveapp.netbackup.BackupNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.format.ServerAddress;

/**
 * Backup by e-mail on the backup server, without an account: uploadBackup stores the XML under the
 * e-mail and returns the code that restores it, downloadBackup fetches it back with e-mail and
 * code, and restore asks the server to mail the e-mail's backup codes. Same request style as
 * NetAccountApi (form POST, JSON reply with success / error_code).
 */
public class BackupClient {

	private static final BackupClient instance = new BackupClient();

	public static BackupClient getInstance() {
		return instance;
	}

	private BackupClient() {

	}

	private void appendParam(final StringBuffer postParams, final String name, final String value) {
		if (postParams.length() > 0) {
			postParams.append("&");
		}
		postParams.append(name)
			.append("=");
		if (value != null) {
			try {
				postParams.append(URLEncoder.encode(value, "UTF-8"));
			} catch(final UnsupportedEncodingException e) {
				postParams.append(value);
			}
		}
	}

	/**
	 * Posts the form and returns the reply as JSON. A failure reply throws BackupNotFoundException
	 * for BACKUP_NOT_FOUND and PaaNetAccountServerException with the error code for the others.
	 */
	private JSONObject post(final Context context, final String urlStr, final StringBuffer postParams) throws PaaNetAccountServerException, IOException {
		appendParam(postParams, "package", context.getPackageName());
		Log.d("BackupClient", urlStr);

		final URL url = new URL(ServerAddress.resolve(urlStr));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();
		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		try {
			final JSONObject data = new JSONObject(writer.toString());
			if (!data.getBoolean("success")) {
				final String errorCode = data.getString("error_code");
				if ("BACKUP_NOT_FOUND".equals(errorCode)) {
					throw new BackupNotFoundException(errorCode);
				}
				throw new PaaNetAccountServerException(errorCode);
			}
			return data;
		} catch (JSONException e) {
			throw new IOException("Invalid server reply", e);
		}
	}

	/**
	 * Stores the backup under the e-mail and returns the code the server gave it.
	 */
	public String uploadBackup(final Context context, final String email, final String xml) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "data", xml.replace("\n", ""));
		final JSONObject reply = post(context, "https://server.example/backup/upload_backup_v1?", postParams);
		try {
			return reply.getString("code");
		} catch (JSONException e) {
			throw new IOException("Invalid server reply", e);
		}
	}

	/**
	 * Returns the backup XML stored under the e-mail with that code.
	 */
	public String downloadBackup(final Context context, final String email, final String code) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "code", code);
		final JSONObject reply = post(context, "https://server.example/backup/download_backup_v1?", postParams);
		try {
			return reply.getString("data");
		} catch (JSONException e) {
			throw new IOException("Invalid server reply", e);
		}
	}

	/**
	 * Asks the server to mail the e-mail's backups with their codes.
	 */
	public void restore(final Context context, final String email) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		post(context, "https://server.example/backup/send_backup_v1?", postParams);
	}
}

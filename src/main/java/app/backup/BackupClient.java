/*
 * Each of the three public calls builds a form with NetAccountApi.appendParam and hands it to
 * post. post adds the app's package name, sends the form, reads the JSON reply, and either returns
 * one named field or throws. Server errors and unreadable replies therefore reach callers as
 * exceptions. The single instance shares one NetAccountApi.
 */
package app.backup;

import android.content.Context;

import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.proactiveapp.netbackup.BackupNotFoundException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.model.NetAccountApi;

/**
 * Backup by e-mail on the backup server, without an account: uploadBackup stores the XML under the
 * e-mail and returns the code that restores it, downloadBackup fetches it back with e-mail and
 * code, and restore asks the server to mail the e-mail's backup codes. The requests go through
 * NetAccountApi's form helpers; what is this class's own is the reply check below.
 */
public class BackupClient {

	private static final BackupClient instance = new BackupClient();

	private final NetAccountApi api = NetAccountApi.getInstance();

	public static BackupClient getInstance() {
		return instance;
	}

	private BackupClient() {

	}

	/**
	 * Posts the form and returns the reply's field (null for none). A failure reply throws
	 * BackupNotFoundException for BACKUP_NOT_FOUND and PaaNetAccountServerException with the error
	 * code for the others.
	 */
	private String post(final Context context, final String urlStr, final StringBuffer postParams, final String field) throws PaaNetAccountServerException, IOException {
		// Added after the caller's own fields, so every request names the app it comes from.
		api.appendParam(postParams, "package", context.getPackageName());
		try {
			final JSONObject data = new JSONObject(api.httpPost(urlStr, postParams.toString()));
			// getBoolean throws JSONException when success is missing, which the catch below turns
			// into an IOException like any other unreadable reply.
			if (!data.getBoolean("success")) {
				final String errorCode = data.getString("error_code");
				// Only this error code gets its own exception type, so callers can tell an unknown
				// e-mail or code from other server failures.
				if ("BACKUP_NOT_FOUND".equals(errorCode)) {
					throw new BackupNotFoundException(errorCode);
				}
				throw new PaaNetAccountServerException(errorCode);
			}
			// A field that is named but absent from a successful reply also throws JSONException
			// and ends as an IOException.
			return field == null ? null : data.getString(field);
		} catch (JSONException e) {
			throw new IOException("Invalid server reply", e);
		}
	}

	/**
	 * Stores the backup under the e-mail and returns the code the server gave it.
	 */
	public String uploadBackup(final Context context, final String email, final String xml) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		api.appendParam(postParams, "email", email);
		// Line breaks are removed from the XML before it is sent, so a downloaded backup comes
		// back without them.
		api.appendParam(postParams, "data", xml.replace("\n", ""));
		return post(context, "https://server.example/backup/upload_backup_v1?", postParams, "code");
	}

	/**
	 * Returns the backup XML stored under the e-mail with that code.
	 */
	public String downloadBackup(final Context context, final String email, final String code) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		api.appendParam(postParams, "email", email);
		api.appendParam(postParams, "code", code);
		return post(context, "https://server.example/backup/download_backup_v1?", postParams, "data");
	}

	/**
	 * Asks the server to mail the e-mail's backups with their codes.
	 */
	public void restore(final Context context, final String email) throws PaaNetAccountServerException, IOException {
		final StringBuffer postParams = new StringBuffer();
		api.appendParam(postParams, "email", email);
		post(context, "https://server.example/backup/send_backup_v1?", postParams, null);
	}
}

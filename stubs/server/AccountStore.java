// Stand-in for the account server (see AccountServer): its accounts, sessions, mails, backups and
// subscriptions, kept in memory.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import server.AccountServer.AccountError;
import com.android.billingclient.api.BillingClient;

/**
 * STAND-IN state of the account server (see AccountServer): accounts with their passwords or
 * sign-in tokens and sessions, the mails it would send, backups and subscription records. All in
 * memory; every reply is built from this state.
 */
public class AccountStore {

	public static final String NATIVE = "NATIVE";
	public static final String GOOGLE = "GOOGLE";
	public static final String FACEBOOK = "FACEBOOK";

	/** Shortest password the server accepts. */
	public static final int MIN_PASSWORD_LENGTH = 6;
	/** Automatic backups kept per account; manual ones are limited by MAX_MANUAL_BACKUPS. */
	public static final int MAX_AUTOMATIC_BACKUPS = 5;
	public static final int MAX_MANUAL_BACKUPS = 20;
	public static final int MAX_BACKUP_BYTES = 5 * 1024 * 1024;

	/** One account, keyed by its lower-case e-mail. */
	public static class Account {
		public final String email;
		public final String kind;
		public String secret;
		public boolean mailingSubscribed = true;
		public boolean allowShareInvitations = true;
		final List<Backup> backups = new ArrayList<>();
		final List<Subscription> subscriptions = new ArrayList<>();

		Account(String email, String kind, String secret) {
			this.email = email;
			this.kind = kind;
			this.secret = secret;
		}
	}

	static class Backup {
		String id;
		String type;
		String data;
		long createdTs;
		String appName;
		String appVersion;
		String os;
	}

	static class Subscription {
		String productType;
		String sku;
		String orderId;
		String packageName;
		long time;
		String state;
		String token;
	}

	static class Session {
		final String email;
		long lastUse;

		Session(String email, long lastUse) {
			this.email = email;
			this.lastUse = lastUse;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final List<String[]> outbox = new ArrayList<>();
	private final Map<String, List<Backup>> mailBackups = new HashMap<>();
	private final java.security.SecureRandom random = new java.security.SecureRandom();
	/** A session unused for this long is expired (INVALID_SESSION_ID). */
	private long sessionLifetimeMs = 30L * 24 * 60 * 60 * 1000;
	private long lastTimestamp;

	/** Server time in ms; strictly increasing, so change logs have distinct stamps. */
	synchronized long nextTimestamp() {
		long now = System.currentTimeMillis();
		lastTimestamp = Math.max(now, lastTimestamp + 1);
		return lastTimestamp;
	}

	public synchronized void setSessionLifetimeMs(long ms) {
		sessionLifetimeMs = ms;
	}

	/** The mails the server would have sent, each {to, subject, text}. */
	public synchronized List<String[]> getOutbox() {
		return new ArrayList<>(outbox);
	}

	public synchronized Account getAccount(String email) {
		return accounts.get(emailKey(email));
	}

	/** The form an e-mail is kept under (accounts, mail backups, shares); null stays null. */
	static String emailKey(String email) {
		return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	private static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}
		int at = email.indexOf('@');
		return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".") && email.indexOf(' ') < 0;
	}

	/** The account a live session belongs to; unknown or expired sessions are refused. */
	synchronized Account accountOf(String sessionId) throws AccountError {
		Session session = sessionId == null ? null : sessions.get(sessionId);
		long now = System.currentTimeMillis();
		if (session == null || now - session.lastUse > sessionLifetimeMs) {
			if (session != null) {
				sessions.remove(sessionId);
			}
			throw new AccountError("INVALID_SESSION_ID");
		}
		Account account = accounts.get(session.email);
		if (account == null) {
			sessions.remove(sessionId);
			throw new AccountError("INVALID_SESSION_ID");
		}
		session.lastUse = now;
		return account;
	}

	public synchronized JSONObject createAccount(String email, String secret, String kind) throws AccountError, JSONException {
		if (!isEmail(email)) {
			throw new AccountError("EMAIL_NOT_SUPPORTED");
		}
		String key = emailKey(email);
		Account existing = accounts.get(key);
		// The app creates a Google or Facebook account before each login with it: the account of that
		// kind takes the sign-in's new token
		if (existing != null && existing.kind.equals(kind) && !NATIVE.equals(kind) && secret != null && !secret.isEmpty()) {
			existing.secret = secret;
			return ok();
		}
		if (existing != null) {
			throw new AccountError("EMAIL_ALREADY_EXISTS");
		}
		if (NATIVE.equals(kind)) {
			if (secret == null || secret.length() < MIN_PASSWORD_LENGTH) {
				throw new AccountError("PASSWORD_NOT_SECURE");
			}
		} else if (secret == null || secret.isEmpty()) {
			throw new AccountError("TOKEN_NOT_FOUND");
		}
		accounts.put(key, new Account(key, kind, secret));
		return ok();
	}

	public synchronized JSONObject login(String email, String secret, String kind) throws AccountError, JSONException {
		Account account = getAccount(email);
		if (account == null) {
			throw new AccountError("EMAIL_NOT_FOUND");
		}
		if (!account.kind.equals(kind) || secret == null || !secret.equals(account.secret)) {
			// backups_exist tells the app the e-mail has an account with data on the server
			JSONObject extra = new JSONObject().put("backups_exist", !account.backups.isEmpty());
			throw new AccountError(NATIVE.equals(kind) ? "INCORRECT_EMAIL_OR_PASSWORD" : "INCORRECT_EMAIL_OR_TOKEN", extra);
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, new Session(account.email, System.currentTimeMillis()));
		return ok().put("session_id", sessionId);
	}

	public synchronized JSONObject logout(String sessionId) throws AccountError, JSONException {
		accountOf(sessionId);
		sessions.remove(sessionId);
		return ok();
	}

	/**
	 * Mails a new password to a known e-mail, or creates a native account for an unknown one and
	 * mails its password. The password is what the mail carries; the stand-in keeps it in the outbox.
	 */
	public synchronized JSONObject requestPasswordReset(String email) throws AccountError, JSONException {
		if (!isEmail(email)) {
			throw new AccountError("EMAIL_NOT_SUPPORTED");
		}
		Account account = getAccount(email);
		String password = UUID.randomUUID().toString().substring(0, 8);
		if (account == null) {
			account = new Account(emailKey(email), NATIVE, password);
			accounts.put(account.email, account);
			outbox.add(new String[]{account.email, "Your new account", "Your password: " + password});
		} else if (!NATIVE.equals(account.kind)) {
			throw new AccountError("EMAIL_NOT_SUPPORTED");
		} else {
			account.secret = password;
			outbox.add(new String[]{account.email, "Password reset", "Your new password: " + password});
		}
		return ok();
	}

	/**
	 * The lock screen's passcode recovery (server.ServerClient, GET /password_recovery on
	 * service.example): when checksum is the MD5 hex of email + password, the passcode is mailed to
	 * the address (kept in the outbox) and the reply is "OK"; an ill-formed address or a wrong
	 * checksum gives "ERROR". The reply is plain text.
	 */
	public synchronized String passwordRecovery(String email, String password, String checksum) {
		if (!isEmail(email) || password == null || password.isEmpty() || checksum == null
				|| !checksum.equalsIgnoreCase(md5Hex(email + password))) {
			return "ERROR";
		}
		outbox.add(new String[]{emailKey(email), "Password recovery", "Your passcode: " + password});
		return "OK";
	}

	/**
	 * The report server of valtalio.ReportSender (reportserver.example/report/send): mails the
	 * report (its type as subject, its data as text) to the address; a bad address or no data is
	 * answered {"error": ...}, as that server does.
	 */
	public synchronized JSONObject sendReport(String email, String reportType, String data) throws JSONException {
		if (!isEmail(email) || data == null || data.isEmpty()) {
			return new JSONObject().put("error", !isEmail(email) ? "INVALID_EMAIL" : "NO_DATA");
		}
		outbox.add(new String[]{emailKey(email), reportType == null ? "report" : reportType, data});
		return new JSONObject().put("sent", true);
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized JSONObject changePassword(String sessionId, String password) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		if (!NATIVE.equals(account.kind)) {
			throw new AccountError("INVALID_TYPE");
		}
		if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
			throw new AccountError("PASSWORD_NOT_SECURE");
		}
		account.secret = password;
		// other devices must log in again
		sessions.entrySet().removeIf(e -> e.getValue().email.equals(account.email) && !e.getKey().equals(sessionId));
		return ok();
	}

	public synchronized JSONObject deleteAccount(String sessionId, AccountDocuments documents) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		documents.removeAllOf(account.email);
		accounts.remove(account.email);
		sessions.entrySet().removeIf(e -> e.getValue().email.equals(account.email));
		return ok();
	}

	public synchronized JSONObject mailing(String sessionId, Boolean value) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		if (value != null) {
			account.mailingSubscribed = value;
		}
		return ok().put("mailing_subscribed", account.mailingSubscribed);
	}

	public synchronized JSONObject allowShareInvitations(String sessionId, Boolean value) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		if (value != null) {
			account.allowShareInvitations = value;
		}
		return ok().put("allow_share_invitations", account.allowShareInvitations);
	}

	// ---- backups

	public synchronized JSONObject createBackup(String sessionId, String type, String data, String appName, String appVersion, String os) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		if (!"MANUAL".equals(type) && !"AUTOMATIC".equals(type)) {
			throw new AccountError("INVALID_TYPE");
		}
		checkBackupData(data);
		int count = 0;
		Backup oldestAutomatic = null;
		for (Backup b : account.backups) {
			if (b.type.equals(type)) {
				count++;
				if (oldestAutomatic == null || b.createdTs < oldestAutomatic.createdTs) {
					oldestAutomatic = b;
				}
			}
		}
		if ("AUTOMATIC".equals(type) && count >= MAX_AUTOMATIC_BACKUPS) {
			// the oldest automatic backup makes room for the new one
			account.backups.remove(oldestAutomatic);
		} else if ("MANUAL".equals(type) && count >= MAX_MANUAL_BACKUPS) {
			throw new AccountError("LIMIT_EXCEEDED", new JSONObject().put("max_automatic_backup_count", String.valueOf(MAX_MANUAL_BACKUPS)));
		}
		Backup backup = new Backup();
		backup.id = UUID.randomUUID().toString();
		backup.type = type;
		backup.data = data;
		backup.createdTs = nextTimestamp();
		backup.appName = appName == null ? "" : appName;
		backup.appVersion = appVersion == null ? "" : appVersion;
		backup.os = os == null ? "" : os;
		account.backups.add(backup);
		return ok();
	}

	public synchronized JSONObject listBackups(String sessionId, boolean allApps, String appName) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		JSONArray list = new JSONArray();
		SimpleDateFormat day = utc("yyyy-MM-dd");
		SimpleDateFormat time = utc("HH:mm:ss");
		List<Backup> newestFirst = new ArrayList<>(account.backups);
		newestFirst.sort((a, b) -> Long.compare(b.createdTs, a.createdTs));
		for (Backup b : newestFirst) {
			if (!allApps && appName != null && !appName.equals(b.appName)) {
				continue;
			}
			Date created = new Date(b.createdTs);
			list.put(new JSONObject()
					.put("id", b.id)
					.put("created_date", day.format(created))
					.put("created_time", time.format(created))
					.put("created_ts", b.createdTs)
					.put("app_version", b.appVersion)
					.put("type", b.type)
					.put("app_name", b.appName)
					.put("os", b.os)
					.put("app_kind_code", "W")
					.put("record_count", AccountDocuments.countRecords(b.data))
					.put("storage_size_bytes", b.data.getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
		}
		return ok().put("data", list);
	}

	/** A backup's data must be XML and at most MAX_BACKUP_BYTES long. */
	private static void checkBackupData(String data) throws AccountError {
		if (data == null || !data.trim().startsWith("<")) {
			throw new AccountError("INVALID_DATA");
		}
		if (data.length() > MAX_BACKUP_BYTES) {
			throw new AccountError("BACKUP_TOO_BIG");
		}
	}

	private Backup findBackup(Account account, String id) throws AccountError {
		for (Backup b : account.backups) {
			if (b.id.equals(id)) {
				return b;
			}
		}
		throw new AccountError("BACKUP_NOT_FOUND");
	}

	public synchronized JSONObject verifyBackup(String sessionId, String id) throws AccountError, JSONException {
		findBackup(accountOf(sessionId), id);
		return ok();
	}

	/** The backup's data as the whole reply; "" when there is no such backup. */
	public synchronized String restoreBackup(String sessionId, String id) throws AccountError {
		Account account = accountOf(sessionId);
		try {
			return findBackup(account, id).data;
		} catch (AccountError e) {
			return "";
		}
	}

	public synchronized JSONObject deleteBackup(String sessionId, String id) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		account.backups.remove(findBackup(account, id));
		return ok();
	}

	// ---- backups by e-mail and code (no account)

	/** Stores the backup under the e-mail and answers the code that gets it back. */
	public synchronized JSONObject uploadMailBackup(String email, String data) throws AccountError, JSONException {
		if (!isEmail(email)) {
			throw new AccountError("EMAIL_NOT_SUPPORTED");
		}
		checkBackupData(data);
		List<Backup> list = mailBackups.computeIfAbsent(emailKey(email), k -> new ArrayList<>());
		if (list.size() >= MAX_AUTOMATIC_BACKUPS) {
			list.remove(0);
		}
		Backup backup = new Backup();
		backup.id = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		backup.type = "MANUAL";
		backup.data = data;
		backup.createdTs = nextTimestamp();
		list.add(backup);
		return ok().put("code", backup.id);
	}

	public synchronized JSONObject downloadMailBackup(String email, String code) throws AccountError, JSONException {
		List<Backup> list = mailBackups.get(emailKey(email));
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).id.equals(code == null ? null : code.trim())) {
					return ok().put("data", list.get(i).data);
				}
			}
		}
		throw new AccountError("BACKUP_NOT_FOUND");
	}

	/** Mails the e-mail's backup codes; BACKUP_NOT_FOUND when it has none. */
	public synchronized JSONObject sendMailBackups(String email) throws AccountError, JSONException {
		List<Backup> list = mailBackups.get(emailKey(email));
		if (list == null || list.isEmpty()) {
			throw new AccountError("BACKUP_NOT_FOUND");
		}
		StringBuilder text = new StringBuilder("Your backups:");
		SimpleDateFormat day = utc("yyyy-MM-dd HH:mm");
		for (Backup b : list) {
			text.append("\n").append(day.format(new Date(b.createdTs))).append(" code ").append(b.id);
		}
		outbox.add(new String[]{emailKey(email), "Your backups", text.toString()});
		return ok();
	}

	// ---- subscriptions

	/**
	 * Records a store purchase of the product for the account; state "1" is a completed purchase.
	 * Only a token of a purchase that the store (the billing stand-in) was paid for is taken.
	 */
	public synchronized JSONObject subscribe(String sessionId, String productType, String sku, String orderId,
			String packageName, long time, String state, String token) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		if (sku == null || sku.isEmpty() || token == null || !BillingClient.isPaid(token)) {
			throw new AccountError("INVALID_DATA");
		}
		for (Account other : accounts.values()) {
			for (Subscription s : other.subscriptions) {
				if (s.token.equals(token) && other != account) {
					// one store purchase serves one account
					throw new AccountError("ALREADY_EXISTS");
				}
			}
		}
		account.subscriptions.removeIf(s -> s.token.equals(token));
		Subscription sub = new Subscription();
		sub.productType = productType;
		sub.sku = sku;
		sub.orderId = orderId;
		sub.packageName = packageName;
		sub.time = time;
		sub.state = state;
		sub.token = token;
		account.subscriptions.add(sub);
		return ok();
	}

	/** Days a product's period lasts, from its id ("…year…"/"…annual…" a year, "…week…" a week, else a month). */
	static int periodDays(String sku) {
		String s = sku.toLowerCase(Locale.ROOT);
		if (s.contains("year") || s.contains("annual")) {
			return 365;
		}
		if (s.contains("week")) {
			return 7;
		}
		return 31;
	}

	public synchronized JSONObject subscriptionStatus(String sessionId, String productType) throws AccountError, JSONException {
		Account account = accountOf(sessionId);
		long expire = 0;
		boolean any = false;
		for (Subscription s : account.subscriptions) {
			if (productType != null && !productType.equals(s.productType)) {
				continue;
			}
			any = true;
			if ("1".equals(s.state)) {
				expire = Math.max(expire, s.time + periodDays(s.sku) * 24L * 60 * 60 * 1000);
			}
		}
		boolean valid = expire > System.currentTimeMillis();
		return ok().put("expire_timestamp", expire)
				.put("valid", valid)
				.put("premium", valid)
				.put("active_subscription", valid)
				.put("canceled_subscription", any && !valid)
				// the 30-day offer is for those who never subscribed
				.put("special_offer", !any)
				.put("introductionary_offer", !any)
				.put("promotional_offer", false);
	}

	// ---- the assistant's cycle forecast

	/**
	 * Forecast of the next cycle's length from the sent lengths: the distribution of the lengths
	 * (smoothed by one day on each side), cumulated over days 1..max; max_probability_day is the
	 * most likely length plus one (the app takes it minus one as the cycle length).
	 */
	public synchronized JSONObject cycleForecast(String sessionId, String defaultCycleLength, String cycleLengths) throws AccountError, JSONException {
		accountOf(sessionId);
		int fallback;
		try {
			fallback = Integer.parseInt(defaultCycleLength);
		} catch (Exception e) {
			throw new AccountError("INVALID_DATA");
		}
		List<Integer> lengths = new ArrayList<>();
		if (cycleLengths != null) {
			for (String part : cycleLengths.split(",")) {
				try {
					int n = Integer.parseInt(part.trim());
					if (n > 0 && n < 100) {
						lengths.add(n);
					}
				} catch (NumberFormatException e) {
					// skipped
				}
			}
		}
		if (lengths.isEmpty()) {
			lengths.add(fallback > 0 ? fallback : 28);
		}
		int max = 0;
		for (int n : lengths) {
			max = Math.max(max, n);
		}
		double[] weight = new double[max + 3];
		for (int n : lengths) {
			weight[n - 1] += 0.25;
			weight[n] += 0.5;
			weight[n + 1] += 0.25;
		}
		int best = 1;
		for (int d = 1; d < weight.length; d++) {
			if (weight[d] > weight[best]) {
				best = d;
			}
		}
		JSONArray cumulative = new JSONArray();
		double sum = 0;
		for (int d = 1; d < weight.length; d++) {
			sum += weight[d] / lengths.size();
			cumulative.put(Math.min(1.0, Math.round(sum * 10000) / 10000.0));
		}
		return ok().put("max_probability_day", best + 1).put("cumulative_distribution", cumulative);
	}

	static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}

/*
 * Builds a query-string log URL from package, locale, device and launch data, signed with an MD5
 * checksum over the same values. It hands that URL to a fresh LogSender together with the
 * configured listeners and stores. sendLog lets through at most one request per requestInterval
 * for each instance. Listeners are copied into each sender at send time.
 */
package app.netlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import valvabex.AdManager;

import adplatforms.AdPlatformStore;

import app.market.DeviceType;
import app.format.ServerAddress;

import inbox.BadgeCounter;
import messages.MessageStore;

public class LogRequester {

	/**
	 * 3,600,000 ms, the minimum gap between started requests.
	 */
	private long requestInterval = 1 * 60 * 60 * 1000; // 1 hour
	/**
	 * Zero means no request has started yet, which lets the first sendLog through.
	 */
	private long lastRequestTime = 0;
	private ResultListener resultListener;
	private InterstitialListener interstitialListener;
	private WarningHandler warningHandler;
	private MessageFilter messageFilter;
	private ErrorListener errorListener;
	private CompletionListener completionListener;

	/**
	 * Adds "&" only when the buffer is non-empty, and URL-encodes the value as UTF-8. Example:
	 * ("protocol", "5") then ("package", "a b") yields "protocol=5&package=a+b". A null value
	 * leaves just "name=".
	 */
	private void appendParam(StringBuffer urlBuffer, String name, String value) {
		if (urlBuffer.length() > 0) {
			urlBuffer.append("&");
		}
		urlBuffer.append(name);
		urlBuffer.append("=");
		if (value != null) {
			try {
				urlBuffer.append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				urlBuffer.append(value);
			}
		}
	}

	/**
	 * Hashes text's bytes in the platform default charset, treating null as the empty string, and
	 * returns "" if MD5 is unavailable. Each byte becomes two lowercase characters, high nibble
	 * first, so 0xA7 gives "a7"; masking before the shift keeps the index within 0 to 15.
	 */
	private final static String md5(String text) {
		char[] hexChars = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		byte[] uniqueKey;
		byte[] hash;
		try {
			uniqueKey = (text == null ? "" : text).getBytes();
			hash = MessageDigest.getInstance("MD5").digest(uniqueKey);
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);

		for (byte b : hash) {
			hex.append(hexChars[(b & 0xF0) >> 4]).append(
					hexChars[b & 0x0F]);
		}

		return hex.toString();
	}

	/**
	 * Joins the key and every field with "_" in fixed order and hashes the result, so changing the
	 * order, a separator or any value changes the checksum. Empty fields keep their separators,
	 * and an empty lc therefore yields two adjacent underscores.
	 */
	private static String buildChecksum(String packageName,
										String market,
										String version,
										String timeZone,
										String timestamp,
										String firstLaunch,
										String lang,
										String brand,
										String model,
										String release,
										String sdk,
										String androidId,
										String lc,
										String skin) {
		String appKey = "CHECKSUM_KEY_PLACEHOLDER";

		return md5(appKey + "_" + packageName + "_" + market + "_" + version + "_" + timeZone + "_" + timestamp + "_" + firstLaunch + "_" +
				lang + "_" + brand + "_" + model + "_" + release + "_" + sdk + "_" +
				androidId + "_" + lc + "_" + skin);
	}

	private URL buildLogUrl(Context context, DeviceType adsPartner, Date firstLaunch, int skin) {
		StringBuffer urlBuffer = new StringBuffer();
		String protocol = "5";
		String packageName = context.getPackageName();
		String market = adsPartner != null ? adsPartner.getName() : "";
		String packageInfoVersion = "";
		String version = "";
		String timeZone = "";
		String timestamp = "";
		String firstapp = "";
		String lang = "";
		String brand = "";
		String model = "";
		String release = "";
		String sdk = "";
		String androidId = "";
		String skinStr = "";
		String checksum = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageInfoVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		version = packageInfoVersion;
		timeZone = TimeZone.getDefault().getID();
		timestamp = String.valueOf(System.currentTimeMillis());
		firstapp = String.valueOf(firstLaunch.getTime());

		Configuration conf = context.getResources().getConfiguration();
		Locale locale = conf.locale;
		lang = locale != null ? locale.toString() : "";

		brand = Build.MANUFACTURER;
		model = Build.MODEL;
		release = Build.VERSION.RELEASE;
		sdk = String.valueOf(Build.VERSION.SDK_INT);
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing device id is sent and hashed as the empty string.
		if (androidId == null) androidId = "";
		skinStr = String.valueOf(skin);
		// The checksum covers the values sent above with lc empty; the package-specific parameters
		// appended below are not part of it.
		checksum = buildChecksum(packageName, market, version, timeZone, timestamp, firstapp, lang, brand, model, release, sdk, androidId, "", skinStr);
		appendParam(urlBuffer, "protocol", protocol);
		appendParam(urlBuffer, "package", packageName);
		appendParam(urlBuffer, "appmarket", market);
		appendParam(urlBuffer, "appversion", version);
		appendParam(urlBuffer, "timezone", timeZone);
		appendParam(urlBuffer, "timestamp", timestamp);
		appendParam(urlBuffer, "firstlaunch", firstapp);
		appendParam(urlBuffer, "locale", lang);
		appendParam(urlBuffer, "manufacturer", brand);
		appendParam(urlBuffer, "devicemodel", model);
		appendParam(urlBuffer, "osversion", release);
		appendParam(urlBuffer, "sdk", sdk);
		appendParam(urlBuffer, "skin", skinStr);
		appendParam(urlBuffer, "deviceid", androidId);
		appendParam(urlBuffer, "checksum", checksum);

        // For this one package name only, sends lct from the "lc" preferences and, when lct is
        // non-zero, lcs as "S" or "F". Any failure while reading them sends lct=0 instead.
        if ("com.womanlogpro".equals(packageName)) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("lc", Context.MODE_PRIVATE);
                long lct = prefs.getLong("t", 0);
                boolean sff = prefs.getBoolean("s", false);
                appendParam(urlBuffer, "lct", String.valueOf(lct));
                if (lct != 0) appendParam(urlBuffer, "lcs", sff ? "S" : "F");
            } catch (Exception e) {
                e.printStackTrace();
                appendParam(urlBuffer, "lct", "0");
            }
        }

		String urlStr = ServerAddress.resolve("https://applog.example/log?" + urlBuffer.toString());
		// Stays null if the resolved string is not a valid URL; the sender's fetchLog then fails
		// inside its catch and yields no response.
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	public synchronized void sendLog(Context context, DeviceType deviceType, Date firstLaunch, int skin) {
		if (firstLaunch == null) return;
		// Proceeds only when no request has started or more than requestInterval ms have passed.
		// With a request at t, a call at t+1,000,000 returns here and one at t+3,600,001 proceeds.
		if (lastRequestTime != 0 && !(lastRequestTime != 0 && System.currentTimeMillis() - lastRequestTime > requestInterval)) {
			return;
		}
		// Taken before sending, so a failed request still blocks retries for the full interval.
		lastRequestTime = System.currentTimeMillis();

		// A fresh sender each time, since an AsyncTask can be executed only once.
		LogSender sender = new LogSender();
		sender.setResultListener(resultListener);
		sender.setInterstitialListener(interstitialListener);
		sender.setMessageFilter(messageFilter);
		sender.setWarningHandler(warningHandler);
		sender.setErrorListener(errorListener);
		sender.setShownMessages(MessageStore.getInstance(context));
		sender.setInboxStore(BadgeCounter.getInstance(context));
		sender.setEventStore(AdManager.getInstance(context));
		sender.setBannerStore(AdPlatformStore.getInstance(context));
		sender.setFirstLaunch(firstLaunch);
		sender.setCompletionListener(completionListener);

		// The sender built above creates its Handler on this thread, so delayed callbacks run here
		// and this thread needs a Looper.
		sender.execute(new URL[]{buildLogUrl(context, deviceType, firstLaunch, skin)});
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public void setMessageFilter(MessageFilter messageFilter) {
		this.messageFilter = messageFilter;
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setWarningHandler(WarningHandler warningHandler) {
		this.warningHandler = warningHandler;
	}
}

/*
 * Sends a user report to a remote server as a URL-encoded form and checks its JSON reply. Both
 * send methods build the form with appendParam (protocol, package, app version, os, optional
 * locale and options, email and text), write it to the connection, read the whole reply as UTF-8
 * and throw ReportException when the reply is not JSON or contains an "error" field. The single
 * instance is created eagerly and holds no state.
 */
package valtalio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.proactiveapp.valtalio.ReportException;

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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import platform.PlatformInfo;
import app.format.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {
    private static final ReportSender instance = new ReportSender();

    public static ReportSender getInstance() {
        return instance;
    }

    private ReportSender() {
    }

    /**
     * Produces form encoding: "&" before every pair but the first, the value URL-encoded as UTF-8,
     * the name left as is. Example: buffer "a=1", name "b", value "x y" gives "a=1&b=x+y"; a null
     * value gives just "b=".
     */
    private void appendParam(StringBuffer buffer, String name, String value) {
        if (buffer.length() > 0) {
            buffer.append("&");
        }
        buffer.append(name);
        buffer.append("=");
        if (value != null) {
            try {
                // UTF-8 is a charset every Java platform must support, so the empty catch is not
                // expected to run.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
            buffer.append(value);
        }
    }

    public void sendReport(Context context, String email, String text, List options, String reportType) throws ReportException, IOException {
        String packageName = context.getPackageName();
        StringBuffer data = new StringBuffer();
        // Only "\n" characters are removed; "\r" stays in the text.
        String reportText = text.replace("\n", "");
        appendParam(data, "protocol", String.valueOf(2));
        appendParam(data, "package", packageName);
        // A null reportType is sent as "doctorReport", whereas sendReportWithoutType leaves the
        // field out entirely.
        appendParam(data, "reportType", reportType == null ? "doctorReport" : reportType);
        String appVersion = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName0 = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName0, 0);
            // If the package cannot be found the version stays "" and is still sent as
            // "appversion=".
            appVersion = packageInfo.versionName;
        } catch (NameNotFoundException ignore) {
        }
        appendParam(data, "appversion", appVersion);
        appendParam(data, "os", PlatformInfo.CURRENT.getCode());
        Locale locale = context.getResources().getConfiguration().locale;
        String localeString = "";
        if (locale != null) {
            localeString = locale.toString();
        }
        // The locale field is sent only when a locale exists and its string is non-empty.
        if (localeString.length() > 0) {
            appendParam(data, "locale", localeString);
        }
        // Each option is cast to String and joined with commas, so ["a","b"] gives "a,b"; an empty
        // list still sends "options=".
        if (options != null) {
            StringBuffer optionBuffer = new StringBuffer();
            Iterator iterator = options.iterator();
            while (iterator.hasNext()) {
                String option = (String) iterator.next();
                if (optionBuffer.length() > 0) {
                    optionBuffer.append(",");
                }
                optionBuffer.append(option);
            }
            appendParam(data, "options", optionBuffer.toString());
        }
        appendParam(data, "email", email);
        appendParam(data, "data", reportText);
        URLConnection urlconnection = new URL(ServerAddress.resolve("https://reportserver.example/report/send")).openConnection();
        // For an HTTP connection, enabling output and writing the body makes the request a POST.
        urlconnection.setDoOutput(true);
        // The writer uses the platform default charset, but after URL encoding the body holds only
        // ASCII characters.
        OutputStreamWriter wr = new OutputStreamWriter(urlconnection.getOutputStream());
        wr.write(data.toString());
        wr.flush();
        // Getting the input stream sends the request; for an HTTP connection an error status is
        // raised here as IOException.
        InputStream inputStream = urlconnection.getInputStream();
        Writer responseWriter = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader;
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int read;
            // The reply is read in chunks of up to 1024 characters until end of stream and
            // gathered in a StringWriter.
            while ((read = reader.read(buffer)) != -1) {
                responseWriter.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        String response = responseWriter.toString();
        try {
            JSONObject json = new JSONObject(response);
            // The server reports failure through an "error" field whose string becomes the
            // ReportException message; any other JSON object counts as success.
            if (json.has("error")) {
                throw new ReportException(json.getString("error"));
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object, such as an empty body or HTML, ends up here.
            throw new ReportException("Error parsing JSON response", e);
        }
    }

    /**
     * Same request and reply handling as sendReport, but no reportType field is sent at all.
     */
    public void sendReportWithoutType(Context context, String email, String text, List options) throws ReportException, IOException {
        String packageName = context.getPackageName();
        StringBuffer data = new StringBuffer();
        String reportText = text.replace("\n", "");
        appendParam(data, "protocol", String.valueOf(2));
        appendParam(data, "package", packageName);
        String appVersion = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName0 = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName0, 0);
            appVersion = packageInfo.versionName;
        } catch (NameNotFoundException ignore) {
        }
        appendParam(data, "appversion", appVersion);
        appendParam(data, "os", PlatformInfo.CURRENT.getCode());
        Locale locale = context.getResources().getConfiguration().locale;
        String localeString = "";
        if (locale != null) {
            localeString = locale.toString();
        }
        if (localeString.length() > 0) {
            appendParam(data, "locale", localeString);
        }
        if (options != null) {
            StringBuffer optionBuffer = new StringBuffer();
            Iterator iterator = options.iterator();
            while (iterator.hasNext()) {
                String option = (String) iterator.next();
                if (optionBuffer.length() > 0) {
                    optionBuffer.append(",");
                }
                optionBuffer.append(option);
            }
            appendParam(data, "options", optionBuffer.toString());
        }
        appendParam(data, "email", email);
        appendParam(data, "data", reportText);
        URLConnection urlconnection = new URL(ServerAddress.resolve("https://reportserver.example/report/send")).openConnection();
        urlconnection.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(urlconnection.getOutputStream());
        wr.write(data.toString());
        wr.flush();
        InputStream inputStream = urlconnection.getInputStream();
        Writer responseWriter = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader;
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int read;
            while ((read = reader.read(buffer)) != -1) {
                responseWriter.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        String response = responseWriter.toString();
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("error")) {
                throw new ReportException(json.getString("error"));
            }
        } catch (JSONException e) {
            throw new ReportException("Error parsing JSON response", e);
        }
    }
}

// Stand-in for the account server (see AccountServer): its cloud documents, change logs and shares.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import server.AccountServer.AccountError;

/**
 * STAND-IN cloud documents of the account server (see AccountServer): one document per account and
 * app kind, holding the app's full XML, its change log (FULL documents and PARTIAL XML-patch diffs,
 * which the server applies to the stored document) and its shares with other accounts.
 */
public class AccountDocuments {

	/** Seconds the app should wait before it asks for changes again. */
	public static final int NEXT_REQUEST_INTERVAL_SEC = 360;

	static class Change {
		long timestamp;
		String data;
		String type;
		String commentEnglish;
		String commentLocale;
		String clientId;
	}

	static class Share {
		String email;
		String title;
		boolean accepted;
		/** When it was last accepted (a change timestamp): devices that last synced before it do not hold the document. */
		long acceptedAt;
		boolean rejected;
		boolean revoked;
	}

	static class CloudDocument {
		String key;
		String owner;
		String appKindCode;
		String data;
		long lastTimestamp;
		final List<Change> changes = new ArrayList<>();
		final Map<String, Share> shares = new LinkedHashMap<>();
	}

	private final AccountStore store;
	private final Map<String, CloudDocument> byKey = new LinkedHashMap<>();

	AccountDocuments(AccountStore store) {
		this.store = store;
	}

	private CloudDocument owned(String email, String appKindCode) {
		for (CloudDocument doc : byKey.values()) {
			if (doc.owner.equals(email) && (appKindCode == null || doc.appKindCode.equals(appKindCode))) {
				return doc;
			}
		}
		return null;
	}

	private CloudDocument ownedOrFail(String email, String appKindCode) throws AccountError {
		CloudDocument doc = owned(email, appKindCode);
		if (doc == null) {
			throw new AccountError("DOCUMENT_NOT_FOUND");
		}
		return doc;
	}

	/** own (when not null), then the documents shared with email that it accepted and that are not revoked. */
	private List<CloudDocument> ownAndAcceptedShares(CloudDocument own, String email) {
		List<CloudDocument> docs = new ArrayList<>();
		if (own != null) {
			docs.add(own);
		}
		for (CloudDocument doc : byKey.values()) {
			Share share = doc.shares.get(email);
			if (share != null && share.accepted && !share.rejected && !share.revoked) {
				docs.add(doc);
			}
		}
		return docs;
	}

	/** The invitations sent to email, as the app's Invitation JSON (email = the owner's). */
	private JSONArray invitationsFor(String email) throws JSONException {
		JSONArray list = new JSONArray();
		for (CloudDocument doc : byKey.values()) {
			Share share = doc.shares.get(email);
			if (share != null) {
				list.put(shareJson(doc.owner, share, doc));
			}
		}
		return list;
	}

	private static JSONObject shareJson(String email, Share share, CloudDocument doc) throws JSONException {
		JSONObject json = new JSONObject().put("email", email).put("document_key", doc.key)
				.put("accepted", share.accepted).put("rejected", share.rejected).put("revoked", share.revoked);
		if (share.title != null) {
			json.put("title", share.title);
		}
		return json;
	}

	private Change addChange(CloudDocument doc, String data, String type, String commentEnglish, String commentLocale, String clientId) {
		Change change = new Change();
		change.timestamp = store.nextTimestamp();
		change.data = data;
		change.type = type;
		change.commentEnglish = commentEnglish;
		change.commentLocale = commentLocale;
		change.clientId = clientId;
		doc.changes.add(change);
		doc.lastTimestamp = change.timestamp;
		return change;
	}

	public synchronized JSONObject checkDocument(String sessionId, String appKindCode) throws AccountError, JSONException {
		CloudDocument doc = ownedOrFail(store.accountOf(sessionId).email, appKindCode);
		return AccountStore.ok().put("document_key", doc.key).put("last_timestamp", doc.lastTimestamp)
				.put("record_count", countRecords(doc.data));
	}

	public synchronized JSONObject addDocument(String sessionId, String appKindCode, String data, String commentEnglish,
			String commentLocale, String profileCount, String recordCount, String minDate, String maxDate) throws AccountError, JSONException {
		String email = store.accountOf(sessionId).email;
		if (owned(email, appKindCode) != null) {
			throw new AccountError("ALREADY_EXISTS");
		}
		if (data == null || parse(data) == null) {
			throw new AccountError("INVALID_DATA");
		}
		CloudDocument doc = new CloudDocument();
		doc.key = UUID.randomUUID().toString();
		doc.owner = email;
		doc.appKindCode = appKindCode == null ? "W" : appKindCode;
		doc.data = data.replace("\n", "");
		byKey.put(doc.key, doc);
		addChange(doc, doc.data, "FULL", commentEnglish, commentLocale, null);
		return AccountStore.ok().put("document_key", doc.key).put("last_change_timestamp", doc.lastTimestamp);
	}

	public synchronized JSONObject deleteDocument(String sessionId, String appKindCode) throws AccountError, JSONException {
		CloudDocument doc = ownedOrFail(store.accountOf(sessionId).email, appKindCode);
		byKey.remove(doc.key);
		return AccountStore.ok();
	}

	public synchronized JSONObject pullDocuments(String sessionId, String appKindCode, long timestamp) throws AccountError, JSONException {
		String email = store.accountOf(sessionId).email;
		CloudDocument own = owned(email, appKindCode);
		JSONArray documents = new JSONArray();
		long last = 0;
		for (CloudDocument doc : ownAndAcceptedShares(own, email)) {
			last = Math.max(last, doc.lastTimestamp);
			if (doc.lastTimestamp > timestamp) {
				documents.put(new JSONObject().put("document_key", doc.key).put("data", doc.data));
			}
		}
		return AccountStore.ok().put("owned_document_key", own == null ? "" : own.key)
				.put("last_change_timestamp", last)
				.put("shares", invitationsFor(email))
				.put("documents", documents);
	}

	public synchronized JSONObject pullChanges(String sessionId, String appKindCode, String documentKey, long fromTimestamp,
			boolean includeData) throws AccountError, JSONException {
		String email = store.accountOf(sessionId).email;
		CloudDocument own = owned(email, appKindCode);
		List<CloudDocument> docs = documentKey != null && !documentKey.isEmpty()
				? Collections.singletonList(readable(email, documentKey)) : ownAndAcceptedShares(own, email);
		List<Object[]> found = new ArrayList<>();
		long last = Math.max(0, fromTimestamp - 1);
		for (CloudDocument doc : docs) {
			last = Math.max(last, doc.lastTimestamp);
			for (Change change : doc.changes) {
				if (change.timestamp >= fromTimestamp) {
					found.add(new Object[]{doc, change});
				}
			}
		}
		found.sort((a, b) -> Long.compare(((Change) a[1]).timestamp, ((Change) b[1]).timestamp));
		JSONArray changes = new JSONArray();
		java.text.SimpleDateFormat day = AccountStore.utc("yyyy-MM-dd");
		java.text.SimpleDateFormat time = AccountStore.utc("HH:mm:ss");
		for (Object[] pair : found) {
			CloudDocument doc = (CloudDocument) pair[0];
			Change change = (Change) pair[1];
			Date when = new Date(change.timestamp);
			JSONObject json = new JSONObject().put("document_key", doc.key)
					.put("data", includeData ? change.data : "")
					.put("registered_date", day.format(when))
					.put("registered_time", time.format(when))
					.put("type", change.type);
			if (change.commentEnglish != null) {
				json.put("comment_english", change.commentEnglish);
			}
			if (change.commentLocale != null) {
				json.put("comment_locale", change.commentLocale);
			}
			if (change.clientId != null) {
				json.put("client_id", change.clientId);
			}
			changes.put(json);
		}
		JSONObject reply = AccountStore.ok();
		if (own != null) {
			reply.put("owned_document_key", own.key);
		}
		return reply.put("last_change_timestamp", last)
				.put("next_request_interval_sec", NEXT_REQUEST_INTERVAL_SEC)
				.put("shares", invitationsFor(email))
				.put("changes", changes);
	}

	/** A document email owns, or one shared with it that it has not rejected and that is not revoked. */
	private CloudDocument readable(String email, String documentKey) throws AccountError {
		CloudDocument doc = byKey.get(documentKey);
		if (doc == null) {
			throw new AccountError("DOCUMENT_NOT_FOUND");
		}
		if (doc.owner.equals(email)) {
			return doc;
		}
		Share share = doc.shares.get(email);
		if (share == null || share.rejected || share.revoked) {
			throw new AccountError("DOCUMENT_NOT_FOUND");
		}
		return doc;
	}

	/**
	 * The whole document when it changed, or its share with the caller was accepted, at or after
	 * timestamp (the device's last change timestamp + 1: a device that synced before the acceptance
	 * does not hold the document yet), else empty data.
	 */
	public synchronized JSONObject pullDocument(String sessionId, String documentKey, long timestamp) throws AccountError, JSONException {
		String email = store.accountOf(sessionId).email;
		CloudDocument doc = readable(email, documentKey);
		Share share = doc.shares.get(email);
		boolean newToDevice = doc.lastTimestamp >= timestamp || share != null && share.acceptedAt >= timestamp;
		return AccountStore.ok().put("data", newToDevice ? doc.data : "")
				.put("last_change_timestamp", doc.lastTimestamp);
	}

	public synchronized JSONObject pushChange(String sessionId, String appKindCode, String data, String type,
			String commentEnglish, String commentLocale, String clientId) throws AccountError, JSONException {
		CloudDocument doc = ownedOrFail(store.accountOf(sessionId).email, appKindCode);
		if (data == null || data.isEmpty()) {
			throw new AccountError("INVALID_DATA");
		}
		if ("FULL".equals(type)) {
			if (parse(data) == null) {
				throw new AccountError("INVALID_DATA");
			}
			doc.data = data;
		} else if ("PARTIAL".equals(type)) {
			String patched = applyPatch(doc.data, data);
			if (patched == null) {
				throw new AccountError("INVALID_DATA");
			}
			doc.data = patched;
		} else {
			throw new AccountError("INVALID_TYPE");
		}
		Change change = addChange(doc, data, type, commentEnglish, commentLocale, clientId);
		return AccountStore.ok().put("timestamp", change.timestamp);
	}

	public synchronized JSONObject shareDocument(String sessionId, String appKindCode, String email, String title) throws AccountError, JSONException {
		AccountStore.Account owner = store.accountOf(sessionId);
		CloudDocument doc = ownedOrFail(owner.email, appKindCode);
		String invitee = email == null ? "" : AccountStore.emailKey(email);
		if (invitee.equals(owner.email)) {
			throw new AccountError("CANT_SHARE_WITH_YOURSELF");
		}
		AccountStore.Account other = store.getAccount(invitee);
		if (other == null) {
			throw new AccountError("EMAIL_NOT_FOUND");
		}
		if (!other.allowShareInvitations) {
			throw new AccountError("SHARE_INVITATIONS_NOT_ALLOWED");
		}
		Share share = doc.shares.get(invitee);
		if (share != null && !share.revoked && !share.rejected) {
			throw new AccountError("ALREADY_SHARED");
		}
		share = new Share();
		share.email = invitee;
		share.title = title;
		doc.shares.put(invitee, share);
		return AccountStore.ok();
	}

	public synchronized JSONObject listOwnedShares(String sessionId, String appKindCode) throws AccountError, JSONException {
		CloudDocument doc = owned(store.accountOf(sessionId).email, appKindCode);
		JSONArray list = new JSONArray();
		if (doc != null) {
			for (Share share : doc.shares.values()) {
				list.put(shareJson(share.email, share, doc));
			}
		}
		return AccountStore.ok().put("shares", list);
	}

	public synchronized JSONObject listSharedWithMe(String sessionId) throws AccountError, JSONException {
		return AccountStore.ok().put("shares", invitationsFor(store.accountOf(sessionId).email));
	}

	public synchronized JSONObject answerShare(String sessionId, String documentKey, boolean accept) throws AccountError, JSONException {
		String email = store.accountOf(sessionId).email;
		CloudDocument doc = documentKey == null ? null : byKey.get(documentKey);
		Share share = doc == null ? null : doc.shares.get(email);
		if (share == null) {
			throw new AccountError("DOCUMENT_NOT_FOUND");
		}
		if (share.revoked || share.rejected && !accept) {
			// an ended share is removed from the list when it is turned down again
			doc.shares.remove(email);
			return AccountStore.ok();
		}
		share.accepted = accept;
		if (accept) {
			share.acceptedAt = store.nextTimestamp();
		}
		share.rejected = !accept;
		return AccountStore.ok();
	}

	public synchronized JSONObject revokeShare(String sessionId, String appKindCode, String email) throws AccountError, JSONException {
		CloudDocument doc = ownedOrFail(store.accountOf(sessionId).email, appKindCode);
		Share share = doc.shares.get(AccountStore.emailKey(email));
		if (share == null) {
			throw new AccountError("EMAIL_NOT_FOUND");
		}
		if (share.revoked || share.rejected) {
			// an ended share is removed from the list when it is revoked again
			doc.shares.remove(share.email);
			return AccountStore.ok();
		}
		share.revoked = true;
		return AccountStore.ok();
	}

	/** A deleted account's documents go, and its shares with others are revoked. */
	synchronized void removeAllOf(String email) {
		byKey.values().removeIf(doc -> doc.owner.equals(email));
		for (CloudDocument doc : byKey.values()) {
			Share share = doc.shares.get(email);
			if (share != null) {
				share.revoked = true;
			}
		}
	}

	/** The number of Record elements in the app's XML. */
	static int countRecords(String xml) {
		if (xml == null) {
			return 0;
		}
		Matcher m = Pattern.compile("<Record[\\s/>]").matcher(xml);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	private static Document parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Applies an XML-patch diff (add / replace / remove with XPath selectors in sel or msel, add
	 * with type="@name" for an attribute) to the document; null when the diff does not parse or a
	 * selector matches nothing.
	 */
	static String applyPatch(String documentXml, String diffXml) {
		Document doc = parse(documentXml);
		Document diff = parse(diffXml);
		if (doc == null || diff == null) {
			return null;
		}
		try {
			NodeList ops = diff.getDocumentElement().getChildNodes();
			for (int i = 0; i < ops.getLength(); i++) {
				if (!(ops.item(i) instanceof Element)) {
					continue;
				}
				Element op = (Element) ops.item(i);
				String sel = op.hasAttribute("sel") ? op.getAttribute("sel") : op.getAttribute("msel");
				NodeList targets = (NodeList) XPathFactory.newInstance().newXPath().evaluate(sel, doc, XPathConstants.NODESET);
				if (targets.getLength() == 0) {
					return null;
				}
				for (int t = 0; t < targets.getLength(); t++) {
					Node target = targets.item(t);
					switch (op.getTagName()) {
						case "add":
							if (op.getAttribute("type").startsWith("@")) {
								((Element) target).setAttribute(op.getAttribute("type").substring(1), op.getTextContent());
							} else {
								for (Node child = op.getFirstChild(); child != null; child = child.getNextSibling()) {
									target.appendChild(doc.importNode(child, true));
								}
							}
							break;
						case "replace":
							if (target instanceof Attr) {
								((Attr) target).setValue(op.getTextContent());
							} else {
								Node parent = target.getParentNode();
								for (Node child = op.getFirstChild(); child != null; child = child.getNextSibling()) {
									parent.insertBefore(doc.importNode(child, true), target);
								}
								parent.removeChild(target);
							}
							break;
						case "remove":
							if (target instanceof Attr) {
								Attr attr = (Attr) target;
								attr.getOwnerElement().removeAttributeNode(attr);
							} else {
								target.getParentNode().removeChild(target);
							}
							break;
						default:
							return null;
					}
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString().replace("\n", "");
		} catch (Exception e) {
			return null;
		}
	}
}

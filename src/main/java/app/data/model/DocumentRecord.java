/*
 * Reads one stored document from JSON. Key, data, registration date and time, and type are
 * required and throw JSONException when missing; the two comment fields and the client id are
 * optional.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentRecord {

    private String data;
    private String documentKey;
    private String registeredDate;
    private String registeredTime;
    private String type;
    private String commentEnglish;
    private String commentLocale;
    private String clientId;


    public DocumentRecord(JSONObject documentJson) throws JSONException
    {
        documentKey = documentJson.getString("document_key");
        data = documentJson.getString("data");
        registeredDate = documentJson.getString("registered_date");
        registeredTime = documentJson.getString("registered_time");
        type = documentJson.getString("type");

        // An absent optional key leaves its field null, so getClientId returns null for a record
        // without client_id, and callers must check before using it.
        if (documentJson.has("comment_english")) {
            commentEnglish = documentJson.getString("comment_english");
        }
        if (documentJson.has("comment_locale")) {
            commentLocale = documentJson.getString("comment_locale");
        }
        if (documentJson.has("client_id")) {
            clientId = documentJson.getString("client_id");
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getData() {
        return data;
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getType() {
        return type;
    }
}

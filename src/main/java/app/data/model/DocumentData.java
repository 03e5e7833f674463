/*
 * Pairs a document key with its data string, set either directly or from a JSON object in which
 * both document_key and data are required, so a missing key throws JSONException.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentData {

    private String documentKey;
    private String data;


    public DocumentData(String key, String doc) {
        documentKey = key;
        data = doc;
    }

    public DocumentData(JSONObject documentDataJson) throws JSONException
    {
        documentKey = documentDataJson.getString("document_key");
        data = documentDataJson.getString("data");
    }


    public String getData() {
        return data;
    }

    public String getDocumentKey() {
        return documentKey;
    }
}

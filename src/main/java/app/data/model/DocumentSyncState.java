/*
 * Holds a record count and a last timestamp for one document key, parsed from JSON and adjustable
 * afterwards through the setters.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentSyncState {

    private String documentKey;
    private long recordCount;
    private long lastTimestamp;


    /**
     * document_key and last_timestamp are required and throw JSONException when missing.
     * record_count is optional and leaves the count at 0, so a state without it looks the same as
     * one with an explicit 0.
     */
    public DocumentSyncState(JSONObject documentSyncStateJSON) throws JSONException
    {
        documentKey = documentSyncStateJSON.getString("document_key");

        if (documentSyncStateJSON.has("record_count")) {
            setRecordCount(documentSyncStateJSON.getLong("record_count"));
        }
        setLastTimestamp(documentSyncStateJSON.getLong("last_timestamp"));
    }


    public String getDocumentKey() {
        return documentKey;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
    }
}

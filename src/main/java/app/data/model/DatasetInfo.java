/*
 * Holds the metadata of one dataset, built either from an id alone or from a JSON object with
 * named fields. Getters expose most fields, and a few setters let callers overwrite the creation
 * timestamp, sync timestamp, OS and type after construction.
 */
package app.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DatasetInfo {

    private String appName;
    private String appVersion;
    private long createdTs;
    /**
     * syncTimestamp is never read from JSON; it stays 0 until setSyncTimestamp is called.
     */
    private long syncTimestamp;
    private String datasetId;
    private String os;
    private long recordCount;
    private long storageSizeBytes;
    private String type;
    private String appKindCode;
    private String createdDate;
    private String createdTime;


    /**
     * Only the id is set here; every other String field stays null and every long stays 0 until a
     * setter is called.
     */
    public DatasetInfo(String datasetId) {
        this.datasetId = datasetId;
    }

    /**
     * Every key read here with getString or getLong is required, and a missing one throws
     * JSONException. Only record_count and storage_size_bytes are optional; when absent they stay
     * 0.
     */
    public DatasetInfo(JSONObject datasetJson) throws JSONException {
        createdDate = datasetJson.getString("created_date");
        datasetId = datasetJson.getString("id");
        if (datasetJson.has("record_count")) {
            recordCount = datasetJson.getLong("record_count");
        }
        if (datasetJson.has("storage_size_bytes")) {
            storageSizeBytes = datasetJson.getLong("storage_size_bytes");
        }
        appVersion = datasetJson.getString("app_version");
        createdTime = datasetJson.getString("created_time");
        type = datasetJson.getString("type");
        appName = datasetJson.getString("app_name");

        createdTs = datasetJson.getLong("created_ts");
        os = datasetJson.getString("os");


        appKindCode = datasetJson.getString("app_kind_code");

    }


    public String getAppName() {
        return appName;
    }
    public String getAppVersion() {
        return appVersion;
    }


    public long getCreatedTs() {
        return createdTs;
    }
    public long getSyncTimestamp() {
        return syncTimestamp;
    }


    public String getDatasetId() {
        return datasetId;
    }
    public String getOs() {
        return os;
    }
    public long getRecordCount() {
        return recordCount;
    }


    public long getStorageSizeBytes() {
        return storageSizeBytes;
    }
    public String getType() {
        return type;
    }


    public void setCreatedTs(long docTimestamp) {
        createdTs = docTimestamp;
    }
    public void setSyncTimestamp(long docTimestamp) {
        syncTimestamp = docTimestamp;
    }


    public void setOs(String docOs) {
        os = docOs;
    }
    public void setType(String docType) {
        type = docType;
    }
}

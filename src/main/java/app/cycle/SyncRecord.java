/*
 * Plain holder for one sync log entry. Every value except the long pk is kept as a String, counts
 * and dates included, so any caller needing numbers or dates must parse them. KEYS lists the
 * stored names in the same order as the fields, and clone gives a shallow field copy. Nothing here
 * validates or converts values.
 */
package app.cycle;

public class SyncRecord implements Cloneable {
  /**
   * Fourteen names, one per field and in the same order as the declarations below, lower-cased
   * without separators.
   */
  public final static String[] KEYS = {"pk", "commentenglish", "commentlocale", "changedata",
          "operationtype", "objecttype", "recordtype", "recorddate", "cloudid", "profilecount", "recordcount", "mindate",
          "maxdate", "clientid"};
  private long pk;
  private String commentEnglish;
  private String commentLocale;
  private String changeData;
  private String operationType;
  private String objectType;
  private String recordType;
  private String recordDate;
  private String cloudId;
  /**
   * profileCount and recordCount are Strings, so an empty or non-numeric value is stored exactly
   * as given.
   */
  private String profileCount;
  private String recordCount;
  /**
   * minDate and maxDate, like recordDate, are kept as text, and no date format is enforced here.
   */
  private String minDate;
  private String maxDate;
  private String clientId;

  public SyncRecord() {
  }

  public void setCommentLocale(String commentLocale) {
    this.commentLocale = commentLocale;
  }

  public void setMaxDate(String maxDate) {
    this.maxDate = maxDate;
  }

  public void setMinDate(String minDate) {
    this.minDate = minDate;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public void setOperationType(String operationType) {
    this.operationType = operationType;
  }

  public void setPk(long pk) {
    this.pk = pk;
  }

  public void setProfileCount(String profileCount) {
    this.profileCount = profileCount;
  }

  public void setRecordCount(String recordCount) {
    this.recordCount = recordCount;
  }

  public void setRecordDate(String recordDate) {
    this.recordDate = recordDate;
  }

  public void setRecordType(String recordType) {
    this.recordType = recordType;
  }

  public String getChangeData() {
    return changeData;
  }

  public String getClientId() {
    return clientId;
  }

  /**
   * Strings are immutable, so the shallow copy acts as independent; unlike Product and Settings2
   * there is no copy wrapper, so callers must handle CloneNotSupportedException.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public String getCloudId() {
    return cloudId;
  }

  public String getCommentEnglish() {
    return commentEnglish;
  }

  public String getCommentLocale() {
    return commentLocale;
  }

  public String getMaxDate() {
    return maxDate;
  }

  public String getMinDate() {
    return minDate;
  }

  public String getObjectType() {
    return objectType;
  }

  public String getOperationType() {
    return operationType;
  }

  public long getPk() {
    return pk;
  }

  public String getProfileCount() {
    return profileCount;
  }

  public String getRecordCount() {
    return recordCount;
  }

  public String getRecordDate() {
    return recordDate;
  }

  public String getRecordType() {
    return recordType;
  }

  public void setChangeData(String changeData) {
    this.changeData = changeData;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setCloudId(String cloudId) {
    this.cloudId = cloudId;
  }

  public void setCommentEnglish(String commentEnglish) {
    this.commentEnglish = commentEnglish;
  }
}

/*
 * Holds the app's user settings as plain fields with getters and setters, plus createDefault for a
 * fresh profile and copy for a shallow duplicate. The alias accessors and derived checks near the
 * end read or write the same underlying flags, so changing one field can change several answers at
 * once. cloudSync drives the account, restore-lock and sync-pause answers. localOnly drives
 * sharing and server restore. automaticBackupEmail drives the PLUS forecast.
 */
package app.cycle;

import java.util.Date;
import java.util.Locale;

public class Settings2 implements Cloneable {
  /**
   * Names of the stored settings; nothing in this class reads the array, and some names, such as
   * automaticbackupaccount and sexmasturbationenabled, have no field here.
   */
  public final static String[] KEYS = {"password", "locale", "weekstart", "temperaturescale",
          "firstlaunch", "email", "weightscale", "skin", "automaticbackupsdcard",
          "automaticbackupserver", "lastautomaticbackupsdcard", "lastautomaticbackupserver",
          "automaticbackupemailregularity", "lastmanualbackupsdcard", "lastmanualbackupserver", "moonphase",
          "sextimeenabled", "sexcondomenabled", "sexorgasmenabled", "landscapemode", "cycledaynumbering",
          "showinfoline", "automaticbackupaccount", "lastautomaticbackupaccount", "lastmanualbackupaccount",
          "showinfolinechance", "sexmasturbationenabled", "cloudsync", "intelligentassistant", "subscriptionactive",
          "heightscale", "biometricactive"};
  /**
   * cycleDayNumbering is read by isPremium and isNextPeriodShown; createDefault sets it true, so a
   * default profile is premium through this flag alone.
   */
  private boolean cycleDayNumbering;
  /**
   * cloudSync backs getCloudSync, isAccountActive and isRestoreLocked, and setSyncPaused writes
   * its inverse; createDefault starts it false.
   */
  private boolean cloudSync;
  private boolean weightScaleEnabled;
  private boolean moonPhaseEnabled;
  private boolean sexCondomEnabled;
  private boolean sexOrgasmEnabled;
  private boolean sexTimeEnabled;
  private boolean showInfoLine;
  private boolean automaticBackupServer;
  private boolean automaticBackupSdCard;
  /**
   * automaticBackupEmail also serves as the PLUS forecast flag through isPlusEnabled and
   * setForecastPlus; createDefault sets it false.
   */
  private boolean automaticBackupEmail;
  private String email;
  private Locale locale;
  private String password;
  private int weekStart;
  private TemperatureUnit temperatureUnit;
  private WeightUnit weightScale;
  private Date firstLaunch;
  private Skin skin;
  private Date lastAutomaticBackupServer;
  private Date lastAutomaticBackupSdCard;
  private Date lastAutomaticBackup;
  private Date lastManualBackup;
  private Date lastSync;
  private LengthUnit heightScale;
  /**
   * subscriptionActive feeds isPremium and isFertilityShown; createDefault sets it true.
   */
  private boolean subscriptionActive;
  private boolean landscapeMode;
  private boolean intelligentAssistant;
  private boolean intelligentEnabled;
  private Date creationDate;
  private boolean biometricActive;
  private ShowMode cycle;
  /**
   * localOnly is written by setLocalOnly and, inverted, by setSharingEnabled, and isRestoreBlocked
   * reads it; createDefault leaves it false.
   */
  private boolean localOnly;

  public boolean getBiometricActive() {
    return biometricActive;
  }

  public boolean isBackupDisabled() {
    // Returns false unconditionally; no field affects the answer.
    return false;
  }

  public void setCycle(ShowMode cycle) {
    this.cycle = cycle;
  }

  /**
   * Local-only mode: the user chose to keep the data on the device, without cloud sync.
   */
  public boolean isLocalOnly() {
    return localOnly;
  }

  public void setLocalOnly(boolean localOnly) {
    this.localOnly = localOnly;
  }

  public boolean getAutomaticBackupSdCard() {
    return automaticBackupSdCard;
  }

  public boolean getAutomaticBackupServer() {
    return automaticBackupServer;
  }

  public void setAutomaticBackupSdCard(boolean automaticBackupSdCard) {
    this.automaticBackupSdCard = automaticBackupSdCard;
  }

  public void setAutomaticBackupServer(boolean automaticBackupServer) {
    this.automaticBackupServer = automaticBackupServer;
  }

  public boolean getWeightScaleEnabled() {
    return weightScaleEnabled;
  }

  public void setWeightScaleEnabled(boolean weightScaleEnabled) {
    this.weightScaleEnabled = weightScaleEnabled;
  }

  public void setBiometricActive(boolean biometricActive) {
    this.biometricActive = biometricActive;
  }

  public boolean getCloudSync() {
    return cloudSync;
  }

  public void setCloudSync(boolean cloudSync) {
    this.cloudSync = cloudSync;
  }

  public boolean getIntelligentAssistant() {
    return intelligentAssistant;
  }

  public void setIntelligentAssistant(boolean intelligentAssistant) {
    this.intelligentAssistant = intelligentAssistant;
  }

  public boolean isPremium() {
    // Either flag is enough: cycleDayNumbering true with subscriptionActive false still gives
    // true, and only both false gives false.
    return (cycleDayNumbering || subscriptionActive);
  }

  public boolean getAutomaticBackupEmail() {
    return automaticBackupEmail;
  }

  public void setAutomaticBackupEmail(boolean automaticBackupEmail) {
    this.automaticBackupEmail = automaticBackupEmail;
  }

  public void setLandscapeMode(boolean landscapeMode) {
    this.landscapeMode = landscapeMode;
  }

  public boolean getMoonPhaseEnabled() {
    return moonPhaseEnabled;
  }

  public boolean getSexCondomEnabled() {
    return sexCondomEnabled;
  }

  public boolean getShowInfoLine() {
    return showInfoLine;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public boolean getSexOrgasmEnabled() {
    return sexOrgasmEnabled;
  }

  public Settings2() {
    super();
  }

  public boolean getSexTimeEnabled() {
    return sexTimeEnabled;
  }

  /**
   * Builds a new profile with explicit values for most flags. Fields it does not set keep Java
   * defaults: weekStart is 0; temperatureUnit, weightScale, heightScale, cycle, firstLaunch,
   * lastSync and every backup date are null; moonPhaseEnabled, automaticBackupServer,
   * automaticBackupSdCard and localOnly are false.
   */
  public static Settings2 createDefault() {
    Settings2 result = new Settings2();
    result.setPassword(null);
    result.setLocale(null);
    result.setEmail(null);
    result.setSkin(Skin.DEFAULT);
    result.setSexTimeEnabled(true);

    result.setSexCondomEnabled(true);
    result.setSexOrgasmEnabled(true);
    result.setShowInfoLine(false);
    result.setLandscapeMode(false);
    result.setIntelligentAssistant(true);
    result.setCycleDayNumbering(true);
    result.setSubscriptionActive(true);
    result.setBiometricActive(true);
    // creationDate is the moment of the call, so two defaults built at different times differ in
    // this field.
    result.setCreationDate(new Date());
    result.setCloudSync(false);
    result.setAutomaticBackupEmail(false);
    result.setIntelligentEnabled(false);
    result.setWeightScaleEnabled(false);
    return result;
  }

  public void setHeightScale(LengthUnit heightScale) {
    this.heightScale = heightScale;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public boolean getCycleDayNumbering() {
    return cycleDayNumbering;
  }

  public boolean getSubscriptionActive() {
    return subscriptionActive;
  }

  public void setSubscriptionActive(boolean subscriptionActive) {
    this.subscriptionActive = subscriptionActive;
  }

  public boolean getLandscapeMode() {
    return landscapeMode;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSexCondomEnabled(boolean sexCondomEnabled) {
    this.sexCondomEnabled = sexCondomEnabled;
  }

  public void setMoonPhaseEnabled(boolean moonPhaseEnabled) {
    this.moonPhaseEnabled = moonPhaseEnabled;
  }

  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so the Date fields refer to the same objects in both
    // copies and mutating a Date through one shows in the other.
    return (Settings2) super.clone();
  }

  public void setShowInfoLine(boolean showInfoLine) {
    this.showInfoLine = showInfoLine;
  }

  public void setSexOrgasmEnabled(boolean sexOrgasmEnabled) {
    this.sexOrgasmEnabled = sexOrgasmEnabled;
  }

  public Locale getLocale() {
    return locale;
  }

  public Skin getSkin() {
    return skin;
  }

  public void setSkin(Skin skin) {
    this.skin = skin;
  }

  public void setLastManualBackup(Date lastManualBackup) {
    this.lastManualBackup = lastManualBackup;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
    this.temperatureUnit = temperatureUnit;
  }

  public void setWeightScale(WeightUnit weightScale) {
    this.weightScale = weightScale;
  }

  public void setWeekStart(int weekStart) {
    this.weekStart = weekStart;
  }

  public void setSexTimeEnabled(boolean sexTimeEnabled) {
    this.sexTimeEnabled = sexTimeEnabled;
  }

  public String getPassword() {
    return password;
  }

  public TemperatureUnit getTemperatureUnit() {
    return temperatureUnit;
  }

  public int getWeekStart() {
    return weekStart;
  }

  public String getEmail() {
    return email;
  }

  public Settings2 copy() {
    try {
      // copy hides the checked exception; since the class implements Cloneable, the catch branch
      // is not expected to run.
      return (Settings2) this.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  public Date getLastAutomaticBackupSdCard() {
    return lastAutomaticBackupSdCard;
  }

  public void setLastAutomaticBackupSdCard(Date lastAutomaticBackupSdCard) {
    this.lastAutomaticBackupSdCard = lastAutomaticBackupSdCard;
  }

  public Date getLastAutomaticBackupServer() {
    return lastAutomaticBackupServer;
  }

  public void setLastAutomaticBackupServer(Date lastAutomaticBackupServer) {
    this.lastAutomaticBackupServer = lastAutomaticBackupServer;
  }

  public Date getLastAutomaticBackup() {
    return lastAutomaticBackup;
  }

  public void setLastAutomaticBackup(Date lastAutomaticBackup) {
    this.lastAutomaticBackup = lastAutomaticBackup;
  }

  public Date getFirstLaunch() {
    return firstLaunch;
  }

  public WeightUnit getWeightScale() {
    return weightScale;
  }

  public void setFirstLaunch(Date firstLaunch) {
    this.firstLaunch = firstLaunch;
  }

  public Date getLastManualBackup() {
    return lastManualBackup;
  }

  public void setLastSync(Date lastSync) {
    this.lastSync = lastSync;
  }

  public Date getLastSync() {
    return lastSync;
  }

  public LengthUnit getHeightScale() {
    return heightScale;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public boolean getIntelligentEnabled() {
    return intelligentEnabled;
  }

  public void setIntelligentEnabled(boolean intelligentEnabled) {
    this.intelligentEnabled = intelligentEnabled;
  }

  public void setCycleDayNumbering(boolean cycleDayNumbering) {
    this.cycleDayNumbering = cycleDayNumbering;
  }

  public ShowMode getCycle() {
    return cycle;
  }

  // The names the screens use for the stored flags (the field names above are scrambled).

  public LengthUnit getLengthUnit() {
    // Same value as getHeightScale; null on a createDefault profile, because createDefault never
    // calls setHeightScale.
    return getHeightScale();
  }

  /** The "next period" line of the status text (column showinfoline). */
  public boolean isNextPeriodShown() {
    // Reads cycleDayNumbering, so changing it also changes isPremium; createDefault makes it true.
    return getCycleDayNumbering();
  }

  /** The fertility line of the status text (column showinfolinechance). */
  public boolean isFertilityShown() {
    // Reads subscriptionActive, which also feeds isPremium; true by default.
    return getSubscriptionActive();
  }

  /** The calendar's notice banner. */
  public boolean isNoticeEnabled() {
    // Reads showInfoLine; createDefault sets it false.
    return getShowInfoLine();
  }

  /** The landscape-mode setting: the day panel beside the week list (column landscapemode). */
  public boolean isOneDayViewShown() {
    // Reads landscapeMode; false on a default profile.
    return getLandscapeMode();
  }

  /** Cloud sync is on, which needs a signed-in account. */
  public boolean isAccountActive() {
    // Reads cloudSync, the same flag as isRestoreLocked, so the two always agree.
    return getCloudSync();
  }

  /** The assistant's (PLUS) forecast is on (column intelligentassistant). */
  public boolean isPlusEnabled() {
    // Reads automaticBackupEmail, the flag setForecastPlus writes; false on a default profile.
    return getAutomaticBackupEmail();
  }

  public void setForecastPlus(boolean plus) {
    // Writes automaticBackupEmail, so getAutomaticBackupEmail and isPlusEnabled both return plus
    // afterwards.
    setAutomaticBackupEmail(plus);
  }

  /** Sharing refused by the account's plan: the data stays on the device. */
  public void setSharingEnabled(boolean enabled) {
    // setSharingEnabled(false) sets localOnly true, which makes isLocalOnly and isRestoreBlocked
    // return true.
    setLocalOnly(!enabled);
  }

  /** A paused sync (after an authentication error) turns cloud sync off. */
  public void setSyncPaused(boolean paused) {
    // setSyncPaused(false) sets cloudSync true even if it was off before the pause, so it also
    // turns on isAccountActive and isRestoreLocked.
    setCloudSync(!paused);
  }

  /** A local file restore would be overwritten by cloud data while cloud sync is on. */
  public boolean isRestoreLocked() {
    // Same flag as isAccountActive; a default profile is not locked.
    return getCloudSync();
  }

  /** A server restore is refused in local-only mode. */
  public boolean isRestoreBlocked() {
    // Same as isLocalOnly; false unless setLocalOnly(true) or setSharingEnabled(false) was called.
    return isLocalOnly();
  }
}

/*
 * Holds shared settings: an edition, a clock, a device-id setting name, a database provider and a
 * notification scheduler. The constructor sets the edition to DEFAULT and the clock to a
 * SystemClock. The other three fields stay null until their setters run. The clock has no setter,
 * so getClock always returns the SystemClock created here.
 */
package app.cycle2;

import app.data.DatabaseProvider;
import app.market.Edition;

public class SettingsHolder {
    private Edition unit;
    private Clock clock;
    private String deviceIdSettingName;
    private DatabaseProvider databaseProvider;
    private NotificationScheduler scheduler;

    public SettingsHolder() {
        unit = Edition.DEFAULT;
        clock = new SystemClock();
    }

    public Edition getUnit() {
        return unit;
    }

    public Clock getClock() {
        return clock;
    }

    public String getDeviceIdSettingName() {
        return deviceIdSettingName;
    }

    public DatabaseProvider getDatabaseProvider() {
        return databaseProvider;
    }

    public NotificationScheduler getScheduler() {
        return scheduler;
    }

    public void setUnit(Edition unit) {
        this.unit = unit;
    }

    public void setDeviceIdSettingName(String deviceIdSettingName) {
        this.deviceIdSettingName = deviceIdSettingName;
    }

    public void setScheduler(NotificationScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setDatabaseProvider(DatabaseProvider databaseProvider) {
        this.databaseProvider = databaseProvider;
    }
}

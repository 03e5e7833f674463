package app.cycle2;

import app.data.DatabaseProvider;
import app.market.Edition;

/**
 * Holds mutable app-wide settings, defaulting to the DEFAULT edition and the system clock.
 */
public class SettingsHolder {
    private Edition unit;
    private Clock clock;
    private String cityName;
    private DatabaseProvider location;
    private NotificationScheduler source;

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

    public String getCityName() {
        return cityName;
    }

    public DatabaseProvider getLocation() {
        return location;
    }

    public NotificationScheduler getSource() {
        return source;
    }

    public void setUnit(Edition unit) {
        this.unit = unit;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSource(NotificationScheduler source) {
        this.source = source;
    }

    public void setLocation(DatabaseProvider location) {
        this.location = location;
    }
}

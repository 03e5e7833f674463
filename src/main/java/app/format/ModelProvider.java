package app.format;

import app.cycle2.CalendarModel;

import com.dorsanex.BitmapCache;

import java.util.Locale;

/**
 * What the utilities read from the application object (com.dorsanex.MainApplication): the model,
 * the bitmap cache, the tablet flag and the device locale.
 */
public interface ModelProvider {

    CalendarModel getCalendarModel();

    BitmapCache getBitmapCache();

    boolean isTablet();

    Locale getDefaultLocale();
}

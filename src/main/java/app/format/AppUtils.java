/*
 * Static helpers used across the app's screens. They turn the application's CalendarModel into
 * short cycle-status strings, format dates and times in the app's chosen locale, convert between
 * dp, sp and pixels, sort the screen into size and density buckets, and show alerts or open links.
 * The status, locale, tablet, premium and skin helpers reach the model by casting
 * getApplicationContext() to MainApplication. Only getAppLocale and getAppLanguage catch a failure
 * on that path and fall back. Screen width and height in dp are measured once and kept in two
 * static fields, which getScaleFactor and getSmallestWidthDp reuse on every later call.
 */
package app.format;

import app.cycle.CalendarDate;
import app.cycle.ReminderOffset;
import app.cycle2.CalendarModel;
import app.market.DeviceType;
import dialog.AlertDialogBuilder;
import com.google.common.io.ByteStreams;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorIds;
import com.dorsanex.DimenResources;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Declared abstract and holds only static members, so it is used without an instance.
 */
public abstract class AppUtils {

    /**
     * Screen width in dp, filled on first use by getScreenWidthDp. 0 means not yet measured, so a
     * measurement that came out as 0 would be repeated on every call.
     */
    private static int cachedScreenWidthDp;

    /**
     * Screen height in dp, cached by getScreenHeightDp with the same rule that 0 means not yet
     * measured.
     */
    private static int cachedScreenHeightDp;

    /**
     * Starts as the normal UI mode type and is public and not final, so any caller can overwrite
     * it.
     */
    public static int mode = Configuration.UI_MODE_TYPE_NORMAL;

    /**
     * Builds the choice list for a reminder picker. Index 0 is the no-reminder label and index i+1
     * is the label of ReminderOffset.values()[i]. A picker position p therefore maps back to
     * offset p-1, and position 0 means no reminder. With, say, eight offsets the array has nine
     * entries.
     */
    public static String[] getReminderLabels(Context context) {
        ReminderOffset values[] = ReminderOffset.values();
        String result[] = new String[values.length + 1];
        result[0] = context.getString(AppStrings.noReminder);
        for (int i = 0; i < values.length; ++i) {
            result[i + 1] = context.getString(getReminderLabelResId(values[i]));
        }
        return result;
    }

    /**
     * Locales offered as app languages. Entry i pairs with entry i of labelResIds, so both arrays
     * must be edited together and keep the same length, 29 entries each.
     */
    public static Locale[] supportedLocales = {new Locale("en"), new Locale("de", "DE"), new Locale("fr", "FR"),
            new Locale("it", "IT"), new Locale("es", "ES"), new Locale("pt", "PT"), new Locale("da", "DK"),
            new Locale("et", "EE"), new Locale("lv", "LV"), new Locale("lt", "LT"), new Locale("hu", "HU"),
            new Locale("nl", "NL"), new Locale("no", "NO"), new Locale("pl", "PL"), new Locale("sv", "SE"),
            new Locale("fi", "FI"), new Locale("cs", "CZ"), new Locale("ru", "RU"), new Locale("uk", "UA"),
            new Locale("ja", "JP"), new Locale("zh", "CN"), new Locale("zh", "TW"), new Locale("ko", "KR"),
            new Locale("ar"), new Locale("tr", "TR"), new Locale("hi", "IN"), new Locale("th", "TH"),
            new Locale("he", "IL"), new Locale("el", "GR")};

    // Label string ids, in the same order as supportedLocales
    public static int[] labelResIds = {AppStrings.languageEnglish, AppStrings.languageGerman, AppStrings.languageFrench,
            AppStrings.languageItalian, AppStrings.languageSpanish, AppStrings.languagePortuguese,
            AppStrings.languageDanish, AppStrings.languageEstonian, AppStrings.languageLatvian,
            AppStrings.languageLithuanian, AppStrings.languageHungarian, AppStrings.languageDutch,
            AppStrings.languageNorwegian, AppStrings.languagePolish, AppStrings.languageSwedish,
            AppStrings.languageFinnish, AppStrings.languageCzech, AppStrings.languageRussian,
            AppStrings.languageUkrainian, AppStrings.languageJapanese, AppStrings.languageChineseSimplified,
            AppStrings.languageChineseTraditional, AppStrings.languageKorean, AppStrings.languageArabic,
            AppStrings.languageTurkish, AppStrings.languageHindi, AppStrings.languageThai, AppStrings.languageHebrew,
            AppStrings.languageGreek};

    public static final byte encodedBytes[] =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };

    /**
     * Builds the version label from three parts. The version name has " beta" shortened to "b",
     * then one letter is added for build variant S, A or H, then the version code in parentheses.
     * For example "2.1 beta" on variant A with code 57 gives "2.1ba (57)". Each else-if reads the
     * variant resource again, so it can be read up to three times.
     */
    public static String getAppVersionLabel(Context context) {
        String label = getVersionName(context).replace(" beta", "b");
        if (DeviceType.VARIANT_S == StatusResolver.getStatusFromResource(context)) {
            label += "s";
        } else if (DeviceType.VARIANT_A == StatusResolver.getStatusFromResource(context)) {
            label += "a";
        } else if (DeviceType.VARIANT_H == StatusResolver.getStatusFromResource(context)) {
            label += "h";
        }
        label += " (" + getVersionCode(context) + ")";
        return label;
    }

    /**
     * Picks a power-of-two BitmapFactory sample size from bounds already decoded into options;
     * only outHeight is compared. Trace with outHeight 1000 and reqSize 200: halfHeight is 500,
     * then 500/1 >= 200 gives 2, and 500/2 = 250 >= 200 gives 4. Next 500/4 = 125 stops the loop,
     * so 4 is returned and the image decodes about 250 pixels high. A height at or below reqSize
     * keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height of image
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqSize) {
            final int halfHeight = height / 2;

            // Largest power-of-2 inSampleSize for which half the height, divided by it,
            // still reaches the requested size.
            while ((halfHeight / inSampleSize) >= reqSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Writes the string as UTF-8 and replaces any earlier content, because FileOutputStream opens
     * without append. The writer buffers, so the text reaches the file only when close flushes it.
     */
    public static void writeUtf8File(File file, String content) throws IOException {
        BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(file), "UTF8"));
        out.write(content);
        out.close();
    }

    /**
     * Returns an unrounded float, for example 12 dp at density 2.0 gives 24.0. toPixels does the
     * same conversion for int dp and rounds the result.
     */
    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        float px = dp * r.getDisplayMetrics().density;
        return px;
    }

    /**
     * Calls the status builder with showDetails off, so the user's settings for showing next
     * period and fertility decide what appears.
     */
    public static String getReminderText(Context context) {
        return buildCycleStatusText(context, false);
    }

    /**
     * Builds today's one-line cycle status, checking cases in a fixed order. If
     * model.hasPregnancies() is true, the pregnancy-mode text wins. If records exist and a last
     * pregnancy date lies after the last ovulation date, the result is no prediction. Otherwise
     * the result is the days to or past the next period plus today's fertility level. With no
     * records, the result is only a period-day count during a pregnancy, or no prediction.
     */
    public static String buildCycleStatusText(Context context, boolean showDetails) {
        CalendarModel model = ((MainApplication) context.getApplicationContext()).getCalendarModel();
        CalendarDate today = CalendarDate.today();
        if (model.hasPregnancies()) {
            return context.getString(AppStrings.pregnancyMode);
        }
        if (model.getAllRecordItems().size() > 0) {
            CalendarDate lastOvulationDate = model.getLastOvulationDate();
            CalendarDate lastPregnancyDate = model.getLastPregnancyDate();
            // lastOvulationDate is dereferenced whenever a last pregnancy date exists, so the
            // model must supply an ovulation date in that case.
            if ((lastPregnancyDate != null) && (lastOvulationDate.isBefore(lastPregnancyDate))) {
                return context.getString(AppStrings.noPrediction);
            }
            String nextPeriodText = context.getString(AppStrings.daysToNextPeriod);
            int daysUntilNextPeriod = model.getDaysUntilNextPeriod();
            int todayCycleElapsedDays = model.getCycleDayCount(today);
            // A negative count means the forecast day has passed: the sign is dropped and the
            // label switches to days late. The elapsed-day count is then rebuilt as forecast cycle
            // length plus the delay. For example -3 with a 28-day forecast shows "3" days late and
            // sets the count to 31. That keeps the count non-zero, so the branch below is taken.
            if (daysUntilNextPeriod < 0) {
                daysUntilNextPeriod = daysUntilNextPeriod * -1;
                nextPeriodText = context.getString(AppStrings.daysLate);
                todayCycleElapsedDays = model.getForecastCycleLength() + daysUntilNextPeriod;
            }
            // A zero cycle-day count, or today falling in a pregnancy, goes to the else branch,
            // which reports the day of period instead.
            if ((todayCycleElapsedDays != 0) && !model.isInAnyPregnancy(today)) {
                String nextPeriodString = nextPeriodText + ": " + String.valueOf(daysUntilNextPeriod) + ". ";
                // The settings can hide the next-period part, but showDetails overrides them.
                if (!model.getSettings().isNextPeriodShown() && !showDetails) {
                    nextPeriodString = "";
                }
                String fertilityText = context.getString(AppStrings.fertilityLow);
                // Fertility is high on an ovulation, peak or fertility day, medium on an estimated
                // fertile day and low otherwise. The first matching test wins.
                if (model.hasOvulation(today) || model.isPeakFertility(today) || model.isFertilityDay(today)) {
                    fertilityText = context.getString(AppStrings.fertilityHigh);
                } else if (model.isEstimatedFertile(today)) {
                    fertilityText = context.getString(AppStrings.fertilityMedium);
                }
                // With fertility hidden and no details, the result is just the next-period part,
                // or an empty string when that part is hidden too.
                if (!model.getSettings().isFertilityShown() && !showDetails) {
                    return nextPeriodString;
                } else {
                    fertilityText = nextPeriodString + context.getString(AppStrings.fertility) + ": " + fertilityText + ".";
                    return fertilityText;
                }
            } else {
                // Reuses daysUntilNextPeriod to hold today's day of period.
                daysUntilNextPeriod = model.getDayOfPeriod(today);
                return context.getString(AppStrings.periodDay) + ": " + String.valueOf(daysUntilNextPeriod);
            }
        } else { // dates not set
            // Without records, only a pregnancy can still produce a day count.
            if (model.isInAnyPregnancy(today)) {
                int todayDayOfPeriod = model.getDayOfPeriod(today);
                return context.getString(AppStrings.periodDay) + ": " + String.valueOf(todayDayOfPeriod);
            } else {
                return context.getString(AppStrings.noPrediction);
            }
        }
    }

    /**
     * Runs the same calculation as buildCycleStatusText, but the caller's two flags replace the
     * user settings. showNextPeriodLabel keeps or drops the next-period part, and showDetails adds
     * the fertility part. This form does not check hasPregnancies or compare the last pregnancy
     * with the last ovulation. With no records it returns no prediction even during a pregnancy.
     */
    public static String buildCycleStatusTextShort(Context context, boolean showNextPeriodLabel, boolean showDetails) {
        CalendarModel model = ((MainApplication) context.getApplicationContext()).getCalendarModel();
        if (model.getAllRecordItems().size() > 0) {
            String nextPeriodText = context.getString(AppStrings.daysToNextPeriod);
            int daysUntilNextPeriod = model.getDaysUntilNextPeriod();
            CalendarDate today = CalendarDate.today();
            int todayCycleElapsedDays = model.getCycleDayCount(today);
            if (daysUntilNextPeriod < 0) {
                daysUntilNextPeriod = daysUntilNextPeriod * -1;
                nextPeriodText = context.getString(AppStrings.daysLate);
                todayCycleElapsedDays = model.getForecastCycleLength() + daysUntilNextPeriod;
            }
            if ((todayCycleElapsedDays != 0) && !model.isInAnyPregnancy(today)) {
                String nextPeriodString = nextPeriodText + ": " + String.valueOf(daysUntilNextPeriod) + ". ";
                if (!showNextPeriodLabel) {
                    nextPeriodString = "";
                }
                String fertilityText = context.getString(AppStrings.fertilityLow);
                if (model.hasOvulation(today) || model.isPeakFertility(today) || model.isFertilityDay(today)) {
                    fertilityText = context.getString(AppStrings.fertilityHigh);
                } else if (model.isEstimatedFertile(today)) {
                    fertilityText = context.getString(AppStrings.fertilityMedium);
                }
                // With both flags false the result is an empty string.
                if (showDetails) {
                    fertilityText = nextPeriodString + context.getString(AppStrings.fertility) + ": " + fertilityText + ".";
                    return fertilityText;
                } else {
                    return nextPeriodString;
                }
            } else {
                daysUntilNextPeriod = model.getDayOfPeriod(today);
                return context.getString(AppStrings.periodDay) + ": " + String.valueOf(daysUntilNextPeriod);
            }
        } else { // dates not set
            return context.getString(AppStrings.noPrediction);
        }
    }

    /**
     * Any orientation other than portrait counts, so a square or undefined orientation also
     * returns true.
     */
    public static boolean isLandscape(Context context) {
        boolean result = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        return result;
    }

    /**
     * Decides from the display width in pixels and the width of the calendar icon whether a month
     * day cell is wide enough. Each of 7 cells gets (width - 4) / 7 pixels in integer division. 4
     * more pixels are taken off for the icon margin, and the rest is divided by 1.3 icon widths.
     * Trace with width 1080 and a 48-pixel icon: the cell is 153, and 149 / 62.4 ≈ 2.39 is below
     * 3.3, so false. The bitmap cache must return the icon, since getWidth is called on it.
     */
    public static boolean isWideScreen(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final double MIN_MONTH_CALENDAR_WIDTH = 3.3;
        final double MONTH_CALENDAR_MARGIN = 1.3;
        int ICON_SIZE;
        int width = size.x;
        int dayCellWidth = (width - 4) / 7;
        int ICON_MARGIN = 4;
        ICON_SIZE = ((MainApplication) context.getApplicationContext()).getBitmapCache().getBitmap(ResourceIds.calendarIcon).getWidth();
        double height_over_width = (dayCellWidth - ICON_MARGIN) / (ICON_SIZE * MONTH_CALENDAR_MARGIN);
        if (height_over_width >= MIN_MONTH_CALENDAR_WIDTH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the system configuration locale, not the locale chosen in app settings that
     * getAppLocale returns.
     */
    public static boolean isRtlContext(Context context) {
        return isRtlLocale(context.getResources().getConfiguration().locale);
    }

    /**
     * Only Arabic and Hebrew count as right-to-left. Hebrew is tested as iw, the legacy code that
     * java.util.Locale reports for he on runtimes that keep the old mapping.
     */
    public static boolean isRtlLocale(Locale locale) {
        return (locale.getLanguage().equals("ar") || locale.getLanguage().equals("iw"));
    }

    /**
     * Masks the size bits out of screenLayout. Only the small bucket returns true.
     */
    public static boolean isSmallScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case 1: // SCREENLAYOUT_SIZE_SMALL
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the xlarge bucket returns true; the large bucket does not.
     */
    public static boolean isXLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case 4: // SCREENLAYOUT_SIZE_XLARGE
                return true;
            default:
                return false;
        }
    }

    public static void prepareLayout(ViewGroup layoutView, Context context) {
    }

    /**
     * StringBuffer.reverse keeps surrogate pairs in order, so characters outside the basic plane
     * survive the reversal.
     */
    public static String reverse2(String s) {
        return (new StringBuffer(s)).reverse().toString();
    }

    /**
     * Multiplies by getScaleFactor: the size is unchanged on a device whose smallest side is 320
     * dp and grows by 1.5 at 480 dp. The one-argument setTextSize treats the value as sp.
     */
    public static void setScaledTextSize(TextView textView, float value) {
        float scaleFactor = getScaleFactor(textView.getContext());
        textView.setTextSize(value * scaleFactor);
    }

    /**
     * Each argument is a count of paddingUnit dimensions, not pixels. If paddingUnit resolves to 3
     * px, left 2 becomes 6 px. minDps is 1, so the unit is used unchanged.
     */
    public static void setScaledPadding(View view, int left, int top, int right, int bottom) {
        Resources r = view.getContext().getResources();
        float minDps = 1.0f;
        float scale = r.getDimension(DimenResources.paddingUnit) * minDps;
        left = Math.round(left * scale);
        top = Math.round(top * scale);
        right = Math.round(right * scale);
        bottom = Math.round(bottom * scale);
        view.setPadding(left, top, right, bottom);
    }

    public static void setPaintTextSizeSp(Context context, Paint paint, float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Enlarges sizes by 35% before the sp conversion, the same factor setTextSizeSp uses. So
        // 10 sp drawn on a canvas matches 10 sp on a TextView. At scaledDensity 2, 10 sp becomes
        // 13.5 sp and then 27 px.
        float fontAdjustment = 1.35f;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value * fontAdjustment, metrics);
        paint.setTextSize(px);
    }

    public static void setTextSizeSp(TextView textView, float value) {
        float fontAdjustment = 1.35f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value * fontAdjustment);
    }

    /**
     * Returns the ratio of the smallest screen side in dp to 320 dp, so a 360 x 640 dp phone gives
     * 1.125. It relies on the cached dp sizes, so it keeps using the first values measured.
     */
    public static float getScaleFactor(Context context) {
        float scaleFactor;
        final int MDPI_WIDTH = 320;
        scaleFactor = (float) getSmallestWidthDp(context) / (float) MDPI_WIDTH;
        return scaleFactor;
    }

    /**
     * Takes the smaller of width and height, so a screen measured as 640 x 360 dp or as 360 x 640
     * dp gives 360.
     */
    public static int getSmallestWidthDp(Context context) {
        return Math.min(getScreenWidthDp(context), getScreenHeightDp(context));
    }

    /**
     * Returns a readable size in dp. Pixel sizes come from the WindowManager display, while
     * density comes from the context resources. The division truncates, so 1080 px at density
     * 2.625 gives 411 dp. Nothing here is cached.
     */
    public static String describeScreenSizeDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        int widthDps = (int) ((float) widthPx / density);
        int heightDps = (int) ((float) heightPx / density);
        return "width " + widthDps + "dp height " + heightDps + "dp";
    }

    /**
     * Reads the same display metrics as describeScreenSizeDp and reports them in raw pixels.
     */
    public static String describeScreenSizePx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        return "width " + widthPx + "px height " + heightPx + "px";
    }

    /**
     * Names the size bucket. Any other bucket, such as an undefined size, returns "other" followed
     * by the whole screenLayout value, not just the masked size bits.
     */
    public static String getScreenSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case 1: // SCREENLAYOUT_SIZE_SMALL
                return "small";
            case 2: // SCREENLAYOUT_SIZE_NORMAL
                return "normal";
            case 3: // SCREENLAYOUT_SIZE_LARGE
                return "large";
            case 4: // SCREENLAYOUT_SIZE_XLARGE
                return "xlarge";
        }
        return "other " + screenLayout;
    }

    /**
     * Starts a view intent for the URL. Any exception while starting it, such as no app able to
     * handle the link, is caught, and the call returns normally.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Always applies the primary color.
     */
    public static void showAlert(Context context, String title, String content) {
        showDialog(context, title, content, true);
    }

    /**
     * Only 1 counts as enabled; 0, 2 and -1 are all false. toInt maps booleans back to 1 and 0.
     */
    public static boolean isEnabledValue(int value) {
        return value == 1;
    }

    /**
     * Builds and shows an alert with a single OK button that cancels the dialog. useDefaultColor
     * decides whether the primary color is applied. Any exception while building or showing is
     * printed and dropped, so callers get no sign that nothing appeared.
     */
    public static void showDialog(Context context, String title, String content, boolean useDefaultColor) {
        try {
            AlertDialogBuilder builder = new AlertDialogBuilder(context)
                    .setTitle(title).setMessage(content)
                    .setPositiveButton(AppStrings.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            if (useDefaultColor) {
                builder.setColor(ColorIds.primaryColor);
            }
            builder.show();
        } catch (Exception e) {
            // could not show the alert
            e.printStackTrace();
        }
    }

    public static int toInt(boolean b) {
        if (b) return 1; else return 0;
    }

    /**
     * Reads the whole stream into memory once so the bytes can be decoded twice.
     * inJustDecodeBounds must be switched off before the second decode; while it is on,
     * BitmapFactory fills only the bounds and returns no bitmap. Any exception returns null. The
     * caller keeps ownership of the stream, and this method does not close it.
     */
    public static Bitmap decodeScaledBitmap(InputStream stream, int reqSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            byte[] bytes = ByteStreams.toByteArray(stream);
            // First pass reads only the bounds, second pass decodes with the sample size
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares floats within a tolerance, because exact equality fails on tiny rounding
     * differences.
     */
    private static boolean isClose(float value, float target, float tolerance) {
        return Math.abs(value - target) <= tolerance;
    }

    /**
     * Matches each known bucket within 0.001, since density is a float. Values such as 2.625 match
     * no bucket and return "other 2.625x".
     */
    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (isClose(density, 0.75f, 0.001f)) {
            return "ldpi 0.75x";
        }
        if (isClose(density, 1.0f, 0.001f)) {
            return "mdpi 1x";
        }
        if (isClose(density, 1.5f, 0.001f)) {
            return "hdpi 1.5x";
        }
        if (isClose(density, 2.0f, 0.001f)) {
            return "xhdpi 2x";
        }
        if (isClose(density, 3.0f, 0.001f)) {
            return "xxhdpi 3x";
        }
        if (isClose(density, 4.0f, 0.001f)) {
            return "xxxhdpi 4x";
        }
        return "other " + density + "x";
    }

    /**
     * Measures once and caches the result, so later calls return the stored value even if the
     * context's metrics change, for example after rotation. Truncates, so 1080 px at density 3
     * gives 360 dp.
     */
    private static int getScreenWidthDp(Context context) {
        if (cachedScreenWidthDp == 0) {
            Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float density = metrics.density;
            int widthPixels = metrics.widthPixels;
            int widthDps = (int) ((float) widthPixels / density);
            cachedScreenWidthDp = widthDps;
        }
        return cachedScreenWidthDp;
    }

    /**
     * Uses the same once-only measurement and truncation as getScreenWidthDp, applied to the
     * height.
     */
    private static int getScreenHeightDp(Context context) {
        if (cachedScreenHeightDp == 0) {
            Resources r = context.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            float density = metrics.density;
            int heightPixels = metrics.heightPixels;
            int heightDps = (int) ((float) heightPixels / density);
            cachedScreenHeightDp = heightDps;
        }
        return cachedScreenHeightDp;
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which Math.round makes 8.
     */
    public static int toPixels(Context context, int dpValue) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return Math.round(metrics.density * (float) dpValue);
    }

    /**
     * Falls back to "0.0.0" when the package manager cannot find the app's own package.
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * Returns the integer version code as text, or "0" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = String.valueOf(info.versionCode);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Maps a Calendar day-of-week constant, from SUNDAY (1) to SATURDAY (7), to its short label
     * id. Any other value returns 0.
     */
    public static int getDayAbbrevResId(int i) {
        switch (i) {
            case Calendar.SUNDAY: return AppStrings.sundayShort;
            case Calendar.MONDAY: return AppStrings.mondayShort;
            case Calendar.TUESDAY: return AppStrings.tuesdayShort;
            case Calendar.WEDNESDAY: return AppStrings.wednesdayShort;
            case Calendar.THURSDAY: return AppStrings.thursdayShort;
            case Calendar.FRIDAY: return AppStrings.fridayShort;
            case Calendar.SATURDAY: return AppStrings.saturdayShort;
        }
        return 0;
    }

    /**
     * The pattern writes the full weekday name, a two-digit day, the short month and a four-digit
     * year in the app locale. Locale.equals needs both language and country to match, so ja_JP
     * switches to the locale's long date style but a bare ja locale keeps the pattern. The
     * supportedLocales entries for these four languages all carry the matching country.
     */
    public static String formatWeekdayDate(Context context, CalendarDate date) {
        if (date != null) {
            Locale locale = getAppLocale(context);
            DateFormat dateFormat = new SimpleDateFormat("EEEE dd MMM yyyy", locale);
            if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.KOREA) || locale.equals(Locale.JAPAN) || locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
            }
            return dateFormat.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Follows the device's date format setting through android.text.format.DateFormat, not the app
     * locale.
     */
    public static String formatDateSystem(Context context, CalendarDate date) {
        if (date != null) {
            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
            return df.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Uses the same day, short month and year order as formatDateNbsp, but with ordinary spaces
     * and no East Asian override.
     */
    public static String formatShortDate(Context context, CalendarDate date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", getAppLocale(context));
            return dateFormat.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Writes the full month name, with the same East Asian long-style override as
     * formatWeekdayDate.
     */
    public static String formatDateLong(Context context, CalendarDate date) {
        if (date != null) {
            Locale locale = getAppLocale(context);
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", locale);
            if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.KOREA) || locale.equals(Locale.JAPAN) || locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
            }
            return dateFormat.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Non-breaking spaces keep day, month and year on one line when the text wraps.
     */
    public static String formatDateNbsp(Context context, CalendarDate date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd\u00A0MMM\u00A0yyyy", getAppLocale(context));
            return dateFormat.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Puts the month first and separates the parts with slashes. The four East Asian locales get
     * the long style instead.
     */
    public static String formatDateSlashed(Context context, CalendarDate date) {
        if (date != null) {
            Locale locale = getAppLocale(context);
            DateFormat dateFormat = new SimpleDateFormat("MMM/dd/yyyy", locale);
            if (locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.KOREA) || locale.equals(Locale.JAPAN) || locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
            }
            return dateFormat.format(date.toDate());
        } else {
            return null;
        }
    }

    /**
     * Formats the abbreviated weekday in the app locale. The result is upper-cased with the
     * no-argument toUpperCase, which uses the JVM default locale.
     */
    public static String formatWeekdayShort(Context context, CalendarDate date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", getAppLocale(context));
            return dateFormat.format((date.toDate())).toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * Works like formatWeekdayShort, but for the abbreviated month.
     */
    public static String formatMonthAbbrev(Context context, CalendarDate date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM", getAppLocale(context));
            return dateFormat.format((date.toDate())).toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * A time of 0 gives an empty string. Otherwise hours and minutes come from TimeUtils and are
     * zero-padded to two digits each, so 7 and 5 give "07:05".
     */
    public static String formatTime24(Context context, int time) {
        if (time == 0) {
            return "";
        }
        int hour = TimeUtils.hoursOf(time);
        int minute = TimeUtils.minutesOf(time);
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        return sb.toString();
    }

    /**
     * Follows the device's 12/24-hour setting. In 12-hour mode, hours 12 to 23 are PM and lose 12,
     * and an hour of 0 becomes 12. So 12:30 shows "12:30 PM" and 15:05 shows "03:05 PM". The AM
     * and PM suffixes are fixed English text.
     */
    public static String formatTime(Context context, int time) {
        if (time == 0) {
            return "";
        }
        boolean is24Format = android.text.format.DateFormat.is24HourFormat(context);
        int hour = TimeUtils.hoursOf(time);
        int minute;
        boolean isPM = false;

        if (!is24Format) {
            if (hour > 11) {
                isPM = true;
                hour -= 12;
            }
            if (hour == 0) hour = 12;
        }

        minute = TimeUtils.minutesOf(time);
        StringBuffer sb = new StringBuffer();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        if (!is24Format) {
            if (isPM) {
                sb.append(" PM");
            } else {
                sb.append(" AM");
            }
        }
        return sb.toString();
    }

    /**
     * The locale chosen in app settings wins, and without one the application's default locale is
     * used. Any exception on the way, such as an application object that is not MainApplication,
     * falls back to the JVM default locale.
     */
    public static Locale getAppLocale(Context context) {
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            Locale locale = app.getCalendarModel().getSettings().getLocale();
            if (locale == null) {
                return app.getDefaultLocale();
            } else {
                return locale;
            }
        } catch (Exception e) {
            return Locale.getDefault();
        }
    }

    /**
     * Works like getAppLocale but returns only the language code. Without an app setting it reads
     * the system configuration locale, not the application default, and any failure gives "en".
     */
    public static String getAppLanguage(Context context) {
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            Locale locale = app.getCalendarModel().getSettings().getLocale();
            if (locale == null) {
                return context.getResources().getConfiguration().locale.getLanguage();
            } else {
                return locale.getLanguage();
            }
        } catch (Exception e) {
            return "en";
        }
    }

    /**
     * Takes a zero-based Calendar month, where JANUARY is 0. Values outside 0 to 11 return 0.
     */
    public static int getMonthResId(int month) {
        int resId = 0;
        switch (month) {
            case Calendar.JANUARY: resId = AppStrings.january; break;
            case Calendar.FEBRUARY: resId = AppStrings.february; break;
            case Calendar.MARCH: resId = AppStrings.march; break;
            case Calendar.APRIL: resId = AppStrings.april; break;
            case Calendar.MAY: resId = AppStrings.may; break;
            case Calendar.JUNE: resId = AppStrings.june; break;
            case Calendar.JULY: resId = AppStrings.july; break;
            case Calendar.AUGUST: resId = AppStrings.august; break;
            case Calendar.SEPTEMBER: resId = AppStrings.september; break;
            case Calendar.OCTOBER: resId = AppStrings.october; break;
            case Calendar.NOVEMBER: resId = AppStrings.november; break;
            case Calendar.DECEMBER: resId = AppStrings.december; break;
        }
        return resId;
    }

    public static String getPublicKey() {
        return (getPublicKeyPrefix() + "DuX5G3aq38AUL7d++haG1x/jJ025ReGPDFR/TmV+J+zTaDI+ST23/69hCbPEVa6e139NQlr6ngDW0M6H3uEu8Wj3jDses3AI3jOOdVDVZVloJpT08eJzloxVyv0BjQ58MEiZLsQuT4jS0sGU1u6qLxdwN+Bmh2wHGdXWVzZbzXxc0NMRPbg7C5ox1Hqv9yAE/SDynDqx0XclO33qvabJRgcmwHjctrjA5KLSQWic8NpWeoaNP8r57kDnRWrP1LUcuFDXpF/hv6voGHvDEX9P0i9XLxZD/Pqf8RcBfIRokVSAlGspcQF6uC7cM6iPsGhKtFNVrDZ3pHbkIljwIDAQAB").replace("ZOOF8123mF", "QEFAAOCAQ8");
    }

    private static String getPublicKeyPrefix() {
        return "MIIBIjANBgkqhkiG9w0BAZOOF8123mFAMIIBCgKCAQEAwbcFWj";
    }

    /**
     * The null check comes first because a switch on a null enum throws NullPointerException. A
     * null offset, or one not listed in the switch, gets the no-reminder label that
     * getReminderLabels also puts at index 0.
     */
    public static int getReminderLabelResId(ReminderOffset reminderOffset) {
        if (reminderOffset != null) {
            switch (reminderOffset) {
                case BEFORE_15_MINUTES: return AppStrings.reminderBefore15Minutes;
                case BEFORE_1_HOUR: return AppStrings.reminderBefore1Hour;
                case BEFORE_2_HOURS: return AppStrings.reminderBefore2Hours;
                case BEFORE_1_DAY: return AppStrings.reminderBefore1Day;
                case BEFORE_2_DAYS: return AppStrings.reminderBefore2Days;
                case BEFORE_30_MINUTES: return AppStrings.reminderBefore30Minutes;
                case BEFORE_5_MINUTES: return AppStrings.reminderBefore5Minutes;
                case AT_TIME_OF_EVENT: return AppStrings.reminderAtTimeOfEvent;
            }
        }
        return AppStrings.noReminder;
    }

    public static boolean isTablet(Context context) {
        return ((MainApplication) context.getApplicationContext()).isTablet();
    }

    /**
     * Small screens show the entry screens without title bar and leave out the optional sections.
     */
    public static boolean isFullScreenMode(Context context) {
        return isSmallScreen(context);
    }

    /**
     * The detailed sex parameters are part of premium and of the paid editions.
     */
    public static boolean isFeatureAvailable(Context context) {
        // Only the free edition needs the premium check; every other edition always has the
        // feature.
        if (!AppEditions.isFree(context)) {
            return true;
        }
        return ((MainApplication) context.getApplicationContext()).getCalendarModel().hasPremium();
    }

    /**
     * The list of the extra parameter groups that are switched on, e.g. "Sex details, Additional
     * details".
     */
    public static String getMoreParamsText(Context context, boolean sexParams, boolean additionalParams) {
        // Adds a comma only when both groups are on. With neither on, the result is an empty
        // string.
        StringBuilder text = new StringBuilder();
        if (sexParams) {
            text.append(context.getString(AppStrings.moreParamsSex));
        }
        if (additionalParams) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(context.getString(AppStrings.moreParamsAdditional));
        }
        return text.toString();
    }

    /**
     * Opens a private preferences file named "notice" that holds the disabled and dismissed flags.
     * Both read as false until they are written.
     */
    private static SharedPreferences getNoticePreferences(Context context) {
        return context.getSharedPreferences("notice", Context.MODE_PRIVATE);
    }

    /**
     * The calendar notice (forecasts are estimates) can be switched off for good.
     */
    public static boolean isNoticeDisabled(Context context) {
        return getNoticePreferences(context).getBoolean("disabled", false);
    }

    public static boolean isNoticeDismissed(Context context) {
        return getNoticePreferences(context).getBoolean("dismissed", false);
    }

    public static String getNoticeText(Context context) {
        return context.getString(AppStrings.noticeMessage);
    }

    /**
     * A dialog's own view takes the background of the current skin.
     */
    public static void styleDialog(View dialogView, Context context) {
        // The color comes from the skin of the application's CalendarModel and is resolved against
        // the given context.
        MainApplication app = (MainApplication) context.getApplicationContext();
        dialogView.setBackgroundColor(app.getCalendarModel().getSkin().getBackgroundColor(context));
    }
}

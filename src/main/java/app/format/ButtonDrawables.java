/*
 * Builds the drawables that colour buttons, calendar day cells and small markers, using a Skin and
 * colour and dimension resources. Private factories make the plain shapes: bordered, top-rounded
 * and fully rounded rectangles, day cells rounded on chosen sides, and ovals. Public methods
 * either return such a shape or wrap it in a StateListDrawable. In that list the pressed entry is
 * grey or a shared pressed resource, and the WILD_CARD entry is the normal fill. A
 * StateListDrawable uses the first entry whose states match, so every pressed entry is added
 * before the entries that would also match a pressed view. Each call builds new GradientDrawables
 * from the current Skin colours.
 */
package app.format;

import app.cycle.Skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;
import com.dorsanex.ResourceIds;

public abstract class ButtonDrawables {

    /**
     * Delegates to the Skin; getSecondaryColor and getAccentColor below do the same. The pressable
     * builders read the Skin directly rather than through these.
     */
    public static int getPrimaryColor(Skin theme, Context context) {
        return theme.getPrimaryColor(context);
    }

    public static int getSecondaryColor(Skin theme, Context context) {
        return theme.getSecondaryColor(context);
    }

    public static int getAccentColor(Skin theme, Context context) {
        return theme.getAccentColor(context);
    }

    /**
     * Square-cornered rectangle filled with the colour and outlined in borderColor. The local
     * named radius holds the stroke width in pixels, not a corner radius.
     */
    private static GradientDrawable createBorderedDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.strokeWidth);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setStroke(radius, context.getResources().getColor(ColorResources.borderColor));
        return drawable;
    }

    /**
     * Rectangle with tabCornerRadius corners and the same strokeWidth outline in borderColor as
     * the bordered shape. It backs every top-rounded pressable below.
     */
    private static GradientDrawable createTopRoundedDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.tabCornerRadius);
        int stroke = context.getResources().getDimensionPixelSize(DimenResources.strokeWidth);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
        drawable.setColor(color);
        drawable.setStroke(stroke, context.getResources().getColor(ColorResources.borderColor));
        return drawable;
    }

    /**
     * Pressed shows light grey, enabled and not pressed shows the skin's button colour, and any
     * other state, such as disabled, shows light grey again. The order matters: with the enabled
     * entry first, a pressed enabled view would match it and never turn grey.
     */
    public static StateListDrawable createPressableDrawable(Skin theme, Context context) {
        StateListDrawable pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, createSolidDrawable(Color.LTGRAY, context));
        pressedDrawable.addState(new int[]{android.R.attr.state_enabled}, createSolidDrawable(theme.getButtonColor(context), context));
        pressedDrawable.addState(StateSet.WILD_CARD, createSolidDrawable(Color.LTGRAY, context));
        return pressedDrawable;
    }

    /**
     * Fully rounded with buttonCornerRadius and no outline; this is the fill behind each entry of
     * createPressableDrawable.
     */
    private static GradientDrawable createSolidDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Same shape as the solid fill but in the skin's background colour, with no state entries;
     * getFeatureLabelDrawable returns it.
     */
    public static GradientDrawable createRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getBackgroundColor(context));
        return drawable;
    }

    /**
     * Keeps the caller's drawable for the normal look and shows the shared pressedTopRounded
     * resource while pressed.
     */
    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable, Context context) {
        StateListDrawable pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        pressedDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        return pressedDrawable;
    }

    /**
     * topRounded picks the top-rounded pressed resource; otherwise the same wrapping is done with
     * the pressedBordered resource around the caller's background.
     */
    public static StateListDrawable createStateDrawable(Drawable background, Context context, boolean topRounded) {
        if (topRounded) {
            return createPressedStateDrawable(background, context);
        }
        StateListDrawable pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        pressedDrawable.addState(StateSet.WILD_CARD, background);
        return pressedDrawable;
    }

    public static StateListDrawable createPrimaryTopRoundedPressable(Skin theme, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        drawable.addState(StateSet.WILD_CARD, createTopRoundedDrawable(theme.getPrimaryColor(context), context));
        return drawable;
    }

    /**
     * The four families below (primary, secondary, accent, default) share this shape. topRounded
     * hands off to the top-rounded variant; otherwise pressed shows the pressedBordered resource
     * and every other state shows the bordered fill in that family's colour.
     */
    public static StateListDrawable createPrimaryPressable(Skin theme, Context context, boolean topRounded) {
        if (topRounded) {
            return createPrimaryTopRoundedPressable(theme, context);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        drawable.addState(StateSet.WILD_CARD, createBorderedDrawable(theme.getPrimaryColor(context), context));

        return drawable;
    }

    /**
     * One WILD_CARD entry holding a flat ColorDrawable, so there is no pressed feedback, no
     * corners and no outline.
     */
    public static StateListDrawable createPrimarySolidDrawable(Skin theme, Context context) {
        return createColorStateDrawable(theme.getPrimaryColor(context));
    }

    public static StateListDrawable createSecondaryTopRoundedPressable(Skin theme, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        drawable.addState(StateSet.WILD_CARD, createTopRoundedDrawable(theme.getSecondaryColor(context), context));
        return drawable;
    }

    public static StateListDrawable createSecondaryPressable(Skin theme, Context context, boolean topRounded) {
        if (topRounded) {
            return createSecondaryTopRoundedPressable(theme, context);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        drawable.addState(StateSet.WILD_CARD, createBorderedDrawable(theme.getSecondaryColor(context), context));

        return drawable;
    }

    public static StateListDrawable createAccentTopRoundedPressable(Skin theme, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        drawable.addState(StateSet.WILD_CARD, createTopRoundedDrawable(theme.getAccentColor(context), context));
        return drawable;
    }

    public static StateListDrawable createAccentPressable(Skin theme, Context context, boolean topRounded) {
        if (topRounded) {
            return createAccentTopRoundedPressable(theme, context);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        drawable.addState(StateSet.WILD_CARD, createBorderedDrawable(theme.getAccentColor(context), context));

        return drawable;
    }

    public static StateListDrawable createAccentSolidDrawable(Skin theme, Context context) {
        return createColorStateDrawable(theme.getAccentColor(context));
    }

    public static StateListDrawable createDefaultTopRoundedPressable(Context context) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        drawable.addState(StateSet.WILD_CARD, createTopRoundedDrawable(ContextCompat.getColor(context, ColorResources.defaultButtonColor), context));
        return drawable;
    }

    /**
     * The default family takes its colour from the defaultButtonColor resource, so it needs no
     * Skin and ignores the current theme.
     */
    public static StateListDrawable createDefaultPressable(Context context, boolean topRounded) {
        if (topRounded) {
            return createDefaultTopRoundedPressable(context);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        drawable.addState(StateSet.WILD_CARD, createBorderedDrawable(ContextCompat.getColor(context, ColorResources.defaultButtonColor), context));

        return drawable;
    }

    /**
     * A single WILD_CARD entry matches every state, so the list always shows the same colour.
     */
    private static StateListDrawable createColorStateDrawable(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                StateSet.WILD_CARD, new ColorDrawable(color)
        );
        return stateListDrawable;
    }

    /**
     * Returns one GradientDrawable with no state entries: the skin's button colour, fully rounded.
     * This is the same look as the enabled entry of createPressableDrawable.
     */
    public static GradientDrawable createPressableRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getButtonColor(context));
        return drawable;
    }

    /**
     * Uses baseCornerRadius instead of the button radius, and the skin's base colour.
     */
    public static GradientDrawable createBaseRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.baseCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getBaseColor(context));
        return drawable;
    }

    /**
     * A day cell filled with the colour; in grid mode the cell is square, else the corners named
     * by the flags (left, right) are rounded.
     */
    private static GradientDrawable createCellDrawable(int color, Context context, boolean gridMode, boolean roundLeft, boolean roundRight) {
        // Grid mode forces a zero radius, so both flags then have no effect. Example with a 12 px
        // button radius: roundLeft true and roundRight false give left = 12 and right = 0.
        float r = gridMode ? 0 : context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        float left = roundLeft ? r : 0;
        float right = roundRight ? r : 0;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable reads the radii as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left. So the left value lands on both left corners and the right value on both
        // right corners; the example above becomes {12,12,0,0,0,0,12,12}.
        drawable.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
        drawable.setColor(color);
        return drawable;
    }

    /** First day of a period. */
    public static Drawable createStartDrawable(Skin theme, Context context, boolean gridMode) {
        // Start, middle and end cells share the period colour and differ only in the rounded side.
        // A start, any middles and an end placed in a row therefore form one strip rounded only at
        // its outer ends.
        return createCellDrawable(theme.getPeriodColor(context), context, gridMode, true, false);
    }

    /** A day inside a period. */
    public static Drawable createMiddleDrawable(Skin theme, Context context, boolean gridMode) {
        return createCellDrawable(theme.getPeriodColor(context), context, gridMode, false, false);
    }

    /** Last day of a period. */
    public static Drawable createEndDrawable(Skin theme, Context context, boolean gridMode) {
        return createCellDrawable(theme.getPeriodColor(context), context, gridMode, false, true);
    }

    /** A day of a pregnancy. */
    public static Drawable createPregnancyDrawable(Context context, boolean gridMode) {
        // Rounded on both sides, so each pregnancy day stands as a separate rounded cell; its
        // colour comes from a resource, not the Skin.
        return createCellDrawable(ContextCompat.getColor(context, ColorResources.pregnancyCellColor), context, gridMode, true, true);
    }

    /**
     * A forecast period day: the stripes with the cell's corners shown by a thin border.
     */
    public static Drawable createForecastDrawable(Drawable stripes, Context context, boolean gridMode) {
        // A transparent fill lets the stripes show through. The outline uses the same strokeWidth
        // and borderColor as the bordered buttons and follows the cell corners, which are square
        // in grid mode.
        GradientDrawable border = createCellDrawable(Color.TRANSPARENT, context, gridMode, true, true);
        border.setStroke(context.getResources().getDimensionPixelSize(DimenResources.strokeWidth),
                context.getResources().getColor(ColorResources.borderColor));
        // LayerDrawable draws the layers in array order, so the border is painted over the
        // stripes.
        return new LayerDrawable(new Drawable[]{stripes, border});
    }

    /** Background of the selected month or year header. */
    public static Drawable createBackground(Skin theme, Context context) {
        // Same list as createPressableDrawable: grey while pressed or disabled, the button colour
        // otherwise.
        return createPressableDrawable(theme, context);
    }

    /**
     * An OVAL fills its bounds, so the marker is a circle only when the view gives it square
     * bounds.
     */
    private static GradientDrawable createDot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** Marker of today's ovulation on the home screen. */
    public static Drawable createTintedDrawable(Skin theme, Context context) {
        // Each marker below is a fresh single-colour oval; createSecondaryDrawable and
        // getPeriodDrawable both use the period colour and so look alike.
        return createDot(theme.getHighlightColor(context));
    }

    /** Marker of the forecast on the home screen. */
    public static Drawable createStatusDrawable(Skin theme, Context context) {
        return createDot(theme.getCycleColor(context));
    }

    /** Marker of the period on the home screen. */
    public static Drawable createSecondaryDrawable(Skin theme, Context context) {
        return createDot(theme.getPeriodColor(context));
    }

    /** Icon of a recorded feature in the day panel. */
    public static Drawable getFeatureIconDrawable(Skin theme, Context context) {
        return createDot(theme.getIconColor(context));
    }

    /** Badge of a counted feature in the day panel. */
    public static Drawable getFeatureBadgeDrawable(Skin theme, Context context) {
        return createDot(theme.getAccentColor(context));
    }

    /** Background of a feature label in the day panel. */
    public static Drawable getFeatureLabelDrawable(Skin theme, Context context) {
        return createRoundedDrawable(theme, context);
    }

    /** Icon of a period start (a chat line that adds one). */
    public static Drawable getPeriodDrawable(Skin theme, Context context) {
        return createDot(theme.getPeriodColor(context));
    }

    /** Background of a title button of the assistant panel. */
    public static Drawable getButtonBackground(Skin theme, Context context) {
        return createPressableDrawable(theme, context);
    }

    /** The round send button of the assistant chat: grey while pressed, else the skin's accent. */
    public static Drawable createSendButton(Skin theme, Context context) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first; otherwise WILD_CARD would also match the pressed state and the
        // button would never turn grey.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createDot(Color.LTGRAY));
        drawable.addState(StateSet.WILD_CARD, createDot(theme.getAccentColor(context)));
        return drawable;
    }
}

package app.format;

import app.cycle.Skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;
import com.dorsanex.ResourceIds;

public abstract class ButtonDrawables {

    public static int getPrimaryColor(Skin theme, Context context) {
        return theme.getPrimaryColor(context);
    }

    public static int getSecondaryColor(Skin theme, Context context) {
        return theme.getSecondaryColor(context);
    }

    public static int getAccentColor(Skin theme, Context context) {
        return theme.getAccentColor(context);
    }

    private static GradientDrawable createBorderedDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.strokeWidth);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setStroke(radius, context.getResources().getColor(ColorResources.borderColor));
        return drawable;
    }

    private static GradientDrawable createTopRoundedDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.tabCornerRadius);
        int stroke = context.getResources().getDimensionPixelSize(DimenResources.strokeWidth);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
        // here the bottom-right is left square.
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
        drawable.setColor(color);
        drawable.setStroke(stroke, context.getResources().getColor(ColorResources.borderColor));
        return drawable;
    }

    public static StateListDrawable createPressableDrawable(Skin theme, Context context) {
        StateListDrawable pressedDrawable = new StateListDrawable();
        // StateListDrawable picks the first matching state, so pressed must come before enabled
        // and the wildcard, which covers disabled, must come last.
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, createSolidDrawable(Color.LTGRAY, context));
        pressedDrawable.addState(new int[]{android.R.attr.state_enabled}, createSolidDrawable(theme.getButtonColor(context), context));
        pressedDrawable.addState(StateSet.WILD_CARD, createSolidDrawable(Color.LTGRAY, context));
        return pressedDrawable;
    }

    private static GradientDrawable createSolidDrawable(int color, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getBackgroundColor(context));
        return drawable;
    }

    public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable, Context context) {
        StateListDrawable pressedDrawable = new StateListDrawable();
        pressedDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedTopRounded));
        pressedDrawable.addState(StateSet.WILD_CARD, normalDrawable);
        return pressedDrawable;
    }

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

    public static StateListDrawable createPrimaryPressable(Skin theme, Context context, boolean topRounded) {
        if (topRounded) {
            return createPrimaryTopRoundedPressable(theme, context);
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(ResourceIds.pressedBordered));
        drawable.addState(StateSet.WILD_CARD, createBorderedDrawable(theme.getPrimaryColor(context), context));

        return drawable;
    }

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
     * Has a single wildcard state, so the color does not change when pressed.
     */
    private static StateListDrawable createColorStateDrawable(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(
                StateSet.WILD_CARD, new ColorDrawable(color)
        );
        return stateListDrawable;
    }

    public static GradientDrawable createPressableRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.buttonCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getButtonColor(context));
        return drawable;
    }

    public static GradientDrawable createBaseRoundedDrawable(Skin theme, Context context) {
        int radius = context.getResources().getDimensionPixelSize(DimenResources.baseCornerRadius);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        drawable.setColor(theme.getBaseColor(context));
        return drawable;
    }

}

/*
 * Subclasses the Material dialog builder for two reasons. Chained setters return this type, so
 * setColor stays reachable in the chain, and show recolours the buttons once the dialog exists.
 * The colour can only be applied in show, because the buttons exist only after the dialog is
 * shown. A colour of 0 leaves the themed colours alone.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's dialog builder: a MaterialAlertDialogBuilder that can also colour its buttons.
 */
public class AlertDialogBuilder extends MaterialAlertDialogBuilder {

    /**
     * 0 is never a valid resource id, so it means no colour was chosen.
     */
    private int buttonColorResId = 0;

    public AlertDialogBuilder(Context context) {
        super(context);
    }

    /**
     * The buttons of the shown dialog take this colour resource.
     */
    public AlertDialogBuilder setColor(int colorResId) {
        buttonColorResId = colorResId;
        return this;
    }

    public AlertDialogBuilder setMessageResource(int messageId) {
        // The inherited setMessage(int) returns the base type, so this wrapper keeps the chain on
        // AlertDialogBuilder.
        setMessage(messageId);
        return this;
    }

    public AlertDialogBuilder setNeutralButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        setNeutralButton(text, listener);
        return this;
    }

    // The setters a caller chains before a member of this class (AppUtils.showDialog) return
    // this type; the others keep MaterialAlertDialogBuilder's.

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        if (buttonColorResId != 0) {
            // Resolved through ContextCompat, which reads the colour with the builder context's
            // theme.
            int color = ContextCompat.getColor(getContext(), buttonColorResId);
            int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int which : buttons) {
                // getButton gives null for a button that was never set, so each of the three is
                // checked.
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
        return dialog;
    }
}

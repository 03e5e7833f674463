// Stand-in for the maker's number picker library (com.proactiveapp.decimalpicker), which no
// registry serves: a picker for a decimal value between a minimum and a maximum, changed in steps
// by its "-" and "+" buttons or typed into its field, shown with a set number of decimal places.
package com.proactiveapp.decimalpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class DecimalPicker extends LinearLayout {

    private float minValue = 0f;
    private float maxValue = 100f;
    private float step = 1f;
    private int decimalPlaces = 0;
    private float value = 0f;

    private final Button decrementButton;
    private final EditText valueField;
    private final Button incrementButton;

    public DecimalPicker(Context context) {
        this(context, null);
    }

    public DecimalPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecimalPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrementButton = new Button(context);
        decrementButton.setText("-");
        valueField = new EditText(context);
        valueField.setGravity(Gravity.CENTER);
        valueField.setSingleLine(true);
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        incrementButton = new Button(context);
        incrementButton.setText("+");

        addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        decrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(getValue() - step);
            }
        });
        incrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(getValue() + step);
            }
        });
        valueField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setValue(getValue());
                }
            }
        });
        showValue();
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = Math.max(0, decimalPlaces);
        setValue(value);
    }

    /** Sets the value, rounded to the decimal places shown and kept within the minimum and maximum. */
    public void setValue(float newValue) {
        float rounded = new BigDecimal(Float.toString(newValue))
                .setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
        value = Math.max(minValue, Math.min(maxValue, rounded));
        showValue();
    }

    /** The value shown; a number typed into the field counts once it parses. */
    public float getValue() {
        String text = valueField.getText().toString().trim().replace(',', '.');
        if (text.length() > 0) {
            try {
                float typed = Float.parseFloat(text);
                float rounded = new BigDecimal(Float.toString(typed))
                        .setScale(decimalPlaces, RoundingMode.HALF_UP).floatValue();
                return Math.max(minValue, Math.min(maxValue, rounded));
            } catch (NumberFormatException e) {
                // not a number: the last value set stands
            }
        }
        return value;
    }

    public int getIntValue() {
        return Math.round(getValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        valueField.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
    }

    private void showValue() {
        valueField.setText(String.format(Locale.US, "%." + decimalPlaces + "f", value));
    }
}

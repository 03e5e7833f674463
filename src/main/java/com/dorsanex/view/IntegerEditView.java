/*
 * Number field between a minus and a plus button, limited to a minimum and a maximum. The XML
 * constructor reads minValue, maxValue and initialValue from the app's attribute namespace,
 * defaulting to 0, 100 and 0. init builds minus, field and plus in that order. The buttons call
 * step, which reads the clamped value, moves it by one and disables whichever button reached its
 * limit.
 */
package com.dorsanex.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class IntegerEditView extends LinearLayout {

    private EditText valueField;

    private Button minusButton;

    private Button plusButton;

    private int minValue;

    private int maxValue;

    public IntegerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int min = attrs
                .getAttributeIntValue(
                        "http://schemas.android.com/apk/lib/com.dorsanex",
                        "minValue", 0);
        int max = attrs
                .getAttributeIntValue(
                        "http://schemas.android.com/apk/lib/com.dorsanex",
                        "maxValue", 100);
        int value = attrs
                .getAttributeIntValue(
                        "http://schemas.android.com/apk/lib/com.dorsanex",
                        "initialValue", 0);
        init(min, max, value);
    }

    private void init(int min, int max, int value) {
        minValue = min;
        maxValue = max;
        setOrientation(LinearLayout.HORIZONTAL);
        minusButton = new AdjustButton(getContext(), false);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(false);
            }
        });
        addView(minusButton);
        valueField = new EditText(getContext());
        // A 40dp field width converted to pixels using the display density.
        int width = (int) (40.0f * getContext().getResources()
                .getDisplayMetrics().density);
        valueField.setWidth(width);
        valueField.setMinWidth(width);
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(valueField);
        plusButton = new AdjustButton(getContext(), true);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
            }
        });
        addView(plusButton);
        setValue(value);
    }

    /**
     * Example with min 0 and max 100: a field showing 100 and step(true) gives 101, which is
     * clamped back to 100 and disables plus; step(false) from 1 gives 0 and disables minus. If min
     * equals max, both buttons end up disabled. Button states change only here, not in setValue.
     */
    public void step(boolean increase) {
        int v = getValue();
        if (increase) {
            v++;
        } else {
            v--;
        }
        if (v <= minValue) {
            minusButton.setEnabled(false);
            v = minValue;
        } else {
            minusButton.setEnabled(true);
        }
        if (v >= maxValue) {
            plusButton.setEnabled(false);
            v = maxValue;
        } else {
            plusButton.setEnabled(true);
        }
        setValue(v);
    }

    /**
     * Parses the typed text and clamps it to the range. Empty, non-numeric or too-large text makes
     * Integer.valueOf throw, and the catch returns minValue: "" gives minValue, and "250" with max
     * 100 gives 100.
     */
    public int getValue() {
        try {
            String text = valueField.getText().toString();
            int value = Integer.valueOf(text);
            if (value < minValue) {
                value = minValue;
            }
            if (value > maxValue) {
                value = maxValue;
            }
            return value;
        } catch (Exception e) {
            return minValue;
        }
    }

    /**
     * Writes the number as given, without clamping; getValue clamps it on the next read.
     */
    public void setValue(int value) {
        valueField.setText(String.valueOf(value));
    }

}

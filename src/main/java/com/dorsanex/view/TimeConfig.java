/*
 * Serializable holder for a count, a unit, a text and a selected flag. The unit can only be read
 * here, since nothing in this class sets it.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class TimeConfig implements Serializable {
    private int count;
    private String unit;
    private String text;
    private boolean selected;
    public String getUnit() {
        return unit;
    }
    public int getCount() {
        return count;
    }
    public String getText() {
        return text;
    }
    public boolean getSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setText(String text) {
        this.text = text;
    }



}

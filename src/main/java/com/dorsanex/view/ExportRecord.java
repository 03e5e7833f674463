/*
 * Serializable record of a name, a description, start and end indexes, a position and a count. It
 * stores and returns its fields without checking them, so start and end indexes are kept as given
 * even when the start is past the end.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class ExportRecord implements Serializable {

    private String name;
    private String description;
    private int startIndex;
    private int endIndex;
    private int position;
    private int count;

    public String getDescription() { return description; }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() { return startIndex; }

    public int getPosition() { return position; }

    public String getName() { return name; }

    public int getCount() { return count; }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setPosition(int position) { this.position = position; }

    public void setName(String name) { this.name = name; }

    public void setCount(int count) { this.count = count; }
}

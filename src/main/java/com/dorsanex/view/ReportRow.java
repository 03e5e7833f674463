/*
 * Serializable row of a name, a description, start and end indexes and a count, held as plain
 * mutable fields. Nothing ties the indexes or the count together, so keeping them consistent is up
 * to the caller.
 */
package com.dorsanex.view;

import java.io.Serializable;

public class ReportRow implements Serializable {

    private String name;
    private String description;
    private int startIndex;
    private int endIndex;
    private int count;

    public String getDescription() { return description; }

    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() { return startIndex; }

    public String getName() { return name; }

    public int getCount() { return count; }

    public void setDescription(String description) { this.description = description; }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setName(String name) { this.name = name; }

    public void setCount(int count) { this.count = count; }
}

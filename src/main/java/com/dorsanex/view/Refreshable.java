/*
 * Single-method interface for objects that can be asked to refresh.
 */
package com.dorsanex.view;

public interface Refreshable {
    public void refresh();
}

/*
 * Callback that receives a picked integer value along with its display label.
 */
package app.ui;

public interface PickListener {

    void onPicked(int value, String label);
}

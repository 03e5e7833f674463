/*
 * Host callback that receives the picked whole number and the tag of the request that asked for
 * it.
 */
package app.ui;

public interface DecimalValueInputListener {

    void onDecimalValueInput(int value, String tag);

}

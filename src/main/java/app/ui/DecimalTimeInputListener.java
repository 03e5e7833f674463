/*
 * Host callback that receives the picked IntPair, or null on clear, plus the request tag.
 */
package app.ui;

import com.dorsanex.view.IntPair;

public interface DecimalTimeInputListener {

    void onValueTimeInput(IntPair pair, String tag);

}

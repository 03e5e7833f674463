/*
 * Reveals a string word by word. startTyping cancels any pending step, clears the text and posts
 * typingRunnable. Each run shows the text up to the next space and reposts itself every 100 ms
 * until the whole string is shown. The listener gets false after each step and true once the end
 * has been shown.
 */
package com.dorsanex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterTextView extends AppCompatTextView {

    public interface AnimationListener {
        void onTypingProgress(boolean lastSection);
    }

    private String fullText;
    private int charIndex;
    private Handler handler = new Handler();
    private long delayMillis = 100;
    private AnimationListener animationListener;

    public TypeWriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            // Reveal the text word by word
            charIndex = fullText.indexOf(" ", charIndex);
            if (charIndex == -1)
                charIndex = fullText.length();
            // The post-increment moves past the space so the next search starts after it. For "ab
            // cd", the first run shows "ab" and sets charIndex to 3. The second run shows "ab cd"
            // and leaves charIndex at 6, which is past the length of 5, so the listener gets true
            // and the runnable stops.
            setText(fullText.subSequence(0, charIndex++));
            if (charIndex <= fullText.length()) {
                handler.postDelayed(this, delayMillis);
                if (animationListener != null)
                    animationListener.onTypingProgress(false);
            }
            else {
                if (animationListener != null)
                    animationListener.onTypingProgress(true);
            }
        }
    };

    public void startTyping(String text) {
        // Removing pending callbacks first keeps a restarted animation from interleaving with one
        // still running.
        handler.removeCallbacks(typingRunnable);
        fullText = text;
        setText("");
        charIndex = 0;
        handler.postDelayed(typingRunnable, delayMillis);
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }
}

/*
 * EditText that reports Back key presses to an optional delegate while an input method is active,
 * without consuming the key event.
 */
package com.syvavia.eko.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class BackButtonListenerEditText extends EditText {

    public interface BackButtonDelegate {
        void backClicked();
    }

    /**
     * Null until setDelegate is called; the key handler skips the callback while it is null.
     */
    private BackButtonDelegate delegate;

    public BackButtonListenerEditText(Context context) {
        super(context);
    }

    public BackButtonListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackButtonListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackButtonListenerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setDelegate(BackButtonDelegate backButtonDelegate) {
        delegate = backButtonDelegate;
    }

    /**
     * Pre-IME dispatch sees Back before the soft keyboard uses it to close itself. The delegate
     * runs once per press, on the up event.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no argument, isActive() checks whether any view is active in the input method, so
        // Back presses made without a keyboard session are not reported.
        if (mgr.isActive()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && delegate != null) {
                delegate.backClicked();
            }
        }

        // The event is always passed on, so the keyboard still closes and normal Back handling
        // still runs after the delegate.
        return super.dispatchKeyEventPreIme(event);
    }
}

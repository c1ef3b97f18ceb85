/*
 * A compose bar for a new topic name: a text field with a live remaining-character counter and a
 * send button that is tinted and enabled only while the text holds 1 to 50 characters.
 * onFinishInflate finds the child views by position, so the layout must nest a FrameLayout holding
 * the EditText and then the counter TextView first, and the send ImageView second. A delegate set
 * through setDelegate receives sendClicked. Without a delegate the button state is never updated
 * and clicks do nothing.
 */
package com.syvavia.Group;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.ColorFilters;
import com.syvavia.eko.Utils.Utilities;

public class ComposeTopicView extends LinearLayout {

    /**
     * Shared by the counter and the validity check; the counter may go negative when the text is
     * longer.
     */
    private int charLimit = 50;
    EditText composeBar;
    TextView charCount;
    ImageView sendButton;
    /**
     * The last validity applied to the send button. Because it starts false, the first valid
     * keystroke is a change and enables the button.
     */
    private boolean validInput = false;

    ComposeBarDelegate delegate;

    public ComposeTopicView(Context context) {
        super(context);
    }

    public ComposeTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposeTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        FrameLayout frameLayout = (FrameLayout) this.getChildAt(0);

        composeBar = (EditText)frameLayout.getChildAt(0);

        // Reserves 22dp on the right so typed text does not run under the counter, which the
        // FrameLayout stacks over the field.
        composeBar.setPadding(
                composeBar.getPaddingLeft(),
                composeBar.getPaddingTop(),
                composeBar.getPaddingRight() + Utilities.dp(22, getContext()),
                composeBar.getPaddingBottom()
        );

        charCount = (TextView) frameLayout.getChildAt(1);

        sendButton = (ImageView)this.getChildAt(1);

        composeBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
                // With the limit of 50, 53 characters show -3 in the danger color, and 50
                // characters show 0 in light gray.
                int charRemaining = charLimit - charSequence.length();
                charCount.setText(""+charRemaining);
                charCount.setTextColor(getResources().getColor(charRemaining >= 0 ? R.color.LightGray : R.color.EkoDanger));

                if(delegate!=null) {
                    boolean isCurrentlyValid = isValidInput(charSequence.toString());
                    // Only changes of validity touch the button. Typing the first character flips
                    // false to true once, and later keystrokes within the limit do nothing.
                    if(isCurrentlyValid != validInput) {
                        validInput = isCurrentlyValid;
                        updateSendButtonState(validInput);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a delegate and the last recorded valid state, so a tap before any
                // valid text has been typed does nothing.
                if(delegate != null && validInput) {
                    delegate.sendClicked();
                }
            }
        });
    }

    public String getText() {
        return composeBar.getText().toString();
    }

    public EditText getEditText() {
        return composeBar;
    }

    /**
     * Clearing fires onTextChanged with length 0, which resets the counter to 50 and, with a
     * delegate set, disables the button.
     */
    public void clearText() {
        composeBar.getText().clear();
    }

    private void updateSendButtonState(boolean enabled) {
        if(!enabled) {
            sendButton.setColorFilter(null);
            sendButton.setEnabled(false);
        }
        else {
            sendButton.setColorFilter(ColorFilters.PrimaryColor(getContext()));
            sendButton.setEnabled(true);
        }
    }

    /**
     * Checks length only, so text of spaces alone counts as valid.
     */
    private boolean isValidInput(CharSequence input) {
        return input.length() > 0 && input.length() <= charLimit;
    }

    public void hideKeyboard() {
        Utilities.hideKeyboard(composeBar);
    }

    public void setDelegate(ComposeBarDelegate delegate) {
        this.delegate = delegate;
    }

    public interface ComposeBarDelegate {
        void sendClicked();
    }
}

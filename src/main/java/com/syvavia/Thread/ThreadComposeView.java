/*
 * Hosts a message compose bar: once inflated, it finds its child views and wires touch, click and
 * text-change listeners that report user actions to a ThreadComposeListener. The send icon works
 * in one of two modes. updateComposeBarState picks the mode from canAcknowledge and whether the
 * text is empty, and sets the icon's image, tint and padding to match. clickSend then sends either
 * ackClicked or sendClicked based on that stored mode. The listeners call the delegate without a
 * null check, so setDelegate must run before any touch or text change reaches the view.
 */
package com.syvavia.Thread;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvavia.App.Eko;
import com.syvavia.eko.R;
import com.syvavia.eko.Utils.ColorFilters;
import com.syvavia.eko.Utils.CustomNetworkAssetCreator;
import com.syvavia.eko.Utils.Utilities;

public class ThreadComposeView extends RelativeLayout {

	/**
	 * Callbacks for the user actions this view reports, each invoked directly on the stored
	 * delegate.
	 */
	public interface ThreadComposeListener {
		void editTextClicked();
		void cameraClicked();
		void galleryClicked();
        void commendClicked();
        void textChanged();
		void textClicked();
		void stickerClicked();
		boolean sendClicked();
		void ackClicked();
	}

	/**
	 * Set only by updateComposeBarState and read by clickSend to pick which callback a send tap
	 * fires.
	 */
	private enum SendButtonState {
		SendButtonStateNormal,
		SendButtonStateAck
	}

	private EditText composeBar;
	private ImageView sendIcon;

	private ImageView textIcon;
	private ImageView cameraIcon;
	private ImageView stickerIcon;

	/**
	 * Assigning this field directly does not refresh the icon; setCanAcknowledge stores it and
	 * reapplies the send state.
	 */
	public boolean canAcknowledge = false;

    /**
     * Read only by the text button handler: a tap lights the text icon only while this is false.
     */
    private boolean showingComposeBar = true;

	/**
	 * Null until onFinishInflate calls updateComposeBarState, so clickSend does nothing before
	 * then.
	 */
	private SendButtonState sendState;

	private ThreadComposeListener delegate;

	public ThreadComposeView(Context context) {
		super(context);
	}
	
	public ThreadComposeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ThreadComposeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThreadComposeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		composeBar = (EditText) findViewById(R.id.composeBar);

		// Adds 4dp to this view's left padding, copies its top padding and sets the bottom to 3dp;
		// the later call then moves 2dp from bottom to top, leaving top = own top + 2dp and bottom
		// = 1dp.
		composeBar.setPadding(getPaddingLeft() + Utilities.dp(4, getContext()), getPaddingTop(),
                getPaddingRight(), Utilities.dp(3, getContext()));

		composeBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacting only to ACTION_UP gives one callback per tap, and returning false lets
				// the EditText still take focus and place the cursor.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					delegate.editTextClicked();
				}
				return false;
			}
		});
		composeBar.setPadding(composeBar.getPaddingLeft(),
				composeBar.getPaddingTop() + Utilities.dp(2, getContext()),
				composeBar.getPaddingRight(),
				composeBar.getPaddingBottom() - Utilities.dp(2, getContext()));

		sendIcon = (ImageView) findViewById(R.id.sendIcon);
		sendIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clickSend();
			}
		});

		textIcon = (ImageView) findViewById(R.id.textIcon);
		cameraIcon = (ImageView) findViewById(R.id.cameraIcon);
		stickerIcon = (ImageView) findViewById(R.id.stickerIcon);

		View textButton = findViewById(R.id.textButton);
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // textClicked is always forwarded; the icon is only tinted here when the compose
                // bar is not showing.
                if (!showingComposeBar) {
                    setTextIconActive(true);
                }
                delegate.textClicked();
            }
        });

        View stickerButton = findViewById(R.id.stickerButton);
        stickerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the text icon and lights the sticker icon before the delegate is told.
                setTextIconActive(false);
                setStickerIconActive(true);
                delegate.stickerClicked();
            }
        });

        View cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.cameraClicked();
            }
        });
        View galleryButton = findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.galleryClicked();
            }
        });

        View commendButton = findViewById(R.id.commendButton);
        // Only when the flag is set is the button made visible and given a listener; otherwise it
        // keeps its layout visibility, though it still gets a background below.
        if (Eko.COMMEND) {
            commendButton.setVisibility(View.VISIBLE);
            commendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.commendClicked();
                }
            });
        }

		// dynamic create pressed/disabled/normal states for those send button
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // View.setBackground exists from API 16 (JELLY_BEAN), so on older devices the layout's
            // own backgrounds stay; the generator is called once per view.
            sendIcon.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
            textButton.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
            stickerButton.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
            cameraButton.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
            galleryButton.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
            commendButton.setBackground(CustomNetworkAssetCreator.GenerateSelectedStateList(getContext()));
		}

		// Applied once before the watcher is attached so text already in the bar is reflected in
		// the send icon.
		updateComposeBarState();

		composeBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The state is refreshed before notifying, so the delegate sees the updated send
				// mode.
				updateComposeBarState();
                delegate.textChanged();
			}
		});
	}

	public String getText() {
		return composeBar.getText().toString();
	}

	public void clearText() {
        // These edits pass through the TextWatcher, which resets the send icon and calls
        // textChanged on the delegate.
        composeBar.getText().clear();
		composeBar.setText("");
	}
	
	public void setCanAcknowledge(boolean canAcknowledge) {
		this.canAcknowledge = canAcknowledge;
		updateComposeBarState();
	}

	public void clickSend() {
		// After acknowledging, canAcknowledge drops to false and the icon returns to send mode, so
		// each setCanAcknowledge(true) allows one ack.
		if (sendState == SendButtonState.SendButtonStateAck) {
			delegate.ackClicked();
			setCanAcknowledge(false);
		}
		else if (sendState == SendButtonState.SendButtonStateNormal) {
			// Fires even when the bar is empty; the returned boolean is not used here.
			delegate.sendClicked();
		}
	}

	public void setTextIconActive(boolean active) {
        if (active) {
            textIcon.setColorFilter(ColorFilters.PrimaryColor(getContext()));
        } else {
            textIcon.setColorFilter(null);
            // Inactive resets the image to the grey keyboard drawable; the active branch only
            // tints whatever image is set.
            textIcon.setImageResource(R.drawable.ic_keyboard_text_grey);
        }
	}

	public void setCameraIconActive(boolean active) {
        if (active) {
            cameraIcon.setColorFilter(ColorFilters.PrimaryColor(getContext()));
        } else {
		    cameraIcon.setColorFilter(null);
        }
	}

	public void setStickerIconActive(boolean active) {
		if (active) {
			stickerIcon.setColorFilter(ColorFilters.PrimaryColor(getContext()));
		} else {
			stickerIcon.setColorFilter(null);
		}
	}

	private void updateComposeBarState() {
		// Typed text always wins over ack: canAcknowledge true with "" gives ack mode; with "hi"
		// it gives normal mode, tinted; canAcknowledge false with "" gives normal mode, untinted.
		boolean isTextEmpty = composeBar.getText().length() > 0 ? false : true;
		if ((canAcknowledge && isTextEmpty)) {
			sendState = SendButtonState.SendButtonStateAck;
			sendIcon.setImageResource(R.drawable.ic_keyboard_ack);
			sendIcon.setColorFilter(ColorFilters.PrimaryColor(getContext()));
			sendIcon.setPadding(Utilities.dp(2, getContext()), Utilities.dp(13, getContext()),
                    Utilities.dp(11, getContext()), Utilities.dp(14, getContext()));
		} else {
			sendState = SendButtonState.SendButtonStateNormal;
			sendIcon.setImageResource(R.drawable.ic_keyboard_send_gray);
			sendIcon.setPadding(Utilities.dp(6, getContext()), Utilities.dp(11, getContext()),
                    Utilities.dp(8, getContext()), Utilities.dp(11, getContext()));
			// In normal mode the icon stays grey while the bar is empty and takes the primary tint
			// once text exists.
			if (composeBar.getText().length() == 0) {
				sendIcon.setColorFilter(null);
			} else {
				sendIcon.setColorFilter(ColorFilters.PrimaryColor(getContext()));
			}
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the compose bar's window token, so the bar must be attached to a window for this to
		// reach it.
		imm.hideSoftInputFromWindow(composeBar.getWindowToken(), 0);
	}

	public void showKeyboard() {
		// Focus comes first so the soft keyboard opens for the compose bar.
		composeBar.requestFocus();
		Utilities.showKeyboard(composeBar);
	}

	public void setDelegate(ThreadComposeListener threadComposerDelegate) {
		this.delegate = threadComposerDelegate;
	}
}

package com.syvavia.Sticker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The sticker keyboard in a dialog, as wide as BUNDLE_EXTRA_WIDTH. A chosen sticker goes to the
 * delegate and closes the dialog.
 */
public class StickerKeyboardDialogFragment extends DialogFragment implements StickerViewAdapter.StickerKeyboardListener {

    public static final String BUNDLE_EXTRA_WIDTH = "com.syvavia.eko.sticker_kb_width";

    public interface StickerSelected {
        void changeMoodSticker(String path);
    }

    private StickerSelected delegate;

    public void setDelegate(StickerSelected delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return new StickerKeyboardView(getActivity(), getArguments().getInt(BUNDLE_EXTRA_WIDTH), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard fills whatever size it is offered, so the window gets the exact size.
        getDialog().getWindow().setLayout(getArguments().getInt(BUNDLE_EXTRA_WIDTH),
                StickerKeyboardView.measureStickerPopupHeight(getActivity()));
    }

    @Override
    public void didSelectSticker(String path) {
        if (delegate != null) {
            delegate.changeMoodSticker(path);
        }
        dismiss();
    }
}

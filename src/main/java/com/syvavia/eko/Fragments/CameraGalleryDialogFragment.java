/*
 * Offers a camera-or-gallery chooser and passes the choice to ImageService with a stored request
 * code. The result is aimed at either the hosting activity or a given fragment, so that it is
 * delivered there. The factory methods set the callback and, optionally, the target fragment and
 * request code directly on the new instance. The callback then runs each time the dialog is
 * dismissed, whether or not an item was chosen.
 */
package com.syvavia.eko.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.ImageRequestCode;
import com.syvavia.eko.Utils.ImageService;

public class CameraGalleryDialogFragment extends DialogFragment
{
    public static final String FRAG_TAG = "com.syvavia.eko.CAMERA_GALLERY_DIALOG";
    private static final String BUNDLE_EXTRA_MAX_IMAGE_COUNT = "com.syvavia.eko.max_image_count";

    private Runnable callback;
    /**
     * When null, the pick is started from getActivity(); otherwise it is started from this
     * fragment so the result comes back to it.
     */
    private Fragment fragmentTarget = null;
    /**
     * Kept as ImageRequestCode.NotSupplied when the factory used does not take a request code.
     */
    private int requestCode = ImageRequestCode.NotSupplied;
    private boolean forwardToCropActivity;

    public static CameraGalleryDialogFragment newInstance(Runnable callback)
    {
        CameraGalleryDialogFragment frag = new CameraGalleryDialogFragment();
        frag.setCallback(callback);
        return frag;
    }

    public static CameraGalleryDialogFragment newInstance(Runnable callback, int requestCode)
    {
        CameraGalleryDialogFragment frag = new CameraGalleryDialogFragment();
        frag.setCallback(callback);
        frag.requestCode = requestCode;
        return frag;
    }

    public static CameraGalleryDialogFragment newInstance(Runnable callback, Fragment fragment)
    {
        CameraGalleryDialogFragment frag = new CameraGalleryDialogFragment();
        frag.setCallback(callback);
        frag.fragmentTarget = fragment;
        return frag;
    }

    public static CameraGalleryDialogFragment newInstance(Runnable callback, Fragment fragment, int requestCode)
    {
        CameraGalleryDialogFragment frag = new CameraGalleryDialogFragment();
        frag.setCallback(callback);
        frag.fragmentTarget = fragment;
        frag.requestCode = requestCode;
        return frag;
    }

    private void setCallback(Runnable callback)
    {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
            .setItems(R.array.CameraGallery, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // which is the tapped position in the CameraGallery array: 0 starts the camera
                    // (false passed) and 1 the gallery (true passed); any other position starts
                    // nothing.
                    if (which == 0)//camera
                    {
                        if ( fragmentTarget == null )
                        {
                            ImageService.pickImageWithRequestCode(getActivity(), false, requestCode);
                        }
                        else
                        {
                            ImageService.pickImageWithRequestCode(fragmentTarget, false, requestCode);
                        }
                    }
                    else if (which == 1)//gallery
                    {
                        if ( fragmentTarget == null )
                        {
                            ImageService.pickImageWithRequestCode(getActivity(), true, requestCode);
                        }
                        else
                        {
                            ImageService.pickImageWithRequestCode(fragmentTarget, true, requestCode);
                        }
                    }
                }
            })
            .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // A dismissal from tapping an item and one from cancelling both reach here, so callers get
        // the callback in both cases.
        if ( callback != null )
        {
            callback.run();
        }
    }
}

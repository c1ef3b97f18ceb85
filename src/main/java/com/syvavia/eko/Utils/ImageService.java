/*
 * Picks or captures an image, builds a rotated thumbnail-size JPEG from it and uploads the chosen
 * image in the background through the Filepicker API. A caller starts with
 * pickImageWithRequestCode, which launches either the gallery picker or the camera and sets the
 * static active flag. The caller then forwards its activity result to onImageResult. That method
 * clears the flag and sends the URI through processUri: scaled decode, rotation lookup, rotate and
 * JPEG write. UploadLocalFileTask then reports the upload URL and thumbnail to the callback and
 * clears the shared static imageUri.
 */
package com.syvavia.eko.Utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import io.filepicker.FPFile;
import io.filepicker.FilePickerAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class ImageService
{
    private static final String TAG = "IMAGE_SERVICE";
    /**
     * Target edge in pixels for calculateInSampleSize; decoded bitmaps end up no smaller than half
     * of this on each side.
     */
    private static final int THUMBNAIL_SIZE = 500;
    /**
     * JPEG quality passed to Bitmap.compress when the rotated bitmap is written out.
     */
    private static final int COMPRESS_QUALITY = 50;

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    private static final String CROPPED_STORAGE_PATH = "cropped";
    /**
     * File name prefix for camera output files created by createImageFile.
     */
    private static final String EXTERNAL_STORAGE_PATH = "fpf_";
    /**
     * Name of the file in external storage root that receives the rotated JPEG for gallery picks.
     */
    private static final String DOWNSAMPLED_STORAGE_PATH = "fpf_downsampled";

    /**
     * Camera output file of the capture in progress, set when the camera intent is dispatched and
     * read in onImageResult; cleared by cleanupURI after the upload finishes.
     */
    private static Uri imageUri = null;

    /**
     * True from launching a picker or camera until onImageResult is called.
     */
    public static boolean active = false;

    /**
     * Receives the upload result: run(url, thumbnail) stores both fields and then calls run(),
     * which subclasses override to read them; url is null when the upload failed.
     */
    public static abstract class FilePickerCallback implements Runnable{
        protected String url;
        protected Bitmap thumbnail;

        public void run(String url, Bitmap thumbnail){
            this.url = url;
            this.thumbnail = thumbnail;
            this.run();
        }

        public void run(){ }
    }

    /**
     * Receives the thumbnail before the upload starts, through the same store-then-run() pattern
     * as FilePickerCallback.
     */
    public static abstract class ThumbnailCallback implements Runnable{
        protected Bitmap thumbnail;

        public void run(Bitmap thumbnail){
            this.thumbnail = thumbnail;
            this.run();
        }

        public void run(){ }
    }

    /**
     * Gallery branch: the rotated JPEG goes to the downsampled file, and the originally selected
     * URI is the one uploaded. Nothing is uploaded or reported when the bitmap cannot be produced.
     */
    private static void processPickImageIntent(Activity activity, Uri selectedImageUri, FilePickerCallback filePickerCallback, ThumbnailCallback thumbnailCallback){
        File downSampled = new File(Environment.getExternalStorageDirectory(), DOWNSAMPLED_STORAGE_PATH);

        Bitmap thumbnail = processUri(activity, selectedImageUri, Uri.fromFile(downSampled), false);

        if (thumbnail != null) {
            if (thumbnailCallback != null) thumbnailCallback.run(thumbnail);
            new UploadLocalFileTask(filePickerCallback, activity, selectedImageUri, thumbnail).execute();
        }
    }

    /**
     * Camera branch: processUri with fromCamera true overwrites the camera file at
     * selectedImageUri with the rotated JPEG, so that rewritten file is what gets uploaded.
     */
    private static void processCameraIntent(Activity activity, Uri selectedImageUri, FilePickerCallback filePickerCallback, ThumbnailCallback thumbnailCallback){
        File downSampled = new File(Environment.getExternalStorageDirectory(), DOWNSAMPLED_STORAGE_PATH);

        Bitmap thumbnail = processUri(activity, selectedImageUri, Uri.fromFile(downSampled), true);

        if (thumbnail != null) {
            if (thumbnailCallback != null) thumbnailCallback.run(thumbnail);
            new UploadLocalFileTask(filePickerCallback, activity, selectedImageUri, thumbnail).execute();
        }
    }

    /**
     * Rotation comes from the file's EXIF tag for camera files and from the MediaStore orientation
     * column for picked images; a failed decode returns null before any rotation or write.
     */
    private static Bitmap processUri(Context context, Uri uri, Uri downsampled, boolean fromCamera){
        Bitmap bitmap = getScaledBitmap(context, uri);
        if (bitmap == null) {
            Log.d(TAG, "Error from gallery image pick: null image path or bitmap");
            return null;
        }
        int rotation = fromCamera ? getExifRotationFromCamera(uri) : getImageOrientation(context, uri);
        return rotateAndCreateUri(context, bitmap, rotation, downsampled, fromCamera);
    }

    /**
     * For the Crop request code the returned intent is never examined, so the stored camera URI is
     * processed instead.
     */
    public static void onImageResult(int requestCode, int resultCode, Intent imageReturnedIntent, FilePickerCallback filePickerCallback, ThumbnailCallback thumbnailCallback, Activity activity, Fragment fragment) {
        active = false;
        // Cancelled or failed results do nothing beyond clearing active.
        if (resultCode == Activity.RESULT_OK) {
            boolean intentHasUri = false;
            if (requestCode != ImageRequestCode.Crop) {
                intentHasUri = imageReturnedIntent != null;
                // Neither returned data nor a stored camera URI leaves nothing to process.
                if (!intentHasUri && imageUri == null) {
                    Log.e(TAG, "Image activity result undefined");
                    return;
                }
            }
            // Without returned data the image is the camera output stored at imageUri
            if (!intentHasUri) {
                processCameraIntent(activity, imageUri, filePickerCallback, thumbnailCallback);
            } else {
                Uri selectedImageUri = imageReturnedIntent.getData();
                processPickImageIntent(activity, selectedImageUri, filePickerCallback, thumbnailCallback);
            }
        }

    }

    /**
     * With useAlbum false the request code goes to the camera unchanged; only the gallery branch
     * swaps NotSupplied for the Gallery request code.
     */
    public static void pickImageWithRequestCode(Activity activity, boolean useAlbum, int request){
        if (!useAlbum) {
            dispatchTakePictureIntentWithRequestCode(activity, request);
        } else {
            active = true;
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            if (request != ImageRequestCode.NotSupplied) {
                activity.startActivityForResult(pickPhoto, request);
            } else {
                activity.startActivityForResult(pickPhoto, ImageRequestCode.Gallery);
            }
        }
    }

    /**
     * Fragment variant of the method above; the result arrives in the fragment's onActivityResult.
     */
    public static void pickImageWithRequestCode(Fragment fragment, boolean useAlbum, int request){
        if (!useAlbum) {
            dispatchTakePictureIntentWithRequestCode(fragment, request);
        } else {
            active = true;
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            if (request != ImageRequestCode.NotSupplied) {
                fragment.startActivityForResult(pickPhoto, request);
            } else {
                fragment.startActivityForResult(pickPhoto, ImageRequestCode.Gallery);
            }
        }
    }

    /**
     * Launches only when some app can handle ACTION_IMAGE_CAPTURE. EXTRA_OUTPUT tells the camera
     * app to write the photo to the new file, and imageUri keeps that location for onImageResult.
     */
    private static void dispatchTakePictureIntentWithRequestCode(Activity activity, int request) {
        active = true;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            imageUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            activity.startActivityForResult(takePictureIntent, request);
        }
    }

    /**
     * Fragment variant of the method above; it needs the fragment to be attached, since the
     * package manager comes from getActivity().
     */
    private static void dispatchTakePictureIntentWithRequestCode(Fragment fragment, int request) {
        active = true;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            imageUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            fragment.startActivityForResult(takePictureIntent, request);
        }
    }

    /**
     * Only builds the path, e.g. Pictures/fpf_<millis>.jpg, without creating the file; the camera
     * app writes it.
     */
    private static File createImageFile() throws IOException {
        String fileName = EXTERNAL_STORAGE_PATH + Calendar.getInstance().getTimeInMillis();
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, fileName + ".jpg");
    }

    /**
     * Decodes in two passes over two separately opened streams. The first reads only the
     * dimensions; the second decodes with the sample size from calculateInSampleSize. Any
     * exception or unreadable header yields null.
     */
    private static Bitmap getScaledBitmap(Context context, Uri uri) {
        Bitmap retBitmap = null;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, o);
                is.close();

                // BitmapFactory reports -1 dimensions when the header could not be decoded.
                if (o.outWidth != -1 && o.outHeight != -1) {

                    o.inSampleSize = calculateInSampleSize(o, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                    o.inJustDecodeBounds = false;

                    is = context.getContentResolver().openInputStream(uri);
                    retBitmap = BitmapFactory.decodeStream(is, null, o);
                    is.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retBitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: 4000x3000 with 500x500 gives halves 2000 and 1500. Sample size 1 doubles to 2, then
     * to 4. At 8 the height check fails (1500/8=187), so the result is 4 and the decode is
     * 1000x750. An image no larger than the request, such as 400x300, keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The URI path is used directly as a file path, which holds for the file: URIs built in the
     * camera dispatch.
     */
    private static int getExifRotationFromCamera(Uri selectedImage) {
        String path = selectedImage.getPath();
        return getIntRotation(path);
    }

    /**
     * Maps the EXIF orientation to degrees; flipped, transposed and missing orientations all give
     * 0, as does an unreadable file.
     */
    private static int getIntRotation(String path) {
        int exifRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                exifRotation = 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                exifRotation = 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                exifRotation = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifRotation;
    }

    /**
     * Rotates the bitmap, saves it as JPEG at quality 50, and returns it, or null on any
     * exception. A camera picture is also added to the system gallery with imageUri's path as its
     * title.
     */
    @SuppressWarnings("deprecation")
    private static Bitmap rotateAndCreateUri(Context context, Bitmap bitmap, int rotate, Uri downsampled, boolean fromCamera) {
        OutputStream os = null;

        try {
            // Rotation 0 keeps the decoded bitmap as is, with no copy.
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The camera picture is published to the system media store, with imageUri's path as
            // its title, before the file is rewritten.
            if (fromCamera && imageUri != null) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imageUri.getPath(), "");
            }

            // Camera results overwrite the camera's own file; gallery results go to the separate
            // downsampled file.
            os = context.getContentResolver().openOutputStream(fromCamera ? imageUri : downsampled);
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
        } catch (Exception e) {
            Log.e(TAG, "out of memory trying to downsample image");
            try {
                if (os != null) os.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Reads the MediaStore ORIENTATION column in degrees; a null cursor or an empty result gives
     * 0.
     */
    private static int getImageOrientation(Context context, Uri photoUri) {
        int rotate = 0;
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rotate = cursor.getInt(0);
            }
            cursor.close();
        }
        return rotate;
    }

    /**
     * Public counterpart of getIntRotation for a File; null input, an unreadable file or an
     * unlisted orientation gives 0.
     */
    public static int getExifRotation(File img) {
        int rotation = 0;
        if (img != null) {
            try {
                ExifInterface exif = new ExifInterface(img.getAbsolutePath());
                int rotationInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (rotationInt) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            } catch (IOException e) {
                return rotation;
            }
        }
        return rotation;
    }

    /**
     * Copies only the orientation tag from in to out and saves out. It returns true after saving,
     * and false for a null argument or an I/O error.
     */
    public static boolean copyExifRotation(File in, File out) {
        if (in != null && out != null) {
            try {
                ExifInterface inExif = new ExifInterface(in.getAbsolutePath());
                ExifInterface outExif = new ExifInterface(out.getAbsolutePath());
                outExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        inExif.getAttribute(ExifInterface.TAG_ORIENTATION));
                outExif.saveAttributes();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Resolves a file: URI by its path and a content: URI through a MediaStore query. Any other
     * scheme, a missing row or column, or an empty value gives null.
     */
    public static File getFromMediaUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        } else if(SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            final String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    // For URIs under this gallery authority, the display name column is read
                    // instead of the data column.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    }
                    if (columnIndex != -1) {
                        String picturePath = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(picturePath)) {
                            return new File(picturePath);
                        }
                    }
                }
            } catch (SecurityException ex) {
                // no permission to read the media; no file can be resolved
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Resets the shared camera URI so a later result without data is not processed against this
     * capture, then asks the VM to collect garbage.
     */
    private static void cleanupURI() {
        imageUri = null;
        System.gc();
    }

    /**
     * Runs the upload off the main thread and hands the result back to the callback in
     * onPostExecute.
     */
    private static class UploadLocalFileTask extends AsyncTask<Void, Integer, FPFile> {

        private Activity activity;
        private FilePickerCallback callback;
        private Uri uri;
        private Bitmap thumbnail;

        public UploadLocalFileTask(FilePickerCallback callback, Activity activity, Uri uri, Bitmap thumbnail) {
            this.callback = callback;
            this.activity = activity;
            this.uri = uri;
            this.thumbnail = thumbnail;
        }

        @Override
        protected FPFile doInBackground(Void... params) {
            FPFile file = null;

            // A null URI or activity skips the upload and leaves the result null.
            if (uri != null && activity != null) {
                try {
                    file = FilePickerAPI.getInstance().uploadFileToTemp(uri, activity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Incorrect URI in uploaded file");
            }

            return file;
        }

        @Override
        protected void onPostExecute(FPFile file) {
            super.onPostExecute(file);

            if (file == null) {
                Log.e(TAG, "Failed to upload to filepicker, probably lost connection");
            }

            String url;
            // The callback runs on success and on failure alike, with a null url when there is no
            // file or no URL.
            if (file != null && (url = file.getFPUrl()) != null) {
                callback.run(url, thumbnail);
            } else callback.run(null, thumbnail);

            cleanupURI();
        }

    }

}

/*
 * The radius fraction is read once, from the context first passed to getInstance. process then
 * scales it by the side of the square, so the corners stay in proportion at any size.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.syvavia.eko.R;

/**
 * Crops a bitmap to its centred square with corners rounded as avatars are (avatar_corner_rad out of
 * avatar_width_height), into a new bitmap; the source is left as it is.
 */
public class RoundedCornerProcessor
{
    private static RoundedCornerProcessor instance;

    private final float radiusFraction;

    private RoundedCornerProcessor(Context context)
    {
        radiusFraction = context.getResources().getDimension(R.dimen.avatar_corner_rad)
                / context.getResources().getDimension(R.dimen.avatar_width_height);
    }

    public static RoundedCornerProcessor getInstance(Context context)
    {
        if (instance == null)
        {
            // Later calls reuse this instance and ignore the context they pass.
            instance = new RoundedCornerProcessor(context);
        }
        return instance;
    }

    public Bitmap process(Bitmap source)
    {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Shifts the shader so the centre of the source lands in the square: a 200 by 100 bitmap
        // gives side 100 and a shift of -50, 0, which keeps columns 50 to 149.
        shift.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // With a fraction of 0.25, a side of 100 gives a radius of 25.
        float radius = side * radiusFraction;
        new Canvas(result).drawRoundRect(new RectF(0, 0, side, side), radius, radius, paint);
        return result;
    }
}

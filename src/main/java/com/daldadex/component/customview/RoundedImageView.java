/*
 * Draws its bitmap drawable clipped to a circle on a white, shadowed disc. onDraw copies the
 * drawable's bitmap and hands it to toCircleBitmap with the view's size. That method scales the
 * image, paints the disc, then draws the image with SRC_IN so only pixels over the disc remain,
 * and the result is drawn at the view's origin.
 */
package com.daldadex.component.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 功能：获得圆形图片的方法
     *
     * @param bitmap       根据Source生成的位图
     * @param borderWidth  输出宽度
     * @param borderHeight 输出高度
     * @return 返回一个圆形Bitmap
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int borderWidth, int borderHeight) {

        float borderLength = Math.min(borderWidth, borderHeight);

        // The scaled width becomes twice the shorter side. A bitmap 200 wide in a 100x120 view
        // gives borderLength 100 and scale 100 / 100 = 1, so it stays 200x200.
        float scale = borderLength / (bitmap.getWidth() / 2);

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
        Bitmap canvasBitmap = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        // 去锯齿
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Clears the new bitmap to fully transparent so SRC_IN has nothing to keep outside the
        // disc.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#ffffff"));
        // 阴影
        paint.setShadowLayer(10.0f, 00.0f, 1.0f, Color.parseColor("#e7e7e7"));
        //画圆形背景
        canvas.drawCircle(borderWidth / 2 + 0.0f, borderHeight / 2 + 0.0f,
                (float) (borderLength / 2.0f), paint);

        // From here on, drawn pixels are kept only where the disc already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //进行位置偏移，将原图放置在圆形背景正中间
        int offsetLeft = borderWidth / 2 - bitmap.getWidth() / 2;
        int offsetTop = borderHeight / 2 - bitmap.getHeight() / 2;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        //平移画布
        canvas.translate(offsetLeft, offsetTop);

        //将原图画到canvasBitmap
        Paint src_in_paint = new Paint();
        // 去锯齿
        src_in_paint.setAntiAlias(true);
        src_in_paint.setFilterBitmap(true);
        src_in_paint.setDither(true);

        // Source and destination rectangles are the same because the translate above already moved
        // the origin.
        canvas.drawBitmap(bitmap, src, src, src_in_paint);

        return canvasBitmap;

    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // The cast requires a BitmapDrawable; any other drawable makes it throw
        // ClassCastException.
        Bitmap b =  ((BitmapDrawable)drawable).getBitmap();
        // Works on a mutable ARGB_8888 copy, so the drawable's own bitmap is not drawn on.
        // super.onDraw is not called, so the circle replaces the normal image drawing.
        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        int w = getWidth();
        bitmap = toCircleBitmap(bitmap, w, getHeight());
        canvas.drawBitmap(bitmap,0,0, null);
    }
}

// Stand-in for com.app.aimatedprogresslib.AnimatedLoadingIndicator (a JitPack loading-indicator
// library), written from the app's use of it; not the library's code. A plain View: while it
// is visible it draws a ring of dots whose brightness runs round the ring.
package com.app.aimatedprogresslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedLoadingIndicator extends View {

    private static final int DOTS = 8;
    private static final long TURN_MS = 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedLoadingIndicator(Context context) {
        this(context, null);
    }

    public AnimatedLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dotRadius = radius / 6f;
        float ring = radius - dotRadius;
        int head = (int) ((SystemClock.uptimeMillis() % TURN_MS) * DOTS / TURN_MS);
        for (int i = 0; i < DOTS; i++) {
            int behind = (head - i + DOTS) % DOTS;
            int alpha = 255 - behind * (200 / DOTS);
            paint.setColor(Color.argb(alpha, 0x4C, 0xAF, 0x50));
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ring * Math.cos(angle)),
                    cy + (float) (ring * Math.sin(angle)), dotRadius, paint);
        }
        // Only drawn while shown, so the animation stops by itself when hidden or detached.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

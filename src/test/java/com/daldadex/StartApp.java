/*
 * Launches KLLoginActivity against a freshly started backend so the screen can be looked at, and
 * asserts nothing. It is a single @Test only so that RobolectricTestRunner can host the activity.
 * Once setup() has laid out the window, the decor view is drawn into a bitmap and written as a
 * PNG, then walked depth-first by printTexts. The backend is stopped in finally even when a step
 * throws.
 */
package com.daldadex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendStub;

/**
 * The start command (README), not a test: starts the backend stand-in, launches the app from its
 * launcher activity under Robolectric, saves the screen as target/start-screen.png and prints its
 * visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws IOException {
        BackendStub backend = Backend.start();
        try {
            Backend.network(true);
            // The cloud loggers' service and the stand-in's key pair (cloud.json), from the settings the app reads.
            System.setProperty("daldadex.cloudUrl", backend.baseUrl());
            System.setProperty("daldadex.cloudKeyId", "6f1c2b7e-3d4a-4e5b-9c6d-7e8f9a0b1c2d");
            System.setProperty("daldadex.cloudSecretId", "0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
            KLLoginActivity activity = Robolectric.buildActivity(KLLoginActivity.class).setup().get();
            Backend.await(() -> true);
            View screen = activity.getWindow().getDecorView();
            // setup() has already laid out the decor view, so its size follows @Config: 360x640 dp
            // at xhdpi's density of 2 gives about 720x1280 pixels. A zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as target/start-screen.png; visible texts:");
            printTexts(screen);
        } finally {
            backend.stop();
        }
    }

    /**
     * isShown is false when this view or any ancestor is not visible, so hidden subtrees are
     * skipped whole. An empty TextView falls back to its hint, and String.valueOf turns a missing
     * hint into "null", which the check below drops.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.isEmpty() && !"null".equals(shown)) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Loads an image from the local server through ImageLoader into an ImageView with a rounded-corner
 * transform, as the gift adapters do, and checks the bitmap that arrives. Native graphics mode
 * makes the transform really change pixels. A transparent top-left corner and an opaque centre
 * show that the rounding was applied. The server log shows that the image came over the network.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.xy.common.xysdk.widget.RoundedCornersTransform;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import xy.server.LocalServer;
import xy.server.XyServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void imageFromTheServerArrivesInTheViewWithRoundedCorners() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView icon = new ImageView(activity);
        // As the gift adapters load their icons.
        ImageLoader.with(activity).load("https://www.gamesdk.example/static/gift/g1001.png")
                .apply(ImageTransformFactory.bitmapTransform(new RoundedCornersTransform(activity, 10))).into(icon);
        // The image arrives on a later looper pass, so the view is polled until it has a drawable.
        Await.until("icon", () -> icon.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The bitmap must be 300 by 150 pixels, which puts its centre at (150, 75).
        assertEquals(300, shown.getWidth());
        assertEquals(150, shown.getHeight());
        // With a corner radius of 10, pixel (0, 0) lies outside the rounded edge and is fully
        // transparent, while the centre keeps alpha 255.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(150, 75)));
        assertTrue(server.log().stream().anyMatch(l -> l.contains("/static/gift/g1001.png")));
    }
}

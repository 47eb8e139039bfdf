/*
 * Checks under Robolectric that GlowService is registered as a live wallpaper and that its engine
 * shows five images in turn on a two-second timer. Before each test the service and engine are
 * built, and a fake surface holder is swapped in so every frame is drawn into the screen bitmap
 * and every post bumps a counter. Tests drive the engine's lifecycle callbacks, advance the main
 * looper by hand, then read the frame count and the top-left pixel to tell what was drawn and
 * when.
 */
package com.app.jesuslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import com.android.internal.view.BaseSurfaceHolder;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GlowServiceTest {
    private GlowService service;
    private WallpaperService.Engine engine;
    private Bitmap screen;
    /**
     * When false, the fake holder's lockCanvas returns null, as an unready surface would.
     */
    private boolean ready = true;
    /**
     * Counts only unlockCanvasAndPost calls, so a draw that got no canvas is not counted.
     */
    private int frames;

    @Before
    public void startEngine() throws Exception {
        service = Robolectric.setupService(GlowService.class);
        engine = service.onCreateEngine();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        // Twice the width tall, leaving blank room below an image scaled to five fourths of the
        // width.
        screen = Bitmap.createBitmap(width, width * 2, Bitmap.Config.ARGB_8888);
        // Stands in for the system's surface, which Robolectric does not give an engine.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        // The field is not public, so reflection must open it before the set.
        holder.setAccessible(true);
        holder.set(engine, new BaseSurfaceHolder() {
            public Canvas lockCanvas() { return ready ? new Canvas(screen) : null; }
            public void unlockCanvasAndPost(Canvas canvas) { frames++; }
            public boolean onAllowLockCanvas() { return true; }
            public void onUpdateSurface() {}
            public void onRelayoutContainer() {}
            public boolean isCreating() { return false; }
            public void setKeepScreenOn(boolean on) {}
        });
    }

    private int colour(int image) {
        // Each image is identified by its top-left pixel colour.
        return BitmapFactory.decodeResource(service.getResources(), image).getPixel(0, 0);
    }

    private void idle(long ms) {
        // Runs main-looper tasks due within the given time, which is how the engine's delayed
        // redraws fire.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void isFoundAsALiveWallpaper() throws Exception {
        PackageManager pm = service.getPackageManager();
        List<ResolveInfo> found = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one wallpaper service must be found, and it must require the bind permission.
        assertEquals(1, found.size());
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        // WallpaperInfo is built from the service's wallpaper meta-data fetched above.
        WallpaperInfo info = new WallpaperInfo(service, found.get(0));
        assertEquals(GlowService.class.getName(), info.getServiceName());
        assertEquals("Glow", info.loadLabel(pm).toString());
    }

    @Test
    public void showsTheFiveImagesInTurnScaledToTheWidth() {
        int[] order = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
                R.drawable.img5, R.drawable.img1};
        engine.onVisibilityChanged(true);
        for (int image : order) {
            // Becoming visible draws the first image at once; each 2000 ms idle then advances one
            // image.
            assertEquals(colour(image), screen.getPixel(0, 0));
            idle(2000);
        }
        // 40x50 images: scaled to the width, they end at five fourths of it.
        int width = screen.getWidth();
        assertEquals(screen.getPixel(0, 0), screen.getPixel(width - 1, width * 5 / 4 - 1));
        // Pixel 0 shows the rows below the image were left untouched in the fresh bitmap.
        assertEquals(0, screen.getPixel(0, width * 5 / 4 + 1));
    }

    @Test
    public void stopsWhenHiddenOrGoneAndResumes() {
        engine.onVisibilityChanged(true);
        idle(2000);
        engine.onVisibilityChanged(false);
        idle(6000);
        // Frames 1 and 2 came before hiding; the 6000 ms hidden added none, so the timer stopped.
        assertEquals(2, frames);
        engine.onVisibilityChanged(true);
        assertEquals(3, frames);
        // Showing again redraws the current image instead of advancing.
        assertEquals(colour(R.drawable.img2), screen.getPixel(0, 0));
        engine.onSurfaceChanged(null, 0, 1, 1);
        idle(2000);
        // The surface change drew frame 4 at once, and the 2000 ms idle drew frame 5 with the next
        // image.
        assertEquals(5, frames);
        assertEquals(colour(R.drawable.img3), screen.getPixel(0, 0));
        engine.onSurfaceDestroyed(null);
        idle(6000);
        engine.onVisibilityChanged(true);
        // Becoming visible after the surface is gone still drew frame 6; after onDestroy the 6000
        // ms idle must add none.
        engine.onDestroy();
        idle(6000);
        assertEquals(6, frames);
    }

    @Test
    public void tapAnswersWithItsExtras() {
        engine.onVisibilityChanged(true);
        Bundle extras = new Bundle();
        assertSame(extras, engine.onCommand(WallpaperManager.COMMAND_TAP, 1, 2, 0, extras, true));
        idle(1000);
        // No extra frame within 1000 ms: the tap draws nothing and the next tick is not yet due.
        assertEquals(1, frames);
    }

    @Test
    public void aSurfaceNotReadyDrawsNothingAndTheLoopGoesOn() {
        ready = false;
        engine.onVisibilityChanged(true);
        ready = true;
        idle(2000);
        // The first draw got no canvas and posted nothing, yet the loop went on and drew img2 two
        // seconds later.
        assertEquals(1, frames);
        assertEquals(colour(R.drawable.img2), screen.getPixel(0, 0));
    }
}

/*
 * Runs a live wallpaper that cycles through five bundled images, each scaled to the screen width,
 * and repaints every two seconds while the wallpaper is visible. The engine decodes all five
 * bitmaps once. A shared counter picks which image draw paints, and the runnable advances that
 * counter before each draw. draw reschedules itself through one handler, so visibility changes,
 * surface teardown and destroy stop the cycle by clearing that pending callback.
 */
package com.app.jesuslivewallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

public class GlowService extends WallpaperService {
    public Engine onCreateEngine() {
        return new GlowEngine();
    }

    private class GlowEngine extends Engine {

        private int counter = 0;
        private boolean mVisible = false;
        private final Handler mHandler = new Handler();
        /**
         * Steps counter through 0 to 4 and wraps: at 4 it resets to 0, otherwise it increments, so
         * the values run 3, 4, 0, 1, and each case in draw is reached.
         */
        private final Runnable mUpdateDisplay = new Runnable() {
            public void run() {
                if(counter > 3){
                    counter = 0;
                }else{
                    counter++;
                }
                draw();
            }
        };
        /**
         * Bitmaps are decoded when the engine is constructed and kept for its lifetime, and each
         * draw scales the chosen one again.
         */
        public Bitmap image1 = BitmapFactory.decodeResource(getResources(), R.drawable.img1);
        public Bitmap image2 = BitmapFactory.decodeResource(getResources(), R.drawable.img2);
        public Bitmap image3 = BitmapFactory.decodeResource(getResources(), R.drawable.img3);
        public Bitmap image4 = BitmapFactory.decodeResource(getResources(), R.drawable.img4);
        public Bitmap image5 = BitmapFactory.decodeResource(getResources(), R.drawable.img5);
        Canvas canvas;
        int width;
        int height;

        /**
         * Reads the screen width once from display metrics, and getResizeBitmap scales against
         * this value rather than the size passed to onSurfaceChanged.
         */
        public GlowEngine() {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        public Bundle onCommand(String action, int x, int y, int z,
                                Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isVisible();
                    }
                }, 100);
            }
            return extras;
        }

        private void draw() {

            SurfaceHolder holder = getSurfaceHolder();
            canvas = null;
            try {
                canvas = holder.lockCanvas();
                // The surface may not be ready yet
                if (canvas != null) {
                    switch (counter)
                    {
                        case 0: {
                            Bitmap imgBit = getResizeBitmap(image1);
                            canvas.drawBitmap(imgBit, 0, 0, null);
                            break;
                        }
                        case 1: {
                            Bitmap imgBit = getResizeBitmap(image2);
                            canvas.drawBitmap(imgBit, 0, 0, null);
                            break;
                        }
                        case 2: {
                            Bitmap imgBit = getResizeBitmap(image3);
                            canvas.drawBitmap(imgBit, 0, 0, null);
                            break;
                        }
                        case 3: {
                            Bitmap imgBit = getResizeBitmap(image4);
                            canvas.drawBitmap(imgBit, 0, 0, null);
                            break;
                        }
                        case 4: {
                            Bitmap imgBit = getResizeBitmap(image5);
                            canvas.drawBitmap(imgBit, 0, 0, null);
                            break;
                        }
                    }
                }
            } finally {
                // Posting happens only if the lock succeeded, and the finally block releases the
                // surface even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Clearing pending callbacks first keeps at most one frame queued, because draw is
            // also reached from onSurfaceChanged and onVisibilityChanged while a frame may already
            // be waiting, and each extra call would otherwise start another two-second chain.
            mHandler.removeCallbacks(mUpdateDisplay);
            if (mVisible) {
                mHandler.postDelayed(mUpdateDisplay, 2000);
            }
        }

        public Bitmap getResizeBitmap(Bitmap imgScale) {

            // Keeps the aspect ratio while matching the screen width; for example, a
            // 1080-pixel-wide screen and a 540x960 image give scale 2.0 and a 1080x1920 result,
            // drawn from the top-left corner.
            float scale = (float)width/imgScale.getWidth();
            return Bitmap.createScaledBitmap(imgScale, (int)(imgScale.getWidth() * scale), (int)(imgScale.getHeight() * scale), true);
        }
        public void onVisibilityChanged(boolean visible) {
            // The flag must be set before draw, since draw reschedules only while it is true;
            // hiding cancels the queued frame but keeps counter, so the cycle resumes on the same
            // image.
            mVisible = visible;
            if (visible) {
                draw();
            } else {
                mHandler.removeCallbacks(mUpdateDisplay);
            }
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            draw();
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the flag and the callback stops the loop, so no queued frame runs after the
            // surface is gone.
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
        }

        public void onDestroy() {
            super.onDestroy();
            mVisible = false;
            mHandler.removeCallbacks(mUpdateDisplay);
        }
    }
}

/*
 * Captures one screenshot through MediaProjection and saves it to the shared image store as a
 * JPEG. onStart asks the user for capture consent, and onActivityResult turns an approved answer
 * into a MediaProjection before calling startCapture. startCapture creates a looper thread whose
 * handler runs the image listener and the teardown. It also mirrors the real display into an
 * ImageReader through a virtual display. The first frame that arrives while isReady is true is
 * converted, written, and ends the activity through finishCapture.
 */
package com.pribevan.mars.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectionProxyActivity  extends Activity{

    private final int captureRequestCode = 100;

    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;
    private Handler handler;
    private ImageReader imageReader;

    private int width;
    private int height;
    private int density;
    /**
     * Gate for the image listener: startCapture sets it after its wait, and finishCapture clears
     * it so frames arriving later are ignored.
     */
    private boolean isReady = false;
    
    private Display display;
    private VirtualDisplay virtualDisplay;
    
    CaptureListener listener;
    
    public interface CaptureListener {
    }

    /**
     * Converts a single-plane RGBA image to a bitmap, allowing for padding at the end of each row.
     * Example: width 1080, pixelStride 4 and rowStride 4352 give rowPadding 32. The intermediate
     * bitmap is then 1088 pixels wide, which matches the buffer layout, and it is cropped back to
     * 1080.
     */
    public static Bitmap image_2_bitmap(Image image, Bitmap.Config config) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;
        Log.d("WOW", "pixelStride:" + pixelStride + ". rowStride:"+rowStride + ". rowPadding" + rowPadding);
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, config);
        bitmap.copyPixelsFromBuffer(buffer);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height);
    }

    public void ScreenCapture() {
        // The consent result comes back to onActivityResult under captureRequestCode.
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, captureRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined or cancelled consent leaves the activity open with no capture started.
        if (RESULT_OK == resultCode && captureRequestCode == requestCode) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                startCapture();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start of the activity, so each start asks for capture consent again.
        ScreenCapture();
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Teardown runs on the capture thread's handler, the same thread that delivers frames.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }

                    mediaProjection.unregisterCallback(ProjectionCallback.this);
                    // Nothing more runs on the capture thread, so its looper ends here.
                    handler.getLooper().quitSafely();
                }
            });
        }
    }

    private void finishCapture() {
        // Cleared first so frames already queued behind this one do not write further files.
        isReady = false;
        Log.d("WOW", "Screen captured");

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });

        finish();

    }
    
    /**
     * Produces a name such as "Mars@<date>_<time>.jpg" using a 24-hour clock ("HH"). It is used
     * both for the virtual display and for the saved file's display name.
     */
    private String generateFileName() {
        Date date = new Date();
        return "Mars"+String.format(
                "@%s.jpg", new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(date));
    }

    @SuppressLint("WrongConstant")
    private void startCapture() {
        
        //Asynchronous Process
        Thread thread = new Thread() {
            public void run() {
                // The looper thread supplies the handler that later receives frames, the stop
                // request and the projection callback.
                Looper.prepare();
                handler = new Handler();
               
                Looper.loop();

            }
        };
        thread.start();

        //wait 0.5s for ready to process
        try {
            // Sleeps half a second on the calling thread so the looper thread can assign handler
            // before it is used below.
            Thread.sleep(500);
            isReady = true;
        } catch (InterruptedException e) {
            
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        
        display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include system decorations, so the capture covers the full physical screen
        // size.
        display.getRealMetrics(metrics);
        
        density = metrics.densityDpi;
        UjLog.LogErr("metrics.widthPixels is "+metrics.widthPixels);
        UjLog.LogErr("metrics.heightPixels is "+metrics.heightPixels);
        width = metrics.widthPixels;
        height = metrics.heightPixels;


        // RGBA_8888 matches the single-plane layout that image_2_bitmap expects, and up to two
        // images can be held at once.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);

        // Android 14 and later refuse a virtual display whose projection has no callback yet.
        mediaProjection.registerCallback(new ProjectionCallback(), handler);
        virtualDisplay = mediaProjection.createVirtualDisplay(
                generateFileName(),
                width,
                height,
                density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(),
                null,
                handler);

        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                // Frames that arrive before readiness, or after finishCapture, are dropped without
                // being read.
                if (isReady) {
                    
                    Image image = null;
                    Bitmap bitmap = null;

                    try {
                        //Debug
                        UjLog.LogErr("test");
                        // Takes the newest frame and discards any older one still queued.
                        image = imageReader.acquireLatestImage();
                        if (image != null) {
                            bitmap = image_2_bitmap(image, Bitmap.Config.ARGB_8888);

                            ContentResolver resolver = MarsMain.Instance().GetContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, generateFileName());

                            // From Android Q on, the file is placed under Pictures/ScreenShots/;
                            // on older releases no relative path is set.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                values.put(MediaStore.Images.Media.RELATIVE_PATH, String.format("%s/%s/", Environment.DIRECTORY_PICTURES, "ScreenShots"));
                            }

                            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream fos = resolver.openOutputStream(uri);

                            if (fos == null) {
                                throw new IOException("Failed to get output stream.");
                            }

                            // Writes the bitmap as a JPEG at quality 100 into the new media entry.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();

                            // Only a successfully written frame ends the capture; an exception is
                            // printed, and the activity stays open waiting for the next frame.
                            finishCapture();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Frees the frame's buffer, so a failed write does not use up the reader's two.
                        if (image != null) {
                            image.close();
                        }
                    }

                    
                }
            }
        }, handler);
        
    }

}

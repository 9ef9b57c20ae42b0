/*
 * Drives the screen-capture activity from consent, through one captured frame, to a JPEG saved
 * through MediaStore. ScreenFrame gives captured images a real pixel buffer. The provider class
 * records each insert and writes the image to one cache file, and can fail its first opens. A
 * proxy IMediaProjection records every call the activity makes on it. openCapture must run first
 * in each test. showFrame then posts a frame and polls until a write fails or the projection has
 * been stopped.
 */
package com.pribevan.mars.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.provider.MediaStore;

import examples.AndroidAppHost;
import examples.HostTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registers ScreenFrame so images acquired from an ImageReader get planes backed by a buffer.
 */
@Config(shadows = ScreenshotTest.ScreenFrame.class)
public class ScreenshotTest extends HostTest {
    /** The device's screen buffer behind a captured frame: one RGBA plane, rows padded by 8 pixels. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The shadowed SurfaceImage, which must be passed as the enclosing instance to the inner
         * SurfacePlane constructor.
         */
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            // There are 4 bytes per RGBA pixel plus 8 pixels of padding per row. For a width of
            // 100 that gives 432 bytes per row, so code reading the plane must use the row stride,
            // not width times 4.
            int rowStride = (getWidth() + 8) * 4;
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, plane.newInstance(image, rowStride, 4, ByteBuffer.allocateDirect(rowStride * getHeight())));
            return planes;
        }
    }

    /** The device's MediaStore: it keeps what is inserted and writes the one file to disk. */
    public static class MediaStoreStandIn extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<>();
        final List<ParcelFileDescriptor> opened = new ArrayList<>();
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screenshot");
        /** Opens that fail first, as when storage is briefly unavailable. */
        int failures = 0;
        int failed = 0;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the insert count, so the first insert gets 1, the second 2.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The first `failures` opens throw. The insert that came before each one is still
            // recorded.
            if (failed < failures) {
                failed++;
                throw new FileNotFoundException("storage unavailable");
            }
            // Every successful open reopens the same file, so a later write replaces the earlier
            // one. The descriptor is kept so a test can check that it was closed.
            opened.add(ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode)));
            return opened.get(opened.size() - 1);
        }
    }

    /**
     * Method names of every call on the projection proxy. "stop" ends showFrame's polling.
     */
    private final List<String> projectionCalls = new ArrayList<>();
    private ProjectionProxyActivity activity;
    private ShadowActivity.IntentForResult consent;
    private Intent approval;
    private MediaStoreStandIn mediaStore;

    /** The app opens the capture activity, which asks for consent; the user's approval is ready to hand back. */
    private void openCapture() throws Exception {
        start(AndroidAppHost.class);
        activity = launch(ProjectionProxyActivity.class, null);
        // The consent request is the first activity the capture activity started for result.
        consent = shadowOf(activity).getNextStartedActivityForResult();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    // Primitive return types get true or 0, because a proxy that returns null for
                    // a primitive return would throw NullPointerException.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null;
                });
        // IMediaProjection.Stub.asInterface first tries queryLocalInterface, so returning the
        // proxy here hands it to the activity without any binder transaction.
        approval = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        });
        // Registered under MediaStore.AUTHORITY so the activity's content-resolver inserts and
        // opens reach this provider.
        mediaStore = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    /** The screen shows one more frame; waits until its write has failed or the capture has stopped. */
    private void showFrame(ImageReader reader) throws Exception {
        // The failure count is noted first so that a new failure can be detected.
        int failed = mediaStore.failed;
        Canvas canvas = reader.getSurface().lockCanvas(null);
        // Locking and posting an empty canvas queues one image on the reader's surface.
        reader.getSurface().unlockCanvasAndPost(canvas);
        // The loop runs at most 100 rounds of 20 ms, about two seconds. It idles the main looper
        // each round so posted work runs, and returns early once a write fails or stop is called.
        for (int i = 0; i < 100 && mediaStore.failed == failed && !projectionCalls.contains("stop"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private ImageReader reader() throws Exception {
        // The reader is a private field, so it is read by reflection.
        Field readerField = ProjectionProxyActivity.class.getDeclaredField("imageReader");
        readerField.setAccessible(true);
        return (ImageReader) readerField.get(activity);
    }

    @Test
    public void asksConsentCapturesOneFrameAndSavesAJpeg() throws Exception {
        openCapture();
        assertEquals(100, consent.requestCode);
        // A zone where it is now 15:00 or 16:00, which a 12-hour clock would write as 03 or 04.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is (15 - utcHour) hours. For utcHour 9 that is +6h and for utcHour 20 it is
        // -5h, both giving 15:00 local, or 16:00 if the hour turns during the test.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3_600_000, "Afternoon"));
        try {
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, approval);

            ImageReader reader = reader();
            showFrame(reader);
            // By now capture has stopped, so this frame must not lead to a second insert.
            showFrame(reader);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertTrue(activity.isFinishing());
        assertTrue(projectionCalls.contains("stop"));
        assertEquals(1, mediaStore.inserted.size());
        ContentValues values = mediaStore.inserted.get(0);
        assertEquals("image/jpg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/ScreenShots/", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The 1[56] hour proves the name uses a 24-hour clock in the default time zone.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Mars@\\d{4}-\\d\\d-\\d\\d_1[56]:\\d\\d:\\d\\d\\.jpg"));
        assertTrue(mediaStore.file.length() > 0);
        // The written file's descriptor must have been closed.
        assertFalse(mediaStore.opened.get(0).getFileDescriptor().valid());
    }

    @Test
    public void aFailedWriteFreesItsFrameSoALaterFrameIsSaved() throws Exception {
        openCapture();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, approval);
        // The first two opens fail, so frames one and two are inserted but not written. Frame
        // three is written and ends the capture, giving three inserts.
        mediaStore.failures = 2;
        ImageReader reader = reader();
        for (int frame = 0; frame < 3; frame++) {
            showFrame(reader);
        }
        assertTrue(projectionCalls.contains("stop"));
        assertEquals(3, mediaStore.inserted.size());
        assertTrue(mediaStore.file.length() > 0);
    }
}

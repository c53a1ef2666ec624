/*
 * Exercises MyWallpaperService under Robolectric by calling the engine's lifecycle methods and its
 * registered surface callback in the order Android would, then checking the camera through Global
 * and ShadowCamera. Global.camera, Global.sh and Global.cameraopen are static state shared by the
 * service and these tests, so every test starts from cleared values and a fresh engine. The tests
 * check the preview's orientation, display holder, chosen size, and that each camera is released
 * when visibility or the surface goes away.
 */
package com.ralnenor.transparentwallpapercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** Drives the wallpaper through its service, engine and surface callback as Android calls them. */
@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
    private WallpaperService.Engine engine;
    private SurfaceHolder holder;

    @Before
    public void startEngine() {
        // Global's fields are static and outlive a test, so clearing them keeps a camera from an
        // earlier test out of this one.
        Global.camera = null;
        Global.sh = null;
        Global.cameraopen = false;
        engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
    }

    private SurfaceHolder.Callback callback() {
        // SurfaceHolder exposes no getter for its callbacks, so the list is read from
        // BaseSurfaceHolder; index 0 assumes the engine's callback is the only one.
        return ((BaseSurfaceHolder) holder).mCallbacks.get(0);
    }

    /**
     * Each event reaches the callback before the engine, so the engine sees the camera state the
     * callback left.
     */
    private void showSurface(int width, int height) {
        callback().surfaceCreated(holder);
        engine.onSurfaceCreated(holder);
        callback().surfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
    }

    private static ShadowCamera camera() {
        // Reads Global at call time, so after a reopen this gives the new camera's shadow, not the
        // earlier one.
        return shadowOf(Global.camera);
    }

    @Test
    public void startRegistersOneCameraCallbackOnTheWallpaperHolder() {
        // A second onCreate after the one in setup must still leave exactly one callback, so a
        // repeated start adds no duplicate.
        engine.onCreate(holder);

        assertEquals(1, ((BaseSurfaceHolder) holder).mCallbacks.size());
        assertTrue(callback() instanceof MyWallpaperService.GenericaCamera);
        assertSame(holder, Global.sh);
        assertTrue(Global.cameraopen);
    }

    @Test
    public void surfaceShowsTheTurnedCameraPreview() {
        showSurface(1080, 1920);

        assertEquals(90, camera().getDisplayOrientation());
        assertSame(holder, camera().getPreviewDisplay());
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void visibilityReopensOrReleasesTheCamera() {
        showSurface(1080, 1920);
        Camera first = Global.camera;

        // Becoming visible releases the camera already held and opens a new one instead of reusing
        // it.
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(first).isReleased());
        assertNotSame(first, Global.camera);
        assertSame(holder, camera().getPreviewDisplay());
        assertTrue(camera().isPreviewing());

        Camera shown = Global.camera;
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(shown).isPreviewing());
        assertTrue(shadowOf(shown).isReleased());
        assertNull(Global.camera);

        // hidden again, or the surface changing while hidden, finds no camera to touch
        engine.onVisibilityChanged(false);
        // Without a camera, a surface change while hidden must not open one.
        callback().surfaceChanged(holder, PixelFormat.RGBX_8888, 1920, 1080);
        assertNull(Global.camera);

        // The reopened preview is turned 90 degrees again, although the last surface change was
        // landscape 1920x1080.
        engine.onVisibilityChanged(true);
        assertEquals(90, camera().getDisplayOrientation());
        assertSame(holder, camera().getPreviewDisplay());
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void surfaceDestroyedReleasesTheCameraAndTheEngineReopensIt() {
        showSurface(1080, 1920);
        Camera held = Global.camera;

        callback().surfaceDestroyed(holder);
        assertFalse(shadowOf(held).isPreviewing());
        assertTrue(shadowOf(held).isReleased());
        assertNull(Global.camera);

        // After the callback released the camera, the engine's own destroy step opens a new one
        // and starts its preview.
        engine.onSurfaceDestroyed(holder);
        assertNotSame(held, Global.camera);
        assertEquals(90, camera().getDisplayOrientation());
        assertTrue(camera().isPreviewing());

        // the surface comes back: the reopened camera is released before a new one shows on it
        Camera reopened = Global.camera;
        callback().surfaceCreated(holder);
        assertTrue(shadowOf(reopened).isReleased());
        assertSame(holder, camera().getPreviewDisplay());

        // removing the wallpaper hides it before its surface goes: no camera is held after
        engine.onVisibilityChanged(false);
        callback().surfaceDestroyed(holder);
        engine.onSurfaceDestroyed(holder);
        assertNull(Global.camera);
    }

    @Test
    public void surfaceChangedSetsTheBestFittingPreviewSize() {
        callback().surfaceCreated(holder);
        Camera.Parameters parameters = Global.camera.getParameters();
        // Resetting the shadow's list means only the three sizes added next are offered to the
        // service.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(1024, 576);

        // none fits: the size stays and the preview still starts
        callback().surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 240);
        assertEquals(640, Global.camera.getParameters().getPreviewSize().width);
        assertEquals(480, Global.camera.getParameters().getPreviewSize().height);
        assertTrue(camera().isPreviewing());

        // For 1280x720, 1920x1080 is too large, while 640x480 and 1024x576 both fit; the test
        // expects 1024x576.
        callback().surfaceChanged(holder, PixelFormat.RGBX_8888, 1280, 720);
        assertEquals(1024, Global.camera.getParameters().getPreviewSize().width);
        assertEquals(576, Global.camera.getParameters().getPreviewSize().height);
    }
}

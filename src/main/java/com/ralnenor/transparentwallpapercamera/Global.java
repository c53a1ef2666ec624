/*
 * Static camera, preview holder and open flag shared by the wallpaper engine and its surface
 * callback.
 */
package com.ralnenor.transparentwallpapercamera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public class Global {
    public static Camera camera;
    public static SurfaceHolder sh;
    public static boolean cameraopen = false;
}

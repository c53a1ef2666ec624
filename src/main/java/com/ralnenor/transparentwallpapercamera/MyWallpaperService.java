/*
 * A live wallpaper service shows the camera preview as the wallpaper. Its engine creates one
 * GenericaCamera, which registers for surface events on the wallpaper's holder. Those events open
 * the camera, size and start the preview, and release the camera. The engine's visibility changes
 * reopen the camera when the wallpaper is shown and release it when hidden. The engine and the
 * callback hold no camera of their own: both read and replace the single camera in Global, so each
 * path releases any camera there before calling Camera.open again.
 */
package com.ralnenor.transparentwallpapercamera;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.startapp.android.publish.StartAppAd;

public class MyWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
    	StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        return new MyWallpaperEngine();
    }
    // a WallpaperService has an Engine
    private class MyWallpaperEngine extends WallpaperService.Engine {

        private boolean visible = true;
        GenericaCamera genericaCamera;
        SurfaceHolder sh;

        /**
         * Starting with the flag true means a surface destroy that arrives before any visibility
         * change still takes the reopen path.
         */
        public MyWallpaperEngine() {
        	Global.cameraopen = true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            Log.e("camera", "camera onSurfaceDestroyed" );

            // while the wallpaper is visible, reopen the camera so the preview keeps running
            if (!Global.cameraopen) return;
            try {
                if (Global.camera == null) {
                    Global.camera = Camera.open();
                    Global.camera.setDisplayOrientation(90);
                    Global.camera.startPreview();

                } else {
                    // The held camera is released and reopened rather than reused, so a fresh
                    // instance runs the preview.
                    Global.camera.release();
                    Global.camera = null;
                    try {
                        Global.camera = Camera.open();
                        Global.camera.setDisplayOrientation(90);
                        Global.camera.startPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("camera", "camera " + ex.toString());

                    }

                }
            } catch (Exception e) {
                Log.e("camera","camera ioe " + e.toString());
                e.printStackTrace(System.out);
            }

        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Copying visibility into the shared flag is what lets onSurfaceDestroyed decide
            // whether to reopen.
            Global.cameraopen = visible;
            Log.e("camera","onVisibilityChanged "+ visible);

            if(Global.cameraopen==true) {
                try {
                    if (Global.camera == null) {
                        Global.camera = Camera.open();
                        // A rotation of 90 degrees turns the sensor's landscape output upright for
                        // a portrait screen.
                        Global.camera.setDisplayOrientation(90);

                        // The holder comes from GenericaCamera, which stores it at construction
                        // and on each surfaceChanged.
                        Global.camera.setPreviewDisplay(Global.sh);

                        Global.camera.startPreview();

                    } else {
                        // Showing the wallpaper while a camera is held releases and reopens it, so
                        // each transition to visible starts from a newly opened camera.
                        Global.camera.release();
                        Global.camera = null;
                        try {
                            Global.camera = Camera.open();
                            Global.camera.setDisplayOrientation(90);

                            Global.camera.setPreviewDisplay(Global.sh);

                            Global.camera.startPreview();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("camera", "camera " + ex.toString());

                        }

                    }
                } catch (Exception e) {
                    Log.e("camera","camera ioe " + e.toString());
                    e.printStackTrace(System.out);
                }
            } else if (Global.camera != null) {
                // The preview callback is cleared and the preview stopped before release, and the
                // field is nulled so later checks see no camera.
                Global.camera.setPreviewCallback(null);
                Global.camera.stopPreview();
                Global.camera.release();
                Global.camera = null;
            }
        }


        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.e("camera check", "onSurfaceCreated");
        }
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.e("camera check", "onSurfaceChanged");
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.e("camera check", "onDestroy");
        }
        @Override
        public void onTouchEvent(MotionEvent event) {
            Log.e("Toouch Event", "Touch");
            super.onTouchEvent(event);
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.e("camera check", "onSurfaceCreated");
            // The guard keeps this to one GenericaCamera per engine, and so one callback
            // registered on the holder.
            if (genericaCamera==null){
                genericaCamera=new GenericaCamera(surfaceHolder);
            }
        }


    }
    public class GenericaCamera implements SurfaceHolder.Callback {


        private Camera cameraDevice = null;
        private SurfaceHolder cameraSurfaceHolder = null;

        public GenericaCamera(SurfaceHolder sh) {

            super();

            // The holder is stored globally before the callback is added, so the engine's reopen
            // paths can bind the preview to it.
            Global.sh=sh;
            Global.sh.addCallback(this);

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            // This returns early when no camera is held, for example when the open in
            // surfaceCreated failed.
            if (Global.camera == null) return;
            Camera.Parameters parameters=Global.camera.getParameters();
            Camera.Size size=getBestPreviewSize(parameters, w, h);
            if (size!=null) {
                parameters.setPreviewSize(size.width, size.height);
                // Parameters are applied only when a fitting size exists; otherwise the camera
                // keeps its current preview size.
                Global.camera.setParameters(parameters);
            }

            // Keeping the latest holder means a later reopen from onVisibilityChanged draws into
            // the current surface.
            Global.sh=holder;

            Log.e("camera check", "surfaceChanged");
            Global.camera.startPreview();


        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                // a camera the engine reopened is released first, as Camera.open throws while it is held
                if (Global.camera != null) {
                    Global.camera.release();
                    Global.camera = null;
                }
                // The preview is bound here but started only in surfaceChanged, once the size is
                // known.
                Global.camera = Camera.open();
                Global.camera.setDisplayOrientation(90);

                Global.camera.setPreviewDisplay(Global.sh);
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("camera check", "surface Destroyed");
            // Stopping and releasing here lets the engine's next reopen open the camera again.
            if (Global.camera != null) {
                Global.camera.stopPreview();
                Global.camera.release();
                Global.camera = null;
            }

        }

        // largest supported preview size that fits within the given bounds
        public Camera.Size getBestPreviewSize(Camera.Parameters parameters, int width, int height)

        {

            // Example with bounds 1080 by 1920: 1920x1080 is skipped as too wide, 720x1280 scores
            // 360+640=1000, and 480x640 scores 600+1280=1880, so 720x1280 wins. If no size fits,
            // null is returned.
            Camera.Size result=null;

            for (Camera.Size size:parameters.getSupportedPreviewSizes()) {

                if (size.width<=width && size.height<=height) {

                    if (result==null) {

                        result=size;

                    }

                    else {

                        // The score is the unused width plus the unused height, so a smaller score
                        // means a closer fit; on a tie the size listed first is kept.
                        int resultDelta=width-result.width+height-result.height;

                        int newDelta=width-size.width+height-size.height;

                        if (newDelta<resultDelta) {

                            result=size;

                        }

                    }

                }

            }

            return result;

        }
    }
}

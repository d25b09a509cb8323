/*
 * Shows the camera preview on this SurfaceView, which works only once the camera is open and the
 * surface exists. startCameraPreview records the request and opens the camera; whichever of it and
 * surfaceCreated comes second starts the preview. surfaceDestroyed stops the preview but keeps the
 * camera. On pause the lifecycle observer releases the camera, and nothing here reopens it on
 * resume, so startCameraPreview must be called again.
 */
package com.pelvivio.endurance.spectatorapp.features.ar.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The back camera's live picture behind the AR overlays. startCameraPreview opens the camera and
 * shows its preview once the surface exists; the preview stops and the camera is released when the
 * lifecycle owner pauses.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, LifecycleEventObserver {

    private Lifecycle mLifecycle;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera cannot be given a display
     * outside that span.
     */
    private boolean mSurfaceReady;
    /**
     * Lets surfaceCreated start the preview when startCameraPreview came before the surface
     * existed.
     */
    private boolean mPreviewWanted;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Detaches from the previous owner so the view never receives events from two lifecycles.
        if (mLifecycle != null) {
            mLifecycle.removeObserver(this);
        }
        mLifecycle = lifecycleOwner.getLifecycle();
        mLifecycle.addObserver(this);
    }

    public void startCameraPreview() {
        mPreviewWanted = true;
        // An open camera is kept, so a repeated call only restarts the preview when the surface
        // exists.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                CameraLogger.log(CameraLogger.LEVEL_ERROR, "camera open failed: " + e);
                return;
            }
            // Camera.open() returns null when the device has no back-facing camera.
            if (mCamera == null) {
                CameraLogger.log(CameraLogger.LEVEL_ERROR, "no back camera");
                return;
            }
            CameraLogger.log(CameraLogger.LEVEL_VERBOSE, "camera opened");
        }
        if (mSurfaceReady) {
            showPreview();
        }
    }

    private void showPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            CameraLogger.log(CameraLogger.LEVEL_VERBOSE, "preview started");
        } catch (Exception e) {
            CameraLogger.log(CameraLogger.LEVEL_ERROR, "preview failed: " + e);
        }
    }

    public void stopCameraPreview() {
        mPreviewWanted = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            CameraLogger.log(CameraLogger.LEVEL_VERBOSE, "camera released");
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            stopCameraPreview();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stopCameraPreview();
            // Once the owner is destroyed, the view unhooks itself and drops its reference to that
            // lifecycle.
            source.getLifecycle().removeObserver(this);
            mLifecycle = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mPreviewWanted && mCamera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and mPreviewWanted unchanged, so a new surface restarts the
        // preview in surfaceCreated.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}

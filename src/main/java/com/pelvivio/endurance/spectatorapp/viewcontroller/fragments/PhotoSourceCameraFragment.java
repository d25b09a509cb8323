/*
 * Shows the camera screen's controls and forwards each tap to a CameraFeatures object, which the
 * host must supply through setCameraFeatures. CameraFeatures keeps the flash mode and the
 * back/front facing as its own state. It pushes that state onto a CameraKitView when one is
 * attached, and replays both values on attach, so toggles made earlier still take effect. The
 * flash button redraws its icon from the mode read back after each toggle. While no CameraFeatures
 * is set, every button tap does nothing.
 */
package com.pelvivio.endurance.spectatorapp.viewcontroller.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import pelvirel.iconify.fonts.ActivityCloudIcons;

import com.pelvivio.endurance.spectatorapp.R;
import com.pelvivio.endurance.spectatorapp.utils.IconUtils;
import com.camerakit.CameraKitView;

import shadow.activenetwork.tab.TabPage;

public class PhotoSourceCameraFragment extends Fragment implements TabPage{

    /**
     * Set by the host and cleared in onDestroyView, so after the view is recreated it must be set
     * again or the buttons stay inert.
     */
    private CameraFeatures mCameraFeatures;


    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_camera_source, container, false);
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        initUi(getContext(), view);
    }

    @Override public void onDestroyView(){
        // Once this is cleared, every handler below skips its work until setCameraFeatures is
        // called again.
        mCameraFeatures = null;
        super.onDestroyView();
    }

    private void initUi(Context context, View rootView){
        ImageView btnBack = rootView.findViewById(R.id.iv_action_back);
        btnBack.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_back, Color.WHITE));
        btnBack.setOnClickListener(v -> onActionFinish());

        ImageView btnFlash = rootView.findViewById(R.id.iv_action_flash);
        // The first icon is the flash-on icon, which matches the default On state of
        // CameraFeatures.
        btnFlash.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_flash_light, Color.WHITE));
        btnFlash.setOnClickListener(v -> onToggleFlash());

        ImageView btnCameraFace = rootView.findViewById(R.id.iv_action_camera_face);
        btnCameraFace.setImageDrawable(IconUtils.buildMenuIcon(context, ActivityCloudIcons.ac_icon_camera_switch, Color.WHITE));
        btnCameraFace.setOnClickListener(v -> onSwitchCameraFace());

        View btnTakePhoto = rootView.findViewById(R.id.take_photo_btn);
        btnTakePhoto.setOnClickListener(v -> onTakePhoto());
    }

    public void setCameraFeatures(CameraFeatures cameraFeatures){
        mCameraFeatures = cameraFeatures;
    }

    private void onActionFinish(){
        if(null != mCameraFeatures){
            mCameraFeatures.onClose();
        }
    }

    private void onToggleFlash(){
        // Needs both the feature object and a live view, because the button is looked up again
        // through getView(). The mode is read back after toggling, so starting from On the toggle
        // gives Off and the off icon is shown.
        if(null != mCameraFeatures && getView() != null){
            mCameraFeatures.toggleFlashlight();

            ImageView btnFlash = getView().findViewById(R.id.iv_action_flash);
            if(Flashlight.Off == mCameraFeatures.getFlashlight()){
                btnFlash.setImageDrawable(IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_flash_light_off, Color.WHITE));
            }else if(Flashlight.On == mCameraFeatures.getFlashlight()){
                btnFlash.setImageDrawable(IconUtils.buildMenuIcon(getContext(), ActivityCloudIcons.ac_icon_flash_light, Color.WHITE));
            }
        }
    }

    private void onTakePhoto(){
        if(null != mCameraFeatures){
            mCameraFeatures.onTakePhoto();
        }
    }

    private void onSwitchCameraFace(){
        if(null != mCameraFeatures){
            mCameraFeatures.toggleCameraFace();
        }
    }

    @Override public void onStart(){
        super.onStart();
    }

    @Override public void onEnter() {
        //Nothing need to do when user enters photo source.
    }

    @Override public Fragment getFragment(){
        return this;
    }

    /**
     * Holds host callbacks and camera state. Subclasses implement onTakePhoto and onClose, while
     * flash and facing are stored here and sent to a CameraKitView only while one is attached. The
     * defaults are flash On and the back camera.
     */
    public static abstract class CameraFeatures{
        private Flashlight mFlashlight = Flashlight.On;
        private boolean mCameraFaceBack = true;

        private CameraKitView mCameraKitView;

        public abstract void onTakePhoto();

        public abstract void onClose();

        public void toggleFlashlight(){
            setFlashlight(mFlashlight.next());
        }

        public Flashlight getFlashlight(){
            return mFlashlight;
        }

        private void setFlashlight(Flashlight flashlight){
            // Only a real change is sent to the camera; setting the current mode again does
            // nothing.
            if (mFlashlight != flashlight) {
                mFlashlight = flashlight;
                setCameraFlashlight(flashlight);
            }
        }

        public void toggleCameraFace(){
            // The assignment flips the stored facing first and then passes the new value, so from
            // the default back camera one call selects the front camera.
            setCameraFacing(mCameraFaceBack = !mCameraFaceBack);
        }

        private void setCameraFlashlight(Flashlight flashlight){
            // Without a view only the field changes, and setCameraKitView applies the stored mode
            // later.
            if(mCameraKitView != null) {
                // The camera reads 1 as flash on and 0 as flash off, so On sends 1 and Off sends 0.
                mCameraKitView.setFlash(flashlight == Flashlight.On ? 1 : 0);
            }
        }

        private void setCameraFacing(boolean cameraFaceBack){
            if(null != mCameraKitView){
                // 0 selects the back camera, 1 the front camera
                if(cameraFaceBack){
                    mCameraKitView.setFacing(0);
                }else{
                    mCameraKitView.setFacing(1);
                }
            }
        }

        public void setCameraKitView(CameraKitView cameraKitView) {
            mCameraKitView = cameraKitView;
            // Replays the stored flash and facing onto the new view, so toggles made before
            // attachment apply now. Passing null only detaches, because both setters skip a null
            // view.
            setCameraFlashlight(mFlashlight);
            setCameraFacing(mCameraFaceBack);
        }
    }

    /**
     * Two flash modes. The int only drives next(): 0 (On) becomes Off and any other value becomes
     * On, so repeated toggles alternate.
     */
    public enum Flashlight{
        On(0),
        Off(1);

        private int value;
        Flashlight(int flashlightIndex){
            value = flashlightIndex;
        }

        Flashlight next(){
            return value == 0? Off: On;
        }
    }
}

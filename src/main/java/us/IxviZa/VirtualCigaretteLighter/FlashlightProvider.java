/*
 * Finds, once at construction, the first camera whose characteristics report a flash unit, then
 * switches that camera's torch on or off on each call. The id stays null when no camera has a
 * flash or the camera list cannot be read, and each switch then returns without touching the
 * camera. A failed switch is logged as a warning rather than thrown.
 */
package us.IxviZa.VirtualCigaretteLighter;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Switches the torch of the first camera that has a flash unit. On a device with none, both calls
 * do nothing, so the lighter keeps drawing.
 */
public class FlashlightProvider {

    private static final String TAG = "FlashlightProvider";

    private final CameraManager cameraManager;
    private String cameraId;

    public FlashlightProvider(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing FLASH_INFO_AVAILABLE entry (null) as false,
                // so a camera that does not report the key is skipped.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    // Stops at the first match, so the order of getCameraIdList decides which
                    // flash is used when several exist.
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.w(TAG, "no camera to use as a flashlight", e);
        }
    }

    public void turnFlashlightOn() {
        setTorch(true);
    }

    public void turnFlashlightOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            Log.w(TAG, "torch not switched", e);
        }
    }
}

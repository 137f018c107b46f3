package dms.pastor.diagnostictools.cdo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

/**
 * Class used for camera
 */
public class CameraUtils {
	
	private static final String TAG="DSDT CAMERA";
	
	/**
	 * Get the instance of the first camera
	 * @return the Camera
	 */
	public static Camera getCameraInstance() throws Exception{
        // Camera 0 is the first camera the system lists, usually the back-facing one.
        return getCameraInstance(0);
    }

	/**
	 * Get the Camera instance. Must manage the resources after its use (see Camera doc).
	 * @param cameraID (int) - the ID of the camera
	 * @return the Camera
	 */
	private static Camera getCameraInstance(int cameraID) throws RuntimeException{
        Camera c = null;
    	Log.i(TAG,"Accessing to Camera..");
        // Camera.open throws a RuntimeException when the camera is in use or access is refused.
        // The caller must release the camera it gets.
        c = Camera.open(cameraID);
        if(c != null){
        	Log.i(TAG,"Access to Camera  ("+ cameraID +") is GRANTED.");
        }
        else{
        	Log.w(TAG,"Access to Camera ("+ cameraID +") is NOT granted.");
        }
        return c;							 
    }
	
	
	/**
	 * Check if the hardware provides a camera
	 * @param context the context
	 * @return if a camera is available or not
	 */
	public static boolean checkCameraHardware(Context context) {
	    // FEATURE_CAMERA only reports a back-facing camera, so a device with only a front camera
	    // gets false here.
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        return true;	// this device has a camera
	    }
	    else{
	        return false;	// no camera on this device
	    }
	}
}

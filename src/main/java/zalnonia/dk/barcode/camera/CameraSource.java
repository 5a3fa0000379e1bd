/*
 * Drives the android.hardware.Camera API for a Play services vision Detector. A Builder fills in
 * the wanted facing, preview size, frame rate, focus and flash. start opens the first camera with
 * that facing, picks the supported size and fps range closest to the request, and wraps each NV21
 * preview buffer in a Frame for the detector. The open Camera is the only runtime state: start
 * does nothing while it is set and stop clears it, so start and stop may alternate.
 */
package zalnonia.dk.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.List;

/** Opens the camera, shows its preview and hands every preview frame to the detector. */
@SuppressWarnings("deprecation")
public class CameraSource {
    private final Context mContext;
    private final Detector<?> mDetector;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30.0f;
    /**
     * Focus and flash stay null unless set, and a null mode is never applied to the camera.
     */
    private String mFocusMode = null;
    private String mFlashMode = null;
    /**
     * Non-null exactly while the camera is open; start and stop use it as their guard.
     */
    private Camera mCamera;
    /**
     * Filled by openCamera for the chosen camera and read again by displayOrientation, so it only
     * means something after a camera has been opened.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    private CameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Each setter writes straight into the one CameraSource made in the constructor, and build
     * returns that same instance.
     */
    public static class Builder {
        private final CameraSource mSource;

        public Builder(Context context, Detector<?> detector) {
            mSource = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mRequestedWidth = width;
            mSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mRequestedFps = fps;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }

    public void start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) return;
        mCamera = openCamera();
        Camera.Parameters parameters = mCamera.getParameters();
        // When the list is null or empty, no size is set and the camera keeps its current one.
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        if (size != null) parameters.setPreviewSize(size.width, size.height);
        // The preview callback passes the raw buffer on untouched, so the format chosen here is
        // the byte layout the detector receives.
        parameters.setPreviewFormat(ImageFormat.NV21);
        int[] fpsRange = nearestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        if (supports(parameters.getSupportedFocusModes(), mFocusMode)) parameters.setFocusMode(mFocusMode);
        if (supports(parameters.getSupportedFlashModes(), mFlashMode)) parameters.setFlashMode(mFlashMode);
        mCamera.setParameters(parameters);

        // Read back after setParameters so the frame size matches what the camera actually uses,
        // not only what was asked for; it is final so the callback can capture it.
        final Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Every frame goes to the detector on the thread the camera delivers callbacks on;
                // a null buffer is dropped.
                if (data != null) mDetector.receiveFrame(new Frame(data, previewSize.width, previewSize.height));
            }
        });
        // Orientation and display surface are set before startPreview, which needs a surface to
        // draw on.
        mCamera.setDisplayOrientation(displayOrientation());
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
    }

    public void stop() {
        if (mCamera == null) return;
        // The callback is removed first so no frame reaches the detector once the camera is
        // released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public void release() {
        // Only closes the camera; the detector given to the builder is left as it is.
        stop();
    }

    public void setFlashMode(String mode) {
        // Remembered even while closed, so the next start applies it; an unsupported mode is
        // ignored.
        mFlashMode = mode;
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        if (supports(parameters.getSupportedFlashModes(), mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    private Camera openCamera() throws IOException {
        // Takes the lowest camera id with the wanted facing; if that one fails to open, an
        // IOException naming the id is thrown instead of trying another.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, mCameraInfo);
            if (mCameraInfo.facing == mFacing) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    throw new IOException("Camera " + id + " cannot be opened", e);
                }
            }
        }
        throw new IOException("No camera facing " + mFacing);
    }

    /** Turns the preview upright for the way the screen is turned. */
    private int displayOrientation() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the sum is subtracted from 360: orientation 270 at
            // 90 degrees gives (360 - 0) % 360 = 0.
            return (360 - (mCameraInfo.orientation + degrees) % 360) % 360;
        }
        // For the back camera, orientation 90 with the screen at 270 degrees gives (90 - 270 +
        // 360) % 360 = 180.
        return (mCameraInfo.orientation - degrees + 360) % 360;
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // Distance is the sum of width and height differences: asking 1024x768, 1280x720
            // scores 256 + 48 = 304 and beats 800x600 at 224 + 168 = 392; on a tie the earlier
            // size stays.
            int diff = Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] nearestFpsRange(List<int[]> ranges) {
        // Preview fps ranges are in frames per second times 1000, so 30.0 becomes 30000.
        int fps = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges == null) return null;
        for (int[] range : ranges) {
            // Both ends are compared, so for 30 fps the range 30000-30000 scores 0 and 15000-30000
            // scores 15000.
            int diff = Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static boolean supports(List<String> modes, String mode) {
        return mode != null && modes != null && modes.contains(mode);
    }
}

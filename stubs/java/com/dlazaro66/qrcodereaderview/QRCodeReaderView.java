// Stand-in for QRCodeReaderView (the served one lacks getCameraManager(), takePicture() and most listener calls):
// shows the camera preview, decodes each preview frame's luminance with zxing and saves JPEG pictures.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeReaderView";

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();

        void QRTakePicture(File newImgFile, Bitmap bmpImage);
    }

    /** Opens the camera on first use and gives it this view's surface and frame callback. */
    public class CameraManager {
        private Camera camera;

        public Camera getCamera() {
            if (camera == null) {
                try {
                    camera = Camera.open();
                } catch (RuntimeException e) {
                    Log.e(TAG, "camera open failed", e);
                }
                if (camera == null) {
                    listener.cameraNotFound();
                    return null;
                }
                try {
                    camera.setPreviewDisplay(getHolder());
                } catch (IOException e) {
                    Log.e(TAG, "preview display failed", e);
                }
                camera.setPreviewCallback(QRCodeReaderView.this);
            }
            return camera;
        }

        public void startPreview() {
            if (getCamera() != null) {
                camera.startPreview();
            }
        }

        /** Stops the preview and releases the camera for other apps. */
        public void stopPreview() {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private final CameraManager cameraManager = new CameraManager();
    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Saves a JPEG from the camera to the cache folder and hands the file and its bitmap to the listener. */
    public void takePicture() {
        Camera camera = cameraManager.getCamera();
        if (camera == null) {
            return;
        }
        // The JPEG bytes are written to the cache folder before the listener is called, and a
        // failed write returns without calling the listener at all.
        camera.takePicture(null, null, (data, cam) -> {
            File file = new File(getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "saving the picture failed", e);
                return;
            }
            listener.QRTakePicture(file, BitmapFactory.decodeByteArray(data, 0, data.length));
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, size.width, size.height, 0, 0, size.width, size.height, false))));
            ResultPoint[] found = result.getResultPoints();
            float scaleX = getWidth() > 0 ? (float) getWidth() / size.width : 1f;
            float scaleY = getHeight() > 0 ? (float) getHeight() / size.height : 1f;
            PointF[] points = new PointF[found.length];
            for (int i = 0; i < found.length; i++) {
                points[i] = new PointF(found[i].getX() * scaleX, found[i].getY() * scaleY);
            }
            listener.onQRCodeRead(result.getText(), points);
        } catch (ReaderException e) {
            listener.QRCodeNotFoundOnCamImage();
        } finally {
            reader.reset();
        }
    }

    /**
     * Unlike the library's view, this one does not open the camera when the surface appears; the
     * camera is opened only by getCamera, startPreview or takePicture.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface exists only now, so an already open camera is pointed at it again.
        if (cameraManager.camera != null) {
            try {
                cameraManager.camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "preview display failed", e);
            }
        }
    }

    /**
     * Empty in this stub, whereas the library's view starts the camera preview here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Empty in this stub, whereas the library's view stops the preview and releases the camera
     * here; so stopPreview must be called, or the camera stays open.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}

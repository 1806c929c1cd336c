/*
 * Owns one shared Camera for recording. getInstance hands out a lazily created singleton, and open
 * obtains and configures the camera, sets the display orientation and picks a preview size.
 * startPreview then attaches the texture stored by setPreviewTexture, so both setPreviewTexture
 * and open should run before it. Touch focus maps a tap in the focus container into the camera's
 * -1000..1000 area space, sets focus and metering areas, triggers autofocus and animates the focus
 * view. Zoom, flash and preview all act on the camera in the shared fields, and release returns it
 * to CameraHolder and clears it.
 */
package com.letv.media;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.camera.core.device.CameraConfigurator;
import com.camera.core.device.CameraHolder;
import com.camera.core.device.CameraOpener;
import com.letv.statistics.CameraErrorReporter;
import com.letv.recorder.bean.CameraParams;
import com.letv.recorder.util.LeLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 录制视频的的时候需要提前准备好Camera
 */
public final class CameraManager {

     private static CameraManager instance;
     /**
      * Display rotation in degrees, set by open; onTouchFocus reuses it to map taps back into
      * camera coordinates.
      */
     private int previewRotation;
     private Camera camera;
     private CameraParams cameraParams;
     private boolean previewing = false;
     private int previewHeight; // 摄像头当前的预览高度
     /**
      * Chosen together with previewHeight by chooseBestPreviewSize; both stay 0 until open
      * succeeds.
      */
     private int previewWidth;
     private boolean landscape = false; // 是否是横屏的
     /**
      * Package-private so that FocusAnimatorListener can position, show and hide this view inside
      * focusContainer.
      */
     View focusView = null;
     View focusContainer = null;
     /**
      * Never changed in this class, so metering areas are set whenever the camera supports them.
      */
     private boolean meteringEnabled = true;
     private AnimatorSet focusAnimator;
     /**
      * Side of the focus and metering square in camera area units, where the whole frame spans
      * 2000.
      */
     private int focusSize = 200;
     /**
      * Recreated on every touch to map view coordinates into the camera's rotated and mirrored coordinates.
      */
     private Matrix focusMatrix;
     /**
      * Stored by setPreviewTexture and attached to the camera only when startPreview runs.
      */
     private SurfaceTexture surfaceTexture;
     /**
      * 对焦完成之后回调
      */
     private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener(this);

     /**
      * Creates the instance on the first call and returns that same one on later calls.
      */
     public static CameraManager getInstance() {
          if (instance == null) {
               instance = new CameraManager();
          }
          return instance;
     }

     /**
      * 闪光灯设置
      */
     public final int setFlash(boolean flashMode) {
          // Returns 1 when the flash mode was applied. It returns 0 when there is no camera or
          // stored params, the id is the front-facing value, the camera lists no flash modes, or
          // setParameters throws.
          int result = 0;
          if (camera != null) {
               Parameters cameraParameters = camera.getParameters();
               if (cameraParams != null) {
                    List<String> _flashModes = cameraParameters.getSupportedFlashModes();
                    // 如果是前置摄像头的话，直接返回
                    if (cameraParams == null || cameraParams.getCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
                         return result;
                    }
                    if (_flashModes != null) {
                         if (flashMode) {
                              // If the wanted mode is unsupported, the stored flash mode is left
                              // unchanged and that earlier mode is applied again below.
                              if (_flashModes.contains("torch")) {
                                   cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
                              }
                         } else {
                              if (_flashModes.contains("off")) {
                                   cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                              }
                         }
                         try {
                              cameraParameters.setFlashMode(cameraParams.getFlashMode());
                              camera.setParameters(cameraParameters);
                              result = 1;
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }

               }
          }
          return result;
     }

     /**
      * 打开摄像头
      */
     public final Camera open(Context context, CameraParams cameraParams, boolean landscape) {
          // Both fields are stored before opening, so the orientation and preview-size code below
          // reads them even when the open fails.
          this.landscape = landscape;
          this.cameraParams = cameraParams;
          try {
               CameraOpener opener = CameraOpener.getInstance();
               // The camera from CameraHolder is configured through CameraConfigurator and then
               // passed to CameraOpener, whose result becomes the field.
               Camera _camera = CameraHolder.getInstance().open(cameraParams.getCameraId());
               if (_camera != null) {
                    CameraConfigurator.getInstance().configure(context, _camera.getParameters(), cameraParams.getCameraId());
               }
               camera = opener.open(context, _camera, cameraParams.getCameraId());
          } catch (Exception e) {
               // On failure the error is logged and reported, and camera keeps its previous value.
               LeLog.e("无法获取摄像头对象", e);
               CameraErrorReporter.reportError();
          }
          if (camera != null) {
               Parameters _cameraParams = camera.getParameters();
               CameraInfo info = new CameraInfo();
               Camera.getCameraInfo(this.cameraParams.getCameraId(), info);
               int rotation = 0;
               // Landscape counts as a 90-degree rotation and portrait as 0.
               if (this.landscape) {
                    rotation = 90;
               }
               if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    // Front camera example: sensor orientation 270 in portrait gives (270+0)%360 =
                    // 270, then (360-270)%360 = 90 as the mirror-compensated display rotation.
                    int rotationDegree = (info.orientation + rotation) % 360;
                    rotationDegree = (360 - rotationDegree) % 360; // compensate the mirror
                    camera.setDisplayOrientation(rotationDegree);
                    previewRotation = rotationDegree;
               } else {
                    // Back camera example: orientation 90 in landscape gives (90-90+360)%360 = 0;
                    // adding 360 keeps the result from going negative.
                    int rotationDegree = (info.orientation - rotation + 360) % 360;
                    camera.setDisplayOrientation(rotationDegree);
                    previewRotation = rotationDegree;
               }
               // 设置最佳的预览尺寸
               chooseBestPreviewSize(_cameraParams);
               // The preview size chosen above only takes effect once these parameters are set on
               // the camera.
               camera.setParameters(_cameraParams);
          }
          return camera;
     }

     public final void setPreviewTexture(SurfaceTexture surfaceTexture) {
          if (surfaceTexture == null) {
               // A null texture is rejected at once; the field can still be null if this setter
               // never ran.
               throw new RuntimeException("传给Camera的View为空");
          }
          this.surfaceTexture = surfaceTexture;

     }

     public final void setFocusContainer(View view) {
          this.focusContainer = view;
     }

     /**
      * @return int 返回当前的数码变焦大小
      */
     public final int getZoom() {
          int result = 0;
          // getParametersSafe returns null when reading fails, including when no camera is open,
          // and zoom then reads as 0.
          Camera.Parameters parameters = getParametersSafe();
          if (parameters != null && parameters.isZoomSupported()) {
               result = parameters.getZoom();
          }
          return result;
     }

     /**
      * @return int 返回最大的数码变焦倍数
      */
     public final int getMaxZoom() {
          Camera.Parameters parameters = getParametersSafe();
          int maxZoom = 0;
          if (parameters != null && parameters.isZoomSupported()) {
               maxZoom = parameters.getMaxZoom();
          }
          return maxZoom;
     }

     /**
      * @param zoom
      *             数码变焦参数
      */
     public final boolean setZoom(int zoom) {
          boolean ok = false;
          Camera.Parameters parameters = getParametersSafe();
          if (parameters != null && parameters.isZoomSupported()) {
               // Values outside 0..getMaxZoom() are rejected with a warning and false; with a max
               // of 30, both 31 and -1 fail.
               if (zoom > parameters.getMaxZoom()) {
                    LeLog.w("failed setZoom:set zoom > camera max zoom");
                    return ok;
               }
               if (zoom < 0) {
                    LeLog.w("failed setZoom:set zoom > 0");
                    return ok;
               }
               LeLog.d("success 设置ZOOM，setZoom:" + zoom + ",MAX zoom:" + parameters.getMaxZoom());
               parameters.setZoom(zoom);
               // camera is non-null here, because reading the parameters succeeded.
               camera.setParameters(parameters);
               ok = true;
          } else {
               LeLog.w("failed setZoom:Camera 不支持zoom功能");
          }
          return ok;
     }

     /**
      *  点击对准
      */
     public final boolean onTouchFocus(MotionEvent event) {
          boolean ok = true;
          // 如果不允许对准焦距，直接返回
          if (!cameraParams.isFocusOnTouch()) {
               return !ok;
          }
          focusMatrix = new Matrix();
          if (camera != null) {
               LeLog.d("focusOnTouch 点击对焦");
               CameraInfo focusInfo = new CameraInfo();
               Camera.getCameraInfo(cameraParams.getCameraId(), focusInfo);
               Matrix cameraToView = new Matrix();
               // Camera-to-view is a mirror for front cameras followed by the preview rotation;
               // its inverse, kept in focusMatrix, maps view-space rects back into camera space in
               // toFocusRect.
               cameraToView.setScale(focusInfo.facing == CameraInfo.CAMERA_FACING_FRONT ? -1f : 1f, 1f);
               cameraToView.postRotate(previewRotation);
               cameraToView.invert(focusMatrix);
               float x = event.getX();
               float y = event.getY();
               // 根据View的大小把Touch的位置换算到-1000到1000之间
               float touchX = x / focusContainer.getWidth() * 2000f - 1000f;
               // Example: a tap at y=300 in a 600-pixel-high container gives 300/600*2000-1000 =
               // 0, the centre.
               float touchY = y / focusContainer.getHeight() * 2000f - 1000f;
               // Both rects come from the same point and matrix, so focus and metering cover the
               // same square.
               Rect focusRect = toFocusRect(touchX, touchY);
               Rect meteringFocusRec = toFocusRect(touchX, touchY);
               Parameters parameters = camera.getParameters();
               // 是否支持对准区域设置
               if (parameters.getMaxNumFocusAreas() > 0) {
                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 600));
                    parameters.setFocusAreas(focusAreas);
               }
               // 是否支持测光区域设置
               if (meteringEnabled) {
                    if (parameters.getMaxNumMeteringAreas() > 0) {
                         List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                         meteringAreas.add(new Camera.Area(meteringFocusRec, 400));
                         parameters.setMeteringAreas(meteringAreas);
                    }
               }
               // All changes go in one setParameters call before autoFocus starts, so the focus
               // run uses the new areas.
               camera.setParameters(parameters);
               camera.autoFocus(autoFocusCallback);
               // 显示对焦动画
               if (focusView != null && cameraParams.isFocusOnAnimation()) {
                    // Cancelling also ends the old animation, so its listener hides the view
                    // before the new animation shows it again.
                    if (focusAnimator != null && focusAnimator.isRunning()) {
                         focusAnimator.cancel();
                    }
                    final long enlarge = 500;
                    final long zoomOut = 500;
                    final long show = 1000;
                    final long focusDoneHide = 100;

                    float enlargeSize = 1.5f;
                    float normalSize = 1.0f;

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(focusView, "scaleX", enlargeSize, normalSize);
                    scaleX.setDuration(enlarge);

                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(focusView, "scaleY", enlargeSize, normalSize);
                    scaleY.setDuration(enlarge);

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(focusView, "alpha", 0, 1);
                    alpha.setDuration(zoomOut);

                    ObjectAnimator alphaShow = ObjectAnimator.ofFloat(focusView, "alpha", 1, 1);
                    alphaShow.setDuration(show);

                    ObjectAnimator alphaQuickHide = ObjectAnimator.ofFloat(focusView, "alpha", 1, 0);
                    alphaQuickHide.setDuration(focusDoneHide);
                    focusAnimator = new AnimatorSet();
                    focusAnimator.addListener(new FocusAnimatorListener(this, x, y));
                    focusAnimator.setInterpolator(new LinearInterpolator());
                    // Timeline: scaleX, scaleY and the fade-in run together for 500 ms, alpha then
                    // holds at 1 for 1000 ms, and a 100 ms fade-out follows, 1600 ms in all.
                    focusAnimator.play(scaleX).with(scaleY);
                    focusAnimator.play(scaleY).with(alpha);
                    focusAnimator.play(alphaShow).after(alpha);
                    focusAnimator.play(alphaQuickHide).after(alphaShow);
                    focusAnimator.start();
               }

          }
          return ok;
     }

     /**
      * 设置对焦框
      */
     public final void setFocusView(View view) {
          this.focusView = view;
          // The view starts hidden and is shown only when a focus animation starts.
          this.focusView.setVisibility(View.GONE);
     }

     /**
      * 开始预览
      */
     public final boolean startPreview() {
          if (camera != null) {
               try {
                    // 加入对异常的处理
                    try {
                    // A failed texture attach is logged and reported, but the preview is still
                    // started.
                    camera.setPreviewTexture(surfaceTexture);
                    } catch (IOException ioe) {
                         LeLog.e("设置摄像头预览View失败", ioe);
                         CameraErrorReporter.reportError();
                    }
                    camera.startPreview();
                    previewing = true;
               } catch (Exception e) {
                    // Any other failure, including one from startPreview, leaves previewing false
                    // and is reported.
                    previewing = false;
                    LeLog.e("打开摄像头失败",e);
                    e.printStackTrace();
                    CameraErrorReporter.reportError();
               }
          } else {
               LeLog.d("没有获取到摄像头");
               previewing = false;
          }
          return previewing;
     }

     public final boolean isPreviewing() {
          return previewing;
     }

     /**
      * 设置最佳预览尺寸
      */
     private final void chooseBestPreviewSize(Parameters _cameraParams) {
          List<Size> _sizes = _cameraParams.getSupportedPreviewSizes();
          previewWidth = 0;
          previewHeight = 0;
          // The larger requested side is taken as width and the smaller as height, so 720x1280 and
          // 1280x720 both ask for 1280x720.
          int widthVal = (cameraParams.getWidth() > cameraParams.getHeight()) ? cameraParams.getWidth() : cameraParams.getHeight();
          int heightVal = (cameraParams.getWidth() < cameraParams.getHeight()) ? cameraParams.getWidth() : cameraParams.getHeight();
          // 如果设置的参数不存在的话，那么默认还是640*368
          if (widthVal == 0 || heightVal == 0) {
               // If either requested side is 0, the request falls back to 640x368.
               widthVal = 640;
               heightVal = 368;
          }
          // 剔除所有比设置的分辨率还要小的分辨率
          ArrayList<Size> resultSizes = new ArrayList<Size>();
          for(Size each:_sizes){
               // Only sizes that are at least as large on both sides are kept.
               if(each.width >= widthVal && each.height >= heightVal){
                    resultSizes.add(each);
               }
          }
          if(resultSizes.size() > 0){
               previewWidth = resultSizes.get(0).width;
               previewHeight = resultSizes.get(0).height;
               for(Size each:resultSizes){
                    // The pick is replaced whenever it is larger than a kept size on either side;
                    // with 1920x1080 then 1280x720 kept, it ends on 1280x720.
                    if(previewWidth > each.width || previewHeight > each.height){
                         previewWidth = each.width;
                         previewHeight = each.height;
                    }
               }
          }else{
               /**
                * 没有满足要求的分辨率，只能取摄像头支持的最大的那一个
                */
               LeLog.e("请注意，你选择的视频分辨率高于摄像头所支持的最大分辨率。对于有些手机会导致崩溃现象发生,视频分辨率："+cameraParams.getWidth()+"*"+cameraParams.getHeight(),null);
               LeLog.e("请注意，你选择的视频分辨率高于摄像头所支持的最大分辨率。对于有些手机会导致崩溃现象发生,视频分辨率："+cameraParams.getWidth()+"*"+cameraParams.getHeight(),null);
               // No size is large enough, so the largest is picked by the reverse rule; an empty
               // size list would throw here.
               previewWidth = _sizes.get(0).width;
               previewHeight = _sizes.get(0).height;
               for(Size each:_sizes){
                    if(each.width > previewWidth || each.height > previewHeight){
                         previewWidth = each.width;
                         previewHeight = each.height;
                    }
               }
          }
          LeLog.d("设置给Camera的尺寸,width:" + previewWidth + ",height:" + previewHeight);
          // Only the parameters object changes here; open applies it with setParameters.
          _cameraParams.setPreviewSize(previewWidth, previewHeight);
     }
     
     /**
      * 释放Camera
      */
     public final void release() {
          // Locks the camera and clears its preview callback before CameraHolder releases it; the
          // null field then makes the other methods see no camera.
          if (camera != null) {
               camera.lock();
               camera.setPreviewCallback(null);
               CameraHolder.getInstance().release();
               LeLog.d("关闭摄像头");
               previewing = false;
               camera = null;
          }
     }

     /**
      * 停止摄像头预览
      */
     public final void pausePreview() {
          // Does nothing unless a preview is running; otherwise it releases the whole camera, and
          // startPreview returns false until open runs again.
          if (previewing) {
               previewing = false;
               release();
          }
     }

     public final int getPreviewRotation() {
          return previewRotation;
     }

     public final int getPreviewWidth() {
          return previewWidth;
     }

     public final int getPreviewHeight() {
          return previewHeight;
     }

     /**
      * Keeps a value inside the -1000..1000 range that Camera.Area coordinates use.
      */
     private static int clampFocusValue(int value) {
          if (value > 1000) {
               return 1000;
          }

          if (value < -1000) {
               return -1000;
          }

          return value;
     }

     /**
      * Uses the same bounds as clampFocusValue, applied to the square's top-left corner.
      */
     private static int clampFocusCoordinate(int coordinate) {
          if (coordinate > 1000) {
               return 1000;
          }

          if (coordinate < -1000) {
               return -1000;
          }

          return coordinate;
     }

     /**
      * Returns null instead of throwing when the parameters cannot be read; the exception raised
      * when no camera is open is caught and logged too.
      */
     private Camera.Parameters getParametersSafe() {
          Camera.Parameters parameters = null;
          try {
               parameters = camera.getParameters();
          } catch (Exception e) {
               LeLog.e("Failed Camera Open ,无法获取getParameters", e);
          }
          return parameters;
     }

     private final Rect toFocusRect(float touchX, float touchY) {
          // The square is focusSize units wide, 200 by default, and centred on the touch point.
          int length = Float.valueOf(focusSize * 1.0f).intValue();
          int clampedX = clampFocusCoordinate((int) touchX - length / 2);
          // A touch at (0,0) gives (-100,-100) to (100,100). Near the right or bottom edge the far
          // side is clamped and the square shrinks, while near the left or top the corner is
          // clamped and the square shifts inward.
          int clampedY = clampFocusCoordinate((int) touchY - length / 2);
          RectF rect = new RectF(clampedX, clampedY, clampFocusValue(clampedX + length), clampFocusValue(clampedY + length));
          // The inverse mirror and rotation turn the view-space square into camera space before
          // its edges are rounded to integers.
          focusMatrix.mapRect(rect);
          return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
     }

}

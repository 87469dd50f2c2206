/*
 * Connects a camera capture object to a GL image renderer that draws into a surface view. The
 * constructor builds both and installs the default filter. setVideoCapture links the renderer to a
 * capture's texture helper and frame observer. startPreview opens the camera at the sizes in
 * KKRtcConfig, picks rotation and mirroring from the camera's facing and sensor orientation, and
 * passes the camera to the renderer. switchCamera and switchLand reuse the stored camera id and
 * landscape flag, and switchLand also rewrites the shared video size in KKRtcConfig.
 */
package com.galmeto.engine.previewEngine;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.galmeto.engine.KKRtcConfig;
import com.galmeto.engine.KkLog;
import com.galmeto.engine.previewEngine.filter.KKImage;
import com.galmeto.engine.previewEngine.filter.KKImageFilter;
import com.galmeto.engine.previewEngine.filter.Rotation;

import org.webrtc.EglBase10;

public class PreviewEngine {
	
	private KkGLSurfaceView mSurfaceView = null;
	private CameraCapture mCamCapture = null;
	/**
	 * Mode passed to startPreview when switchCamera restarts the preview.
	 */
	private int mRenderMode = 1;
	private KkVideoCaptrue mVideoCapture = null;
	private Context mContext;
	private static String TAG = "PreviewEngine";

	/**
	 * These defaults are overwritten from KKRtcConfig on every startPreview call.
	 */
	private int mPreviewWidth = 1280;
	private int mPreviewHeight = 720;
	private int mPreviewFps = 15;
	
	private Camera mCam;
    
	private KKImage mImage;
	private KKImageFilter mFilter;
	
    public static enum Render_Mode {
        fit_in,
        fit_out
	}; 
    public static int PREVIEW_ROTATION_0 = 0;
    public static int PREVIEW_ROTATION_90 = 90;
    public static int PREVIEW_ROTATION_180 = 180;
    public static int PREVIEW_ROTATION_270 = 270;
	
	/**
	 * Camera id from the last startPreview or switchCamera call; switchLand reads it to query the
	 * camera's facing and orientation.
	 */
	private int mCamID;

	private KKRtcConfig mConfig = null;
	
	public PreviewEngine(Context context, KkGLSurfaceView glSurfaceView){
		mContext = context;
		mSurfaceView = glSurfaceView;
		mImage = new KKImage(mContext);
		mImage.setGLSurfaceView(glSurfaceView);
		if(mCamCapture == null){
			mCamCapture = new CameraCapture(glSurfaceView, context);
		}
		if(Build.VERSION.SDK_INT>18)
		{
			// Type 0 is the only type createFilterForType accepts, so this installs a plain
			// KKImageFilter on the image.
			setEffectType(0);
		}
		else
		{
			setEffectType(0);
		}
	}

	
	public void setVideoCapture(KkVideoCaptrue capture) {
		mVideoCapture = capture;
		
		// With a capture, the image is given its surface texture helper, context and frame
		// observer; with null, it is initialized with all three null.
		if (mImage != null) 
		{
			if (mVideoCapture != null) 
			{
				mImage.initialize(mVideoCapture.getSurfaceTexHelper(), mVideoCapture.getApplicationContext(), mVideoCapture.getFrameObserver());
			}
			else
				mImage.initialize(null, null, null);
		}

	}
	
	public boolean openCam(int camID, int width, int height, int fps) {
		// After uinit has cleared the capture object, this returns false and no camera is opened.
		if(mCamCapture == null)
			return false;
		KkLog.debug(TAG, "dev KKEngine_Push openCam");
		return mCamCapture.openCam(camID, width, height, fps);
	}
	
	public void closeCam() {
		if(mCamCapture == null)
			return;
		KkLog.debug(TAG, "dev KKEngine_Push closeCam");
		mCamCapture.releaseCamera();
	}

	public CameraCapture getCamCapture() {
		return mCamCapture;
	}
	
	/**
	 * Only the surface view, context and capture references are dropped; mImage is kept, so the
	 * frame, bitmap and EGL getters still work afterwards.
	 */
	public void uinit() {
		KkLog.debug(TAG, "dev KKEngine_Push uinit");
		mSurfaceView = null;
		mContext = null;
		mCamCapture = null;
	}
	/**
	 * Landscape flag, kept so switchCamera can restart in the same orientation.
	 */
	private boolean mBland;
	public boolean startPreview(int camId, int mode,boolean isLand) {
		mBland = isLand;
		mCamID = camId;
		// Sizes and frame rate are read again on each call, so config changes take effect on the
		// next start or camera switch.
		mPreviewWidth = KKRtcConfig.getPreviewWidth();
		mPreviewHeight = KKRtcConfig.getPreviewHeight();
		mPreviewFps = KKRtcConfig.getFrameRate();
		
		int rotate = PREVIEW_ROTATION_0;
		boolean Xmirro = false;
		boolean Ymirro = false;
		
		if(!openCam(mCamID, mPreviewWidth, mPreviewHeight, mPreviewFps)) {
			Log.e(TAG, "opencam failed");
			KkLog.debug(TAG, "dev KKEngine_Push startPreview openCam failed");
			// Returns before mImage is touched, so the renderer keeps its previous camera setup.
			return false;
		}
		
		mCam = getCamCapture().getCamera();

		// pick rotation and mirroring from camera facing and sensor orientation
		Camera.CameraInfo info =
	            new Camera.CameraInfo();
	        Camera.getCameraInfo(mCamID, info);
	        // Portrait table: a front camera with orientation 270 gives rotate 270 with only
	        // Ymirro set. Orientations other than 90 or 270 keep rotate 0 and no mirroring.
	        if (!mBland) {
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = false;
		            	Ymirro = true;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_90;
		            	Xmirro = true;
		            	Ymirro = false;
		            }
		        } 
		        else {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_90;
		            	Xmirro = false;
		            	Ymirro = false;
		            }
		        }
			}else {

		        // Landscape table. For example, a back camera with orientation 90 gives rotate 180
		        // with both mirror flags set.
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_180;
		            	Xmirro = false;
		            	Ymirro = true;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        } 
		        else {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = false;
		            	Ymirro = false;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_180;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        }
			}
		// Xmirro and Ymirro are passed by position to setUpCamera, together with the render mode,
		// the landscape flag and mConfig.
		mImage.setUpCamera(mCam, mCamID, rotate, Xmirro, Ymirro,mode,isLand,mConfig);
		
		return true;
	}

	public void stopPreview() {
		KkLog.debug(TAG, "dev KKEngine_Push stopPreview");
		closeCam();
	}

	/**
	 * Toggles between ids 0 and 1 by restarting the preview and returns the new id whatever
	 * startPreview returns. Any other current id returns -1 and nothing is restarted.
	 */
	public int switchCamera() {
		if(mCamID == 0) {
			mCamID = 1;
			startPreview(mCamID, mRenderMode,mBland);
			return mCamID;
		}
		if(mCamID == 1) {
			mCamID = 0;
			startPreview(mCamID, mRenderMode,mBland);
			return mCamID;
		}
		return -1;
	}
	/**
	 * mBland is updated even when no camera is open. Rotation is only recomputed and applied when
	 * the capture holds a camera.
	 */
	public void switchLand(boolean isLand) {
		int rotate = PREVIEW_ROTATION_0;
		boolean Xmirro = false;
		boolean Ymirro = false;
		mBland = isLand;
		if(getCamCapture() != null && getCamCapture().getCamera() != null){
			Camera.CameraInfo info = new Camera.CameraInfo();Camera.getCameraInfo(mCamID, info);
			// Uses the same landscape table as startPreview.
			if(mBland){
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_180;
		            	Xmirro = false;
		            	Ymirro = true;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        } 
		        else {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = false;
		            	Ymirro = false;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_180;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        }
		        // swap video size so width is the larger side
		        if (KKRtcConfig.getVideoWidth() < KKRtcConfig.getVideoHeight()) {
		
		            int oldHeight = KKRtcConfig.getVideoHeight();
		            int oldWidth = KKRtcConfig.getVideoWidth();
		            KKRtcConfig.setVideoWidth(oldHeight);
		            KKRtcConfig.setVideoHeight(oldWidth);
		        }
			}
			else {
		        // Portrait table for this method. A back camera with orientation 270 gets no
		        // rotation here.
		        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_90;
		            	Xmirro = true;
		            	Ymirro = false;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        } 
		        else {
		            if (info.orientation == 270) {
		            	rotate = PREVIEW_ROTATION_0;
		            	Xmirro = false;
		            	Ymirro = false;
		            }
		            else if (info.orientation == 90) {
		            	rotate = PREVIEW_ROTATION_270;
		            	Xmirro = true;
		            	Ymirro = true;
		            }
		        }
		        // swap video size so height is the larger side
		        if (KKRtcConfig.getVideoWidth() > KKRtcConfig.getVideoHeight()) {
		
		            int oldHeight = KKRtcConfig.getVideoHeight();
		            int oldWidth = KKRtcConfig.getVideoWidth();
		            KKRtcConfig.setVideoWidth(oldHeight);
		            KKRtcConfig.setVideoHeight(oldWidth);
		        }
			}
	        // Changes the image transform without reopening the camera.
	        setRotation(rotate, Xmirro, Ymirro,mBland);
		}
		
	}
	public void focusOnTouch(MotionEvent event) {
		if (getCamCapture() == null) {
			Log.e(TAG, "GetCamCapture() != null");
			return;
		}
		getCamCapture().focusOnTouch(event);
	}
	/**
	 * Passes the action and touch area size to the capture's setFocus. Nothing happens when the
	 * capture has been released by uinit.
	 */
	public void setFocus(int action,int touchAreaSize)
	{
		if (getCamCapture() == null) {
			return;
		}
		getCamCapture().setFocus(action, touchAreaSize);
	}

	/**
	 * Asks the image to release its resources for the given camera.
	 */
	public void releasePreviewEngineMem(Camera camera)
	{
		mImage.releaseKkimage(camera);
	}
	
	
	/**
	 * Rotation.fromInt receives the plain degree value, one of 0, 90, 180 or 270 as chosen by the
	 * tables above.
	 */
	public void setRotation(final int rotation, final boolean filpVertical, final boolean filpHorizontal,final boolean bland) {
		if (mImage != null) {
			mImage.setRotation(Rotation.fromInt(rotation), filpVertical, filpHorizontal,bland);
		}
	}
	
	  
	/**
	 * The type argument is ignored, and effect type 0 is always applied.
	 */
	public void setEffectType_Ex(int type)
	{
		if(Build.VERSION.SDK_INT>18)
		{
			setEffectType(0);
		}
		else
		{
			setEffectType(0);
		}		
	}
	  /**
	   * An unknown type throws IllegalStateException from createFilterForType before assignment,
	   * so mFilter and the image's filter stay as they were.
	   */
	  public void setEffectType(int type)
	  {
	    mFilter = createFilterForType(type);
	    
	    if (mFilter != null)
	    {
	    	 mImage.setFilter(mFilter);
	    	 
	    }
	  }
	  /**
	   * Returns null only when mImage is null. The constructor always sets it.
	   */
	  public EglBase10.Context getEglContext()
	  {
		  if(mImage!=null)
			  return mImage.getEglContext();
		  else
			  return null;
	  }
	  public  Bitmap getBmp(){
		  if(mImage!=null)
			  return mImage.getBmp();
		  else
			  return null;
	  }
	  /**
	   * Type 0 creates a new plain filter on each call. Every other type throws.
	   */
	  private KKImageFilter createFilterForType(final int type) {
		    switch (type) {
			    case 0:
				      return new KKImageFilter();
			    default:
				      throw new IllegalStateException("No filter of that type!");
		    }
	  }
	  
	  /**
	   * Returns 0 when there is no image, and otherwise the renderer's current frame size.
	   */
	  public int getFrameWidth(){
		  if(mImage != null){
			  return mImage.getFrameWidth();
		  }
		  return 0;
	  }
	  public int getFrameHeight(){
		  if(mImage != null){
			  return mImage.getFrameHeight();
		  }
		  return 0;
	  }
	  /**
	   * Returns the id that switchCamera may have changed, not necessarily the one first passed to
	   * startPreview.
	   */
	  public int getCamID() {
		  return mCamID;
	  }
}

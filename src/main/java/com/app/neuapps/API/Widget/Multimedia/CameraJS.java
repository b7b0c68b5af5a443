/*
 * Connects the device camera to a web page: preview on a surface, JPEG stills written to a given
 * path, and video recorded through a MediaRecorder. The page sets a preview rectangle with
 * setWindow, and the surface callbacks open the camera and start the preview. captureImage takes a
 * picture, and jpegCallback stores it, tells the page the path through cameracallback and restarts
 * the preview. startVideoCapture releases the camera for a recorder, and stopVideoCapture releases
 * the recorder and reopens the camera. bIfPreview gates every camera step, and destroyTag records
 * that the surface is gone so nothing reopens the camera afterward.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JavascriptInterface;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 此类用于访问手机的照相机设备。
 * @class CameraJS
 * @constructor
 * @contextType ApiJsBridge
 */
public class CameraJS implements SurfaceHolder.Callback{

	private static final boolean LOG                = false;
	
	/**
	 * The target path of the last still or video, written by storeImage and echoed to the page in
	 * cameracallback.
	 */
	private String mRawCaptureFileName;
	/**
	 * Set by setWindow; cameraWidth and cameraHeight are the bounds given to getBestPreviewSize.
	 */
	public int cameraWidth = 0;
	public int cameraHeight = 0;
	public int x = 0;
	public int y = 0;
	
	/** 
	 * SurfaceHolder对象
	 * @property mSurfaceHolder01
	 * @type SurfaceHolder
	 * @for CameraJS
	 */	
	public	SurfaceHolder		mSurfaceHolder01   = null;
	
	/** 
	 * 录像用的MediaRecorder对象
	 * @property mMediaRecorder
	 * @type MediaRecorder
	 * @for CameraJS
	 * @private
	 */
	private MediaRecorder 		mMediaRecorder		= null;
	
	/** 
	 * Camera对象，用于控制照相机设备
	 * @property mCamera01
	 * @type Camera
	 * @for CameraJS
	 * @private
	 */
	private Camera 				mCamera01 			= null;
	
	/** 
	 * 关键字  CameraJS
	 * @property TAG
	 * @type String
	 * @for CameraJS
	 * @private
	 */
	private String 				TAG					= "CameraJS";
	
	/** 
	 * 像素尺寸
	 * @property size
	 * @type Size
	 * @for CameraJS
	 */
	public Size 				size				= null;
	
	/** 
	 * SurfaceView对象
	 * @property mSurfaceView01
	 * @type SurfaceView
	 * @for CameraJS
	 * @private
	 */
	private SurfaceView 		mSurfaceView01 	 	= null;	
	
	/** 
	 * 标记是否正在预览
	 * @property bIfPreview
	 * @type boolean
	 * @for CameraJS
	 * @private
	 */
	private boolean				bIfPreview			= true;
	
	/** 
	 * 标记是否需要关闭照相机
	 * @property destroyTag
	 * @type boolean
	 * @for CameraJS
	 * @private
	 */
	private boolean				destroyTag				= false; 
	private ApiJsBridge 		m_oApiJsBridge 			= null;
	/**
	 * The API level string, compared with "7", "8" and "9" to decide whether a chosen preview size
	 * is applied. Other levels keep the camera's default preview size.
	 */
	private String				SDKVersion			= android.os.Build.VERSION.SDK;
	private String				Version2_3			= "9";
	private String				Version2_2			= "8";
	private String				Version2_1			= "7";
	
	/**
	 * 快拍回调函数
	 * @method shutterCallback
	 * @for CameraJS
	 * @private
	 */
	private ShutterCallback shutterCallback = new ShutterCallback()
	{
		public void onShutter() 
		{
			Logger.debug(TAG,"shutterCallback");
		}
	};
	
	/**
	 * 原始数据回调函数
	 * @method rawCallback
	 * @for CameraJS
	 * @private
	 */
	private PictureCallback rawCallback = new PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			Logger.debug(TAG,"rawCallback");
		}
	};
	
	
	/**
	 * 压缩数据回调函数
	 * @method jpegCallback
	 * @for CameraJS
	 * @private
	 */
	private PictureCallback jpegCallback = new PictureCallback()
	{
		// The page is told the path even if storeImage failed, and the preview then restarts. Any
		// exception is printed, not thrown.
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			Logger.debug(TAG,"jpegCallback");
			try {
				if(data != null)
				{
					storeImage(data);
				}					
				if(m_oApiJsBridge != null)
				{
					m_oApiJsBridge.sendMsgToWebView("javascript:cameracallback('" + mRawCaptureFileName + "')");
				}
				startCameraAgain();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * CameraJS类的构造函数
	 * @method CameraJS
	 * @for CameraJS
	 * @param oApiJsBridge
	 * @constructor
	 */
	public CameraJS(ApiJsBridge oApiJsBridge)
	{
		Logger.debug(TAG,"CameraJS(oApiJsBridge)");
		m_oApiJsBridge 		 = oApiJsBridge;
	}

	/**
	 * 得到SurfaceView对象
	 * @method getSurfaceView
	 * @for CameraJS
	 * @return SurfaceView
	 */
    @JavascriptInterface
	public SurfaceView getSurfaceView()
	{
		Logger.debug(TAG,"getSurfaceView");
		return mSurfaceView01;
	}
		
	@JavascriptInterface
	public void onWidgetPause()
	{
	}

	@JavascriptInterface
	public void onWidgetResume()
	{
	}

	/**
	 * 初始化Camera对象
	 * @method initCamera
	 * @for CameraJS
	 * @private
	 */
	@JavascriptInterface
	private void initCamera()
	{
		// Opens the camera only while bIfPreview is false, so a call while it is true does
		// nothing. Camera.open gives the back camera, or null when there is none.
		if(bIfPreview == false)
		{
			Logger.debug("CameraJS", "initCamera");
			mCamera01 = Camera.open();
		}
		Logger.debug("CameraJS", "initCamera_2");
		if (mCamera01 != null && bIfPreview == false) 
		{
			Parameters parameters = mCamera01.getParameters(); 
			Logger.debug("CameraJS", "initCamera_3");
			try 
			{
				Logger.debug("CameraJS", "initCamera_4");
				parameters.setPictureFormat (PixelFormat.JPEG);
				
				
				Logger.debug("CameraJS", "initCamera_5");
				Logger.debug("CameraJS", "SDKVersion ："+SDKVersion);
				// size is worked out only once and then kept, so a later setWindow does not change
				// the preview size.
				if(SDKVersion.equals(Version2_2))
				{
					//可以看看，这个size是不是为空的	
					if(size==null)
					{
						size = getBestPreviewSize(cameraWidth, cameraHeight);
					}
					if(size!=null)
					{
						parameters.setPreviewSize(size.width, size.height);
					}	
				}else if(SDKVersion.equals(Version2_1))
				{
					//可以看看，这个size是不是为空的	
					if(size==null)
					{
						size = getBestPreviewSize(cameraWidth, cameraHeight);
					}	
					Logger.debug("CameraJS", "setPreviewSize_1");
					if(size!=null)
					{
						parameters.setPreviewSize(size.width, size.height);
					}	
					Logger.debug("CameraJS", "setPreviewSize_2");
				}else if(SDKVersion.equals(Version2_3))
				{
					//可以看看，这个size是不是为空的	
					if(size==null)
					{
						size = getBestPreviewSize(cameraWidth, cameraHeight);
					}	
					Logger.debug("CameraJS", "setPreviewSize_1");
					if(size!=null)
					{
						parameters.setPreviewSize(size.width, size.height);
					}	
					Logger.debug("CameraJS", "setPreviewSize_2");
				}
				
				Logger.debug("CameraJS", "initCamera_6");
				mCamera01.setParameters(parameters);	
				Logger.debug("CameraJS", "initCamera_7");
				// Needs mSurfaceHolder01 to be set from outside first. If this throws, bIfPreview
				// stays false.
				mCamera01.setPreviewDisplay(mSurfaceHolder01);	
				Logger.debug("CameraJS", "initCamera_8");
				mCamera01.startPreview();
				Logger.debug("CameraJS", "initCamera_9");
				// Set only once the preview is running, which lets captureImage go ahead.
				bIfPreview = true;
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * 拍照功能
	 * @method captureImage
	 * @for CameraJS
	 * @param file : {String} 拍摄的图片要保存的路径和文件名
	 */
	@JavascriptInterface
	public String captureImage(String file, boolean arrEventAndTargetId)
	{		
		// A path that contains a backslash is refused: "Exception" is returned and no picture is
		// taken. Otherwise the path is returned at once, before the picture exists.
		if(file.indexOf('\\') != -1)
		{
			file = "Exception";
		}
		else{
			mRawCaptureFileName = file;
			Logger.debug("CameraJS", "captureImage");
			if(Dummy.checkSDCard() && mCamera01 != null && bIfPreview) 
			{
				mCamera01.takePicture(shutterCallback, rawCallback, jpegCallback);
				// takePicture stops the preview, so the flag is cleared. That also blocks a second
				// capture until startCameraAgain runs from jpegCallback.
				bIfPreview = false;
			}			
		}	
		return file;
	}
	
	/**
	 * 拍照完成后重新启动
	 * @method startCameraAgain
	 * @for CameraJS
	 */
	@JavascriptInterface
	public void startCameraAgain()
	{
		if(bIfPreview == false)
		{
			try {
				// A null camera or null size throws here, and the catch releases the camera. Only
				// API 7 and 8 apply the kept size again.
				Parameters parameters = mCamera01.getParameters();
				if(SDKVersion.equals(Version2_2))
				{
					parameters.setPreviewSize(size.width, size.height);
				}
				else if(SDKVersion.equals(Version2_1))
				{
					parameters.setPreviewSize(size.width, size.height);
				}
				mCamera01.setParameters(parameters);
				mCamera01.startPreview();
				bIfPreview = true;
			}
			catch(Exception ex) {
				destroyCamera();
				ex.printStackTrace();
			} 
		}
	}
	
	/**
	 * 释放Camera
	 * @method destroyCamera
	 * @for CameraJS
	 */
	@JavascriptInterface
	public void destroyCamera()
	{
		// bIfPreview is cleared even when no camera is open, so the next initCamera opens one.
		try{
			if(mCamera01!=null)
			{
				mCamera01.stopPreview();
				mCamera01.release();		
				mCamera01 = null;
			}
			bIfPreview = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	/**
	 * 拍摄视频功能
	 * @method startVideoCapture
	 * @for CameraJS
	 * @param file : {String} 拍摄视频保存的文件名
	 * @param flags : {boolean}
	 */
	@JavascriptInterface
	public void startVideoCapture(String file, boolean flags,String s, boolean boo)
	{
		Logger.debug(TAG,"startVideoCapture");
		//先关闭Camera
		if(mCamera01 != null)
		{
			// The camera is released so the recorder can open it for VideoSource.CAMERA. Only the
			// file argument is used.
			destroyCamera();
		}
		try 
		{
			initializeVideo(file);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		Logger.debug(TAG,"startVideoCapture end");
	}
	
	/**
	 * 初始化MediaRecorder设备并开始。
	 * @method initializeVideo
	 * @for CameraJS
	 * @param file : {String} 录像数据保存的文件名
	 * @private
	 */
	@JavascriptInterface
	private boolean initializeVideo(String file) 
	{
		boolean bRet = false;
		mRawCaptureFileName = file;
		// "/sdcard/v.3gp" gives the directory "/sdcard". A path with no slash makes p equal to -1,
		// and substring throws, which startVideoCapture catches.
		int p = file.lastIndexOf("/");
		String dir = file.substring(0,p);
		File tempFile = new File(dir);
		if(tempFile.exists())
		{
			// With no surface holder, nothing happens and false is returned.
			if(mSurfaceHolder01 != null)
			{
				if (mMediaRecorder == null) 
				{
					mMediaRecorder = new MediaRecorder();
				} 
				else 
				{
					mMediaRecorder.reset();
				}
				try 
				{
					// MediaRecorder needs this order: sources, then output format, then rate, size
					// and encoders, then prepare, then start.
					mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mMediaRecorder.setVideoFrameRate(20);
					mMediaRecorder.setVideoSize(320,240);
					mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
					mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					
					mMediaRecorder.setPreviewDisplay(mSurfaceHolder01.getSurface());


					// A maximum of 0 means there is no time limit.
					mMediaRecorder.setMaxDuration(0);
					mMediaRecorder.setOutputFile(file);
					mMediaRecorder.prepare();

					mMediaRecorder.start();
					bRet = true;	
				} 
				catch (IOException e) {
					// media recorder initialize fail, so release the media recorder, and return <code>false</code>
					e.printStackTrace();				
					Logger.debug(TAG,"exception");
					// Only an IOException is handled here: the recorder is released and the
					// preview is reopened. Runtime errors go up to startVideoCapture.
					releaseMediaRecorder();
					initCamera();
				}
			}		
		}
		else
		{
			releaseMediaRecorder();
			// A missing directory falls back to the camera preview. initCamera reopens the camera
			// because destroyCamera cleared bIfPreview.
			initCamera();
		}	
		
		return bRet;
	}
	
	/**
	 * 停止视频录制
	 * @method stopVideoCapture
	 * @for CameraJS
	 */
	@JavascriptInterface
	public void stopVideoCapture()
	{
		Logger.debug("CameraJS","stopVideoCapture");
		releaseMediaRecorder();
		if(m_oApiJsBridge != null)
		{
			m_oApiJsBridge.sendMsgToWebView("javascript:cameracallback('" + mRawCaptureFileName + "')");
		}
		// Once the surface is destroyed, the camera is not reopened after a recording.
		if(!destroyTag)
		{
			initCamera();
		}
		
		Logger.debug(TAG,"stopVideoCapture end");
	}
	
	/**
	 * 录制完成后释放MediaRecorder
	 * @method releaseMediaRecorder
	 * @for CameraJS
	 */	
	@JavascriptInterface
	public void releaseMediaRecorder() 
	{ 
		Logger.info(TAG, "Releasing media recorder."); 
		if (mMediaRecorder != null) 
		{ 
			try
			{
				// stop throws a RuntimeException when nothing valid was recorded, for example
				// right after start. Catching it lets reset and release still run.
				mMediaRecorder.stop();
			}catch(RuntimeException e)
			{
				Logger.e(TAG, "stop fail: " + e.getMessage());
			}
			mMediaRecorder.reset(); 
			mMediaRecorder.release(); 
			// Nulled so the next initializeVideo builds a new recorder.
			mMediaRecorder = null; 
		} 
	}
	
	/**
	 * 删除指定的文件
	 * @method delFile
	 * @for CameraJS
	 * @param strFileName : {String} 文件的路径
	 * @private
	 */
	@JavascriptInterface
	private void delFile(String strFileName) 
	{	
		Logger.debug(TAG,"delFile");
		try 
		{
			// Deletes the file only if it exists; the delete result is ignored and errors are
			// printed.
			File myDelFile = new File(strFileName);
			if (myDelFile.exists()) 
			{
				myDelFile.delete();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * surfaceChanged
	 * @method surfaceChanged
	 * @for CameraJS
	 */ 
	@Override
	@JavascriptInterface
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{ 
		// The new surface width and height are not used. Only API 7 applies the kept size again
		// before the preview restarts.
		if(size != null && mCamera01 != null)
		{
			Logger.debug(TAG,"surfaceChanged()");
			Parameters parameters = mCamera01.getParameters();
			if(!SDKVersion.equals(Version2_2)){
				if(SDKVersion.equals(Version2_1))	
				{
					parameters.setPreviewSize(size.width, size.height);
				}	
			}
				
			mCamera01.setParameters(parameters);
			
			mCamera01.startPreview();	
		}	
	}
	
	/**
	 * 根据指定的参数得到最佳的尺寸
	 * @method getBestPreviewSize
	 * @for CameraJS
	 * @param width : {int} 参数指定的宽
	 * @param height : {int} 参数指定的高
	 * @return Size
	 */
	@JavascriptInterface
	public Size getBestPreviewSize(int width, int height) {
		Logger.debug("CameraJS", "getBestPreviewSize_1");
		Logger.debug("CameraJS", "getBestPreviewSize_width： "+width);
		Logger.debug("CameraJS", "getBestPreviewSize_height： "+height);
		// Needs an open camera. Either the first or the last supported entry is taken as the
		// smallest, because lists can be ordered either way.
		Camera.Parameters p = mCamera01.getParameters();   
		List<Size> list = p.getSupportedPreviewSizes();  
        if(list == null)  
        {  
            return null;  
        }  
        Size minSize = list.get(list.size()-1);  
        if(minSize.width > list.get(0).width)  
        {  
            minSize = (Size)list.get(0);
        }  
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.width： "+minSize.width);
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.height： "+minSize.height);  
        
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.width： "+minSize.width);
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.height： "+minSize.height);  
        
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.width： "+minSize.width);
        Logger.debug("CameraJS", "getBestPreviewSize_minSize.height： "+minSize.height);  
        
        // If even the smallest size goes past the bounds, it is kept in the field and returned.
        // For example, bounds of 100x100 with a smallest size of 176x144, or a setWindow never
        // called (0x0), give that smallest size.
        if(minSize.height > height || minSize.width > width)
        {
        	 this.size = minSize;
        	 Logger.debug("CameraJS", "getBestPreviewSize_result.width： "+minSize.width);
             Logger.debug("CameraJS", "getBestPreviewSize_result.height： "+minSize.height);  
             return minSize;
        }
        
        List<Size> supportedPreviewSizes = p.getSupportedPreviewSizes();   
        Size result=null;  
        // The loop variable hides the size field, so the field is not changed below.
        for (Size size : supportedPreviewSizes) {
        	
        	Logger.debug("CameraJS", "getBestPreviewSize_size.width： "+size.width);
            Logger.debug("CameraJS", "getBestPreviewSize_size.height： "+size.height);  
            
            // The largest area within both bounds wins, and a tie keeps the earlier entry. From
            // 640x480, 320x240 and 176x144 with bounds of 400x300, it picks 320x240.
            if (size.width<=width && size.height<=height) {  
                if (result==null) {
                    result=size;
                } else {
                    int resultArea = result.width * result.height;
                    int ourArea = size.width * size.height;
                    
                    if (ourArea > resultArea){
                    	result = size;      
                    }
                }
            }
        }    
    
          Logger.debug("CameraJS", "getBestPreviewSize_result.width： "+result.width);
          Logger.debug("CameraJS", "getBestPreviewSize_result.height： "+result.height);  
        return result;
    }
	/**
	 * SurfaceCreated
	 * @method surfaceCreated
	 * @for CameraJS
	 * @param holder : {SurfaceHolder} 界面创建时的参数
	 */
	@Override
	@JavascriptInterface
	public void surfaceCreated(SurfaceHolder holder) 
	{	
		// The camera opens here only if setWindow or destroyCamera has already cleared bIfPreview.
		destroyTag = false;
		Logger.debug(TAG,"surfaceCreated");
		initCamera();	
		
		try {
			if(mCamera01 != null)
			{
				mCamera01.setPreviewDisplay(mSurfaceHolder01); 
			}
		} catch (IOException e) {
	        Logger.e(TAG, "IOException caused by setPreviewDisplay()", e);
		}
	}
	 
	/**
	 * SurfaceDestroyed
	 * @method surfaceDestroyed
	 * @for CameraJS
	 * @param holder : {SurfaceHolder} surface holder
	 */	
	@Override
	@JavascriptInterface
	public void surfaceDestroyed(SurfaceHolder holder) 
	{ 		
		// Set first so that stopVideoCapture, if called later, does not reopen the camera.
		destroyTag = true;
		//先关闭Camera 
		if(mCamera01 != null)
		{
			destroyCamera();
		}
		
		if(mMediaRecorder != null)
		{
			releaseMediaRecorder();
		}
		Logger.debug(TAG,"Surface Destroyed");
	}
	
	/**
	 * 保存图片
	 * @method storeImage
	 * @for CameraJS
	 * @param data : {byte[]} 保存的数据
	 * @private
	 */
	@JavascriptInterface
	private void storeImage(byte[] data) 
	{
		File pictureFile = new File(mRawCaptureFileName);

		try 
		{
			// On any failure the partly written file is deleted, and jpegCallback still sends the
			// path.
			FileOutputStream fos = new FileOutputStream(pictureFile);
			fos.write(data);
			fos.close();
		} 
		catch (Exception error) 
		{
			pictureFile.delete();
		}
	}
	
 
	/**
	 * 设置相机预览显示的窗口
	 * @method setWindow
	 * @for CameraJS
	 * @param x : {String} 窗口起始点的x坐标
	 * @param y : {String} 窗口起始点的y坐标
	 * @param cx : {String} 窗口宽
	 * @param cy : {String} 窗口高
	 */
	@JavascriptInterface
	public void setWindow(String x, String y, String cx, String cy) 
	{
		// Clearing the flag lets the next initCamera open the camera, so this must come before
		// surfaceCreated.
		bIfPreview = false;
		Logger.debug(TAG,"setWindow");
		this.x = Dummy.lastIndexOf(x, "px");
		this.y = Dummy.lastIndexOf(y, "px");
		this.cameraWidth = Dummy.lastIndexOf(cx, "px");
		this.cameraHeight = Dummy.lastIndexOf(cy, "px");
	}
}

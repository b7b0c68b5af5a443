/*
 * Drives one Android MediaPlayer from web-page JavaScript and reports each change back to the
 * page. Calls normally go open, then play, then Pause, resume, stop or changeProgress. The string
 * field state records the step reached, and each method checks it before acting. Playback starts
 * asynchronously: playVideo builds the player, a worker thread sets its source and prepares it,
 * and the onPrepared, onCompletion and onSeekComplete listeners move state on. Page notifications
 * are posted through mHandler as "videoplayercallback('<state>')" or
 * "videoplayerProgressChanged(<percent>)" script strings sent through the bridge.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;

public class VideoPlayerJS implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,
MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener,SurfaceHolder.Callback {

	private static final boolean LOG = false;
	protected static final String TAG = "VideoPlayerJs";
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this object; every page callback and every repeat replay runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Takes the values "", "opened", "playing", "paused", "stopped" or "completed"; open, play,
	 * Pause, resume, stop and onCompletion branch on it.
	 */
	public String state = "";
	private String strVideoPath = "";
	private MediaPlayer mMediaPlayer01 = null;  
	/**
	 * Set by play and decremented once each time the source is prepared; onCompletion replays
	 * while it is still above zero.
	 */
	private int repeatTime = 0;
	private SurfaceView mSurfaceView01 = null;  
	private SurfaceHolder mSurfaceHolder01 = null; 
	public int mVideoWidth = 0;          
	public int mVideoHeight = 0;  
	/**
	 * Last fraction passed to changeProgress, echoed to the page when the seek finishes.
	 */
	private Number curpercent;
	public int x=0;
	public int y=0;
	int screenWidth;
	int screenHeight;
	AbsoluteLayout layout;
	SurfaceView sv;
	private ApiJsBridge m_oApiJsBridge = null;
	
	public Object VideoOnStateChange=null;
	
	
	
	public VideoPlayerJS(ApiJsBridge oApiJsBridge) {
		Logger.log(TAG,"VideoPlayerJS");
		this.m_oApiJsBridge = oApiJsBridge;
	}


	@JavascriptInterface
	public void onWidgetPause() {
		Logger.log(TAG,"onWidgetPause");
	}

	@JavascriptInterface
	public void onWidgetResume() {
		Logger.log(TAG,"onWidgetResume");
	}

	@JavascriptInterface
	public SurfaceView getSurfaceView(){
		Logger.log(TAG,"getSurfaceView");
		return mSurfaceView01;
	}
	
	@JavascriptInterface
	private int checkFileExist(String path){
		Logger.log(TAG,"checkFileExist_path :"+path);
		File file=new File(path);
		if (!file.isFile()) {
			Logger.log(TAG,"false");
			return -1;
		}
		if (file.exists()) {
			Logger.log(TAG,"true");
			return 0;
		}
		return 0;
	}
	
	@JavascriptInterface
	public int open(String strVideoPath ){
		if (state != "opened" ) {		
			this.strVideoPath = strVideoPath;
			if ( !URLUtil.isNetworkUrl(strVideoPath) ) {
				if (checkFileExist(strVideoPath) == -1) {
					Logger.log(TAG,"false");
					return -1;
				}

			} else {
				Logger.log(TAG,"isNetworkUrl_else");
			}
			
			if (state == "stopped" || state == "playing" || state == "paused"){
				stopVideo( false );
			}
			
			state = "opened";
			
			mHandler.post(new Runnable() {
				public void run() {
					if ( null != m_oApiJsBridge ) {
						m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "opened" +  "')");
					}
				   }
			  });
		}
		return 1;
	}

	@JavascriptInterface
	private void initWindow(){
		if (mMediaPlayer01 != null) {
		}
	}
	
	@JavascriptInterface
	public int play( int repeat ) {
		Logger.log(TAG,"play: "+strVideoPath);
		if ( !URLUtil.isNetworkUrl(strVideoPath) ) {
			Logger.log(TAG,"play : isNetworkUrl_if_____"+strVideoPath);
			if ( checkFileExist(strVideoPath) == -1 ) {
				Logger.log(TAG,"false");
				return -1;
			}
		} else {
			Logger.log(TAG,"play : isNetworkUrl_else");
		}
		
		this.repeatTime = repeat;
		
		if(state == "playing"){
			return 0;
		}
		
		playVideo( this.strVideoPath );
		
		return 0;
	}

	@JavascriptInterface
	public void Pause() {
		Logger.log(TAG,"pause");
		// Requires state "playing"; in any other state the player is left alone and no callback is
		// sent.
		if ( this.state == "playing" && mMediaPlayer01 != null){
			mMediaPlayer01.pause();
			state = "paused";
			
			mHandler.post(new Runnable() {
				public void run() {
					if ( null != m_oApiJsBridge)
						m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "paused" +  "')");
				   }
			  });
			
		}
	}
	
	@JavascriptInterface
	public void resume() {
		Logger.log(TAG,"resume");
		// Only a paused player is restarted, and the "playing" callback is sent straight after
		// start rather than from a listener.
		if ( this.state == "paused" ){
			
			mMediaPlayer01.start();
			state = "playing";
			
			mHandler.post(new Runnable() {
				public void run() {
					if ( null != m_oApiJsBridge)
						m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "playing" +  "')");
				   }
			  });
			
		}
	}
	
	@JavascriptInterface
	public void stop() {
		Logger.log(TAG,"stop");
		// Does nothing for "opened" or "completed", since in those states no player is running.
		if ( this.state == "playing" || this.state == "paused" ) {
			stopVideo( false );
			
		}
	}
	
	@JavascriptInterface
	public void stopVideo( final boolean isDestroy ){
		Logger.log(TAG,"stopVideo");
	    if (mMediaPlayer01 != null) {
	      mMediaPlayer01.stop();
	      mMediaPlayer01.release();
	      mMediaPlayer01 = null;
	      state = "stopped";
		  MultimediaJS.isVideoPlaying = false;
	    }
		mHandler.post(new Runnable() {
	    	public void run() {
	    		if ( mSurfaceView01 != null)
	    			mSurfaceView01.setVisibility( View.GONE );
	    		// no "stopped" callback is sent when stopping because of destruction
	    		if ( !isDestroy && m_oApiJsBridge != null ){
	    			m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "stopped" +  "')");
	    		}
	    	   }
		  });
	    
		initWindow();
	}

	@JavascriptInterface
	private void playVideo(String path) {
		if ( mMediaPlayer01 == null ) {
			mMediaPlayer01= new MediaPlayer();

			mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer01.setOnPreparedListener(this);
			
			mMediaPlayer01.setDisplay(mSurfaceHolder01);

			try {
				// the data source is set and prepared off the calling thread
				Runnable ra = new Runnable(){
					public void run(){
						try {
							setDataSource( strVideoPath );
							mMediaPlayer01.prepareAsync();
							// Worked example: play(2) sets 2, this makes it 1, the first
							// completion replays since 1 > 0 and this makes it 0, and the second
							// completion ends; play(1) and play(0) both play once.
							repeatTime--;
						}catch(Exception e){
							Logger.log(TAG,"playVideo failed: "+e);
							// Cleanup returns to the handler thread, releasing the half-built
							// player and reporting "stopped" so the page does not wait for
							// "playing".
							mHandler.post(new Runnable() {
								public void run() {
									if (mMediaPlayer01 != null) {
										mMediaPlayer01.release();
										mMediaPlayer01 = null;
									}
									state = "stopped";
									MultimediaJS.isVideoPlaying = false;
									if ( null != m_oApiJsBridge ) {
										m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "stopped" +  "')");
									}
								}
							});
						}
					}
				};
				(new Thread(ra)).start();
				 
			} catch (Exception e) {
				e.printStackTrace();
			}

			mMediaPlayer01.setOnErrorListener(this);
			mMediaPlayer01.setOnPreparedListener(this);
			mMediaPlayer01.setOnCompletionListener(this);
			mMediaPlayer01.setOnSeekCompleteListener(this);
		}
	}
   

	@JavascriptInterface
	public void setFullScreen(){
		Logger.log(TAG,"setFullScreen");
		if (m_oApiJsBridge != null) {
			m_oApiJsBridge.setFullScreen(true);
		}
	}

	@JavascriptInterface
	public void setWindow(String x, String y, String w, String h) {
		Logger.log(TAG,"setWindow");
		// The four position and size values come from Dummy.lastIndexOf with "px" on each string
		// and are kept in the public fields; the bridge's setFullScreen is then called with false.
		this.x = Dummy.lastIndexOf( x, "px" );
		this.y = Dummy.lastIndexOf( y, "px" );
		mVideoWidth = Dummy.lastIndexOf( w, "px" );
		mVideoHeight = Dummy.lastIndexOf( h, "px" );
		
		if (m_oApiJsBridge != null) 
		{
			m_oApiJsBridge.setFullScreen(false);
		}
		
		initWindow();
		
	}

	@JavascriptInterface
	public void changeProgress(float percentage) {
		Logger.log(TAG,"changeProgress");
		if ( mMediaPlayer01 != null )
		{
			// getDuration is in milliseconds, so 0.25 of a 120000 ms clip seeks to 30000; the int
			// cast truncates any fraction.
			int target = (int) ( mMediaPlayer01.getDuration() * percentage);
			this.curpercent = percentage;
			mMediaPlayer01.seekTo( target );
		}
	}
	
	@Override
	@JavascriptInterface
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	@JavascriptInterface
	public void surfaceCreated(SurfaceHolder mArg0) {
	}

	@Override
	@JavascriptInterface
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Stops and releases the player when its display surface goes away; no page callback is
		// sent here.
		Logger.log(TAG,"surfaceDestroyed");
		if (mMediaPlayer01 != null) {
			mMediaPlayer01.stop();
			mMediaPlayer01.release();
			mMediaPlayer01 = null;
		}

	}

	@JavascriptInterface
	private void setDataSource(String path) throws Exception{
		// A local path is opened as a FileInputStream and its file descriptor given to the player;
		// a network URL is passed as a string for the player to fetch.
		Logger.log(TAG,"setDataSource");
		if ( !URLUtil.isNetworkUrl(path) ) {
			Logger.log(TAG,"setDataSource_1");
			File file = new File(path);
			Logger.log(TAG,"setDataSource :"+path);
			FileInputStream fis = new FileInputStream(file);
			mMediaPlayer01.setDataSource(fis.getFD());
			
		} else {
			Logger.log(TAG,"setDataSource_2");
			mMediaPlayer01.setDataSource(path);
		}
	}

	@Override
	@JavascriptInterface
	public void onPrepared(MediaPlayer mediaplayer) {
		Logger.log(TAG,"onPrepared");
		// Runs once prepareAsync finishes; it starts playback and sets the shared
		// MultimediaJS.isVideoPlaying flag.
		mMediaPlayer01.start();
		
		state = "playing";
		MultimediaJS.isVideoPlaying = true;
		mHandler.post(new Runnable() {
			public void run() {
				if ( null != m_oApiJsBridge ) {
					m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "playing" +  "')");
				}
			   }
		  });
	}

	@Override
	@JavascriptInterface
	public void onCompletion(MediaPlayer mediaplayer) {
		// Acts only from "playing", so a second completion, or one after stop, is ignored. The
		// player is released first because playVideo only builds a new one while the field is
		// null; "completed" is sent even when a replay has just begun.
		if ( this.state == "playing" ){
			this.state = "completed";
				
			Logger.log(TAG,"onCompletion");

			if (mMediaPlayer01 != null) {
				mMediaPlayer01.stop();
				mMediaPlayer01.release();
				mMediaPlayer01 = null;  
			}
		
			mHandler.post(new Runnable() {
				public void run() {

					if ( 0<repeatTime ) {
						playVideo( strVideoPath );
					}
					
					if ( null != m_oApiJsBridge ) {
						m_oApiJsBridge.sendMsgToWebView( "javascript:" + "videoplayercallback" + "('" + "completed" +  "')");
					}
					}
				});
		}
	}
	
	@Override
	@JavascriptInterface
	public void onSeekComplete(MediaPlayer mp) {
		Logger.log(TAG,"onSeekComplete");
		// curpercent is written into the script as a number, e.g. 0.25 gives
		// videoplayerProgressChanged(0.25).
		mHandler.post(new Runnable() {
			public void run() {
				if ( null != m_oApiJsBridge)
					m_oApiJsBridge.sendMsgToWebView( "javascript:videoplayerProgressChanged(" + curpercent + ")");
				   }
			  });
	}

	@Override
	@JavascriptInterface
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, so MediaPlayer follows it with
		// onCompletion.
		Logger.log(TAG,"onError");
		return false;
	}

}

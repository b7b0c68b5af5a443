/*
 * Plays one local file or network URL for a web page through the JavaScript bridge, and reports
 * each state change back to the page. It keeps a lifecycle string ("opened", "playing", "paused",
 * "stopped", "completed") and posts an audioplayercallback script through the Handler whenever
 * that string changes. The page calls open to record the path and then play with a repeat count.
 * playAudio resets the player, sets the data source and starts async preparation, and onPrepared
 * starts playback and uses up one repeat. onCompletion plays again while repeats remain. Pause,
 * resume and stop act only from the states they test.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放音频控制对象
 * @class AudioPlayerJS
 * @extends MediaPlayer
 * @constructor
 * @contextType ApiJsBridge
 */
public class AudioPlayerJS extends MediaPlayer implements OnCompletionListener, OnErrorListener, OnPreparedListener {
	
	/**
	 * Starts empty, so the first successful open always moves it to "opened" and sends the
	 * callback.
	 */
	public String state = "";
	/**
	 * Bound to the looper of the constructing thread, and every message to the page is posted
	 * through it.
	 */
	private Handler mHandler = new Handler();  
	/** 
	 * 音频的文件路径
	 * @property path
	 * @type String
	 * @for AudioPlayerJS
	 * @private
	 */
	private String path = "";
	
	/**
	 * 重复播放的次数
	 * @property repeatTime
	 * @type int
	 * @for AudioPlayerJS
	 * @private
	 */
	private int repeatTime = 0;
	
	private static final boolean LOG                = false;
	private static final String  TAG                = "AudioPlayerJS";
	private		ApiJsBridge m_oApiJsBridge 			= null;
	
	public	Object AudioOnStateChange = null;
	
	public AudioPlayerJS(ApiJsBridge oApiJsBridge)
	{
		m_oApiJsBridge 		 = oApiJsBridge;
	}

	/**
	 * 释放音频控制对象
	 * @method release
	 * @for AudioPlayerJS
	 */	
	@Override
    @JavascriptInterface
	public void release()
	{
		// Exceptions from releasing are printed and swallowed, so the JavaScript caller never sees
		// them.
		try 
		{
			super.release();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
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
	 * 检测路径下的文件是否存在
	 * @method checkFileExist
	 * @for AudioPlayerJS
	 * @param strFile : {String} 文件路径
	 * @private
	 */
	@JavascriptInterface
	private int checkFileExist(String strFile)
	{
		// Gives 0 only when the path names an existing regular file, and -1 otherwise, so a
		// directory or a missing path both give -1.
		java.io.File fFile = new java.io.File(strFile); 
		int nReturnValue = 0;  
		if (fFile.isFile() == false) 
		{
			nReturnValue = -1;
		}
		else 
		{  
			if (fFile.exists() == false) 
			{  
				nReturnValue = -1;
			}
		} 
		return nReturnValue;
	}

	/**
	 * 打开音频文件，成功后返回1，否则返回-1
	 * @method open
	 * @for AudioPlayerJS
	 * @param path : {String} 音频文件的路径
	 */
	@JavascriptInterface
	public int open(String path)
	{
		this.path = path;
		int retval  = -1;
		// Network URLs skip the file check, so open returns 1 for any http(s) URL even if it
		// cannot be reached. A missing local path returns -1 and leaves state unchanged, though
		// the path at 125 is already stored.
		if(!URLUtil.isNetworkUrl(path) && checkFileExist(path) == -1)			
		{
			retval  = -1;
			Logger.debug(TAG,"file is not exist");
		}
		else
		{
			retval  = 1;
			// Opening again while already "opened" returns 1 and sends no callback.
			if(state == "opened")
			{
				
			}
			else
			{
				if(state == "playing" || state == "paused")
				{
					// An active playback is reset first, so the page gets 'stopped' before
					// 'opened'.
					stop();
				}
				state = "opened";
				mHandler.post(new Runnable(){
					@Override  
					public void run() {  
						if(m_oApiJsBridge != null)
						{
							m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('opened')");
						}
					}  
				});
			}	
		}	
		return retval;
	}

	/**
	 * 播放音频文件，播放失败后返回-1
	 * @method playAudio
	 * @for AudioPlayerJS
	 * @private
	 */
	@JavascriptInterface
	private int playAudio()
	{
		int retval  = 0;
		// Returns 0 when already playing or after a caught exception, and -1 only for a missing
		// local file.
		if(state != "playing")
		{
			if(!URLUtil.isNetworkUrl(path) && checkFileExist(path) == -1)			
			{
				retval  = -1;
				Logger.debug(TAG,"file is not exist");
			}
			else
			{
				try 
				{
					// reset puts the player back to idle, which setDataSource requires after an
					// earlier play, stop or completion.
					reset();
					if(!URLUtil.isNetworkUrl(path))
					{
						File file = new File(path);
						FileInputStream fis = new FileInputStream(file);
						FileDescriptor fd = fis.getFD();
						setDataSource(fd);
					}
					else
					{
						setDataSource(path);
					}
					
					setAudioStreamType(AudioManager.STREAM_MUSIC); 
					// prepareAsync returns at once, and playback actually begins later in
					// onPrepared.
					prepareAsync();
					setOnPreparedListener(this);
					setOnCompletionListener(this);
					setOnErrorListener(this);
					
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 				
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * 重复播放一定的次数
	 * @method play
	 * @for AudioPlayerJS
	 * @param count : {int} 重复播放的次数
	 */
	@JavascriptInterface
	public void play(int count)
	{
		// With play(2), onPrepared drops the count to 1, completion replays it, the count drops to
		// 0, and the next completion stops, so it plays twice. Both play(0) and play(1) play once.
		this.repeatTime = count;
		playAudio();
	}

	/**
	 * 播放完成，如果设置了repeatTime，则判断重复播放音频
	 * @method onCompletion
	 * @for AudioPlayerJS
	 * @param mp : {MediaPlayer} MediaPlayer对象
	 */
	@Override
	@JavascriptInterface
	public void onCompletion(MediaPlayer mp) 
	{		
		// Acts only from "playing". The 'completed' message is sent after every pass, even when a
		// repeat is started in the same runnable.
		if(state == "playing")
		{
			state = "completed";
			mHandler.post(new Runnable(){
				@Override  
				public void run() {  
					if(repeatTime > 0)
					{
						playAudio();
					}	
					if(m_oApiJsBridge != null)
					{
						m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('completed')");
					}
				}  
			});
		}		
	}

	@JavascriptInterface
	public void Pause()
	{
        Logger.debug(TAG,"Pause() :" + state);
		if(this==null)return;
		if(state == "playing")
		{
			// Calls the inherited MediaPlayer.pause, while this capitalised method is the one the
			// page uses.
			pause();
			state = "paused";
			mHandler.post(new Runnable(){
				@Override  
				public void run() {  
					if(m_oApiJsBridge != null)
					{
						m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('paused')");
					}
				}  
			});
		}
	}

	@JavascriptInterface
	public void resume()
	{
		Logger.debug(TAG,"resume()" + state);		
		if(state == "paused")
		{
			// Sends 'Playing' with a capital P, the same text onPrepared sends.
			start();
			state = "playing";
			mHandler.post(new Runnable(){
				@Override  
				public void run() {  
					if(m_oApiJsBridge != null)
					{
						m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('Playing')");
					}
				}  
			});
		}			
	}
	
	@Override
	@JavascriptInterface
	public void stop()
	{
		// Uses reset rather than MediaPlayer.stop, so the player returns to idle, and the next
		// play sets the data source again. In other states nothing happens.
		if(state == "paused" || state == "playing")
		{
			state = "stopped";
			reset();
			mHandler.post(new Runnable(){
				@Override  
				public void run() {  
					if(m_oApiJsBridge != null)
					{
						m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('stopped')");
					}
				}  
			});
		}
	}
	
	@Override
	@JavascriptInterface
	public void setVolume(float leftVolume, float rightVolume)
	{
		super.setVolume(leftVolume, rightVolume);
	}

	@Override
	@JavascriptInterface
	public void onPrepared(MediaPlayer mp) {
		start();
		// This is the one place the repeat count is used up, once per prepared pass.
		repeatTime--;
		state = "playing";
		mHandler.post(new Runnable(){
			@Override  
			public void run() {  
				if(m_oApiJsBridge != null)
				{
					m_oApiJsBridge.sendMsgToWebView("javascript:audioplayercallback('Playing')");
				}
			}  
		});
		
	}

	@Override
	@JavascriptInterface
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.debug(TAG,"onError");
		// Clearing the count stops any repeat. Returning false makes MediaPlayer call onCompletion
		// next, which sends 'completed' only if the state is still "playing".
		repeatTime = 0;
		return false;
	}

}

/*
 * Exposes music-stream volume and play-state flags to JavaScript through AudioManager. Volume
 * crosses the bridge on a 0–10 scale. setVolume converts that scale to device steps and stores it
 * in a static field; getVolume returns the stored value or, when it is 0, reads and scales the
 * device volume. The flags and stored volume are static, so all instances share them. stopAll
 * reaches the audio and video players held by the bridge.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;

import java.math.BigDecimal;

public class MultimediaJS extends MediaPlayer
{
    
    private static final String TAG="MultimediaJS";
    
    private static final boolean LOG = false;
    
    private ApiJsBridge m_oApiJsBridge = null;
    
    /**
     * Changed only through the setters below; nothing here ties it to actual playback.
     */
    public static boolean isAudioPlaying = false;    
    
    public static int currentVolume = 0;
    public static boolean isVideoPlaying = false;
    private Context mContext = Dummy.context;
    /**
     * Field initializers run in declaration order: mContext must be set before am, and am before
     * maxVolume, whose initializer calls getMaxVolume; moving maxVolume above am would dereference
     * a null AudioManager.
     */
    AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Holds the last scaled reading made by getVolume.
     */
    public int current;
    public int maxVolume = getMaxVolume();
    
    //////////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////////
    public MultimediaJS(ApiJsBridge m_oApiJsBridge)
    {
        this.m_oApiJsBridge = m_oApiJsBridge;
    }
    
    @JavascriptInterface
    public void onWidgetPause()
    {
    }
    
    @JavascriptInterface
    public void onWidgetResume()
    {
    }
        
    //////////////////////////////////////////////////////////////////////////////
    // Returns true if audio is playing.
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public boolean getIsAudioPlaying()
    {
        return isAudioPlaying;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Set status of audio play state
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void setIsAudioPlaying(boolean flag)
    {
        isAudioPlaying = flag;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Returns true if video is playing.
    //////////////////////////////////////////////////////////////////////////////   
    @JavascriptInterface
    public boolean getIsVideoPlaying()
    {
        return isVideoPlaying;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Set status of video play state
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void setIsVideoPlaying(boolean flag)
    {
        isVideoPlaying = flag;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Returns volumn
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public int getVolume()
    {
        int temp = 0;
        // Zero means no volume was set yet, or 0 was set; then the device volume is scaled to 0–10
        // by integer division, e.g. 7 of 15 steps gives 70/15 = 4.
        if(currentVolume==0){
        	
        	current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        	current =(current*10)/maxVolume;
        	temp = current;
        }
        else temp = currentVolume;
        return temp;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Returns max volumn
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public int getMaxVolume()
    {                
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

	@JavascriptInterface
    public void stopAll()
	{
        AudioPlayerJS audio = null;
        VideoPlayerJS video = null;

        // Without a bridge no player can be reached, so nothing is stopped.
        if (null == m_oApiJsBridge)
        {
            return;
        }

        audio = m_oApiJsBridge.getAudioPlayer();
        if (audio != null)
        {
            audio.stop();
        }
        
        video = m_oApiJsBridge.getVideoPlayer();
        if (video != null)
        {
            video.stop();
        }
	}

    //////////////////////////////////////////////////////////////////////////////
    // Sets volumn
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void setVolume(int volume)
    {
    	// Scales the 0–10 value to device steps and rounds half up: with maxVolume 15 and volume
    	// 3, 45/10.0 = 4.5 becomes 5; flag 0 shows no volume UI.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC,getRound((maxVolume*volume)/10.0f),0);
    	currentVolume = volume;
    }
    
    /**
     * 该函数的作用是四舍五入，因为在setVolume()函数中，由于maxVolume*volume是
     * int类型，除以10.0f时需要先进行转换，这时float类型的0.4意味着（0.4*maxVolume）,
     * 可能不是一个整数，而setStreamVolume函数需要的是int类型的参数，因此用此函数进行四舍五入
     */
    private static int getRound(double vol) {
        return new BigDecimal(vol).setScale(0, BigDecimal.ROUND_HALF_UP)
            .intValue();
    }
}

/*
 * Wraps a SoundPool of 20 streams on the music stream so JavaScript can load, play, stop and
 * unload sounds. load resolves the path against the installed directory and accepts only a network
 * URL or an existing regular file. play scales playback by the current music volume, read through
 * the activity. getJSString returns a bundled script. DestoryAPI releases the pool and drops the
 * activity, after which play can't be called.
 */
package com.app.neuapps.API.Widget.Multimedia;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SoundPoolJS extends SoundPool
{
    //////////////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "SoundPool"; // output log tag

    /**
     * Passed to the SoundPool constructor: up to 20 sounds can play at once on STREAM_MUSIC, with
     * srcQuality 0 as the default.
     */
    private static final int maxStreams = 20; // the maxStreams
    private static final int srcQuality = 0; // the default
    /**
     * Priority used both when loading and when playing; soundSpeed 1.0 plays at normal rate.
     */
    private final int soundPriority = 1;
    private final float soundSpeed = 1.0f; // the beat of sound play
    
    // the log switch, the log is output when this is true
    private static final boolean LOG = false;

    //////////////////////////////////////////////////////////////////////////////
    // Members
    //////////////////////////////////////////////////////////////////////////////
    private Activity m_oActivity = null; // the activity context
    /**
     * Prefix for relative paths in getJilApiAbsFilePath; it is joined by plain concatenation, so
     * it must end with its own separator.
     */
    private String installedPath = null;
    
	//////////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////////
	public SoundPoolJS(Activity m_oActivity, String installedPath) {
		super(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
		
        this.m_oActivity = m_oActivity;
        this.installedPath = installedPath;
	}
	
	/*
	 * Get the API interface name
	 */
    @JavascriptInterface
    public String getInterfaceName()
    {
        return "NeusoftSoundPool";
    }

    /*
     * Get the API JavaScript string
     */
    @JavascriptInterface
    public String getJSString()
    {
        String sRet = "";

        // Reads the script from the class path line by line, adding a newline after each line; on
        // an IOException the partial text is dropped and an empty string is returned.
        InputStream oInputStream = getClass().getResourceAsStream("/resource/soundpool.js");
        BufferedReader oReader = new BufferedReader(new InputStreamReader(oInputStream));
        String sTemp = "";
        
        try
        {
            while ( (sTemp = oReader.readLine()) != null)
            {
                sRet += sTemp +"\n";
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            sRet = "";
        }
        
        return sRet;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Releases the sound pool and drops the activity reference
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void DestoryAPI()
    {
        try
        {
            release();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // After this, play would dereference a null activity, so no play call may follow
        // DestoryAPI.
        m_oActivity = null;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // Loads a sound from a network url or an existing local file, 0 on failure
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public int load(String path)
    {
        int iResId = 0;

        String sPath = getJilApiAbsFilePath(path);
        // Only an http or https URL, as URLUtil judges, or an existing regular file is loaded;
        // otherwise 0 is returned without calling SoundPool.
        if (URLUtil.isNetworkUrl(sPath) || checkFileExist(sPath))
        {
            iResId = load(sPath, soundPriority);
        }
        
        return iResId;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // For the stop a sound pool in JiL api
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void stop(int soundID, int flags)
    {
        // The flags argument only matches the JavaScript signature and is not used.
        stop(soundID); 
    }

    //////////////////////////////////////////////////////////////////////////////
    // For the unload a sound in JiL api
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public boolean unload(int soundID, int flags)
    {
        return unload(soundID);
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // For the play a sound in JiL api
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public int play(int soundID, int loop)
    {
        int id = 0;

        AudioManager am = (AudioManager)m_oActivity.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both channels get current over max music volume, e.g. 9 of 15 gives 0.6; float division
        // keeps this from truncating to 0.
        float streamVolume = streamVolumeCurrent/streamVolumeMax;
        Logger.e(TAG, "streamVolumeCurrent="+ streamVolumeCurrent + "streamVolumeMax="+streamVolumeMax);
        // loop passes through unchanged to SoundPool, where -1 repeats forever and 0 plays once;
        // the returned stream id goes back to JavaScript.
        id = play(soundID, streamVolume, streamVolume, soundPriority, loop, soundSpeed);
        
        return id;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Private functions
    //////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    private String getJilApiAbsFilePath(String sFileName)
    {
        String sAbsPath = null;
        
        sAbsPath = sFileName;
        
        // Network URLs (http, https or rtsp anywhere in the string) and paths starting with / are
        // returned untouched; the checks use indexOf, not a prefix test.
        if ( (sAbsPath.indexOf("http://") == -1) &&
             (sAbsPath.indexOf("https://") == -1) &&
             (sAbsPath.indexOf("rtsp://") == -1) &&
             (sAbsPath.indexOf("/") != 0))
        {
            if (sAbsPath.indexOf("file://") == -1)
            {
                // A relative name gets the install path prepended: with installedPath /data/w/ and
                // sounds/a.ogg the result is /data/w/sounds/a.ogg.
                sAbsPath = this.installedPath + sAbsPath;
            }

            if (sAbsPath.indexOf("file://") != -1)
            {
                sAbsPath = sAbsPath.substring("file://".length(), sAbsPath.length());
            }
        }

        return sAbsPath;
    }

    @JavascriptInterface
    private boolean checkFileExist(String path)
    {
        // True only for an existing regular file; a missing path or a directory logs the reason
        // and returns false.
        boolean bReturn = false;
        
        File file = new File(path);
        if (!file.exists())
        {
            Logger.e(TAG, "checkFileExist Leave| file is not exist");
        }
        else
        {
            if (!file.isFile())
            {
                Logger.e(TAG, "checkFileExist Leave| file is not a file");
            }
            else
            {
                bReturn = true;
            }
        }

        return bReturn;
    }
}

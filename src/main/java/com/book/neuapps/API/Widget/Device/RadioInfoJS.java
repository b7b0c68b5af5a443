/*
 * Exposes cellular radio details to page scripts. The constructor labels the network type and
 * registers MyPhoneListener for signal-strength updates. The listener keeps
 * radioSignalStrengthPercent as a 0 to 1 fraction, which getRadioSignalStrengthPercent turns into
 * 0 to 100. Network type and roaming are queried from TelephonyManager on each getter call.
 * Failures are printed and yield a default.
 */
package com.book.neuapps.API.Widget.Device;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.book.utils.Logger;

public class RadioInfoJS {
	
	protected static final int UPDATE_SIGNAL_STRENTH = 0;
	
	public boolean isRadioEnabled = false;
	public boolean isRoaming = false;
	public String radioSignalSource = "";
	public Number radioSignalStrengthPercent = new Float(0);
	private String TAG = "RadioInfoJS";
	
	public String radioType = "";
	
	TelephonyManager mTel=null;
	private MyPhoneListener mListener= new MyPhoneListener();
	
	private Context _context;
	
	/**
	 * getRadioSignalSource fetches the telephony service through _context, so it works here before
	 * mTel is assigned.
	 */
	public RadioInfoJS(Context context){
		_context = context;
		radioType = getRadioSignalSource();
		 try {
		    mTel = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		    // If the lookup or listen call throws, mTel stays null and no strength updates arrive,
		    // so the percent stays 0.
		    mTel.listen(mListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
		   e.printStackTrace();
		}
	}
	
	
	@JavascriptInterface
	public String getRadioSignalSource(){
		String strRadioSignalSource = "";
		try {
			int NetworkType = ((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
			switch(NetworkType){
				case TelephonyManager.NETWORK_TYPE_EDGE:
					strRadioSignalSource = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					strRadioSignalSource = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					strRadioSignalSource = "UNKNOWN";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					strRadioSignalSource = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					strRadioSignalSource = "EVDO";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					strRadioSignalSource = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					strRadioSignalSource = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					strRadioSignalSource = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					strRadioSignalSource = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					strRadioSignalSource = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strRadioSignalSource = "LTE";
					break;
				default:
					strRadioSignalSource = "UNKNOWN";
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return strRadioSignalSource;
	}
	
	
	@JavascriptInterface
	public boolean getIsRadioEnabled(){
		boolean blnRadioEnabled = false;
		try{
			if(mTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN){
				blnRadioEnabled = false;
			} else {
				blnRadioEnabled = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return blnRadioEnabled;
	}
	
	@JavascriptInterface
	public void setIsRadioEnabled(Boolean newValueIsRadioEnabled){
		this.isRadioEnabled = newValueIsRadioEnabled;
	}
	
	@JavascriptInterface
	public boolean getIsRoaming(){
		try {
			TelephonyManager mTelephonyManager =(TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
			isRoaming = mTelephonyManager.isNetworkRoaming();
			Logger.info(TAG, "TelephonyManager.isNetworkRoaming" + isRoaming);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isRoaming;
	}
	
	@JavascriptInterface
	public void setIsRoaming(Boolean newValueIsRoaming){
		this.isRoaming = newValueIsRoaming;
	}
	
	
	@JavascriptInterface
	public void setRadioSignalSource(String newRadioSignalSource){
		this.radioSignalSource = newRadioSignalSource;
	}
	
	
	@JavascriptInterface
	public Number getRadioSignalStrengthPercent(){
		// Converts the stored fraction to a percentage, so 0.5 returns 50.0 as a Float.
		return radioSignalStrengthPercent.floatValue() * 100;
	}
	@JavascriptInterface
	public void setRadioSignalStrengthPercent(Number newRadioSignalStrengthPercent){
		this.radioSignalStrengthPercent = newRadioSignalStrengthPercent;
	}
	
	@JavascriptInterface
	public void onSignalSourceChange(String radioSignalSource, Boolean isRoaming){
		
	}
	
	private final class MyPhoneListener extends PhoneStateListener {     
	  @Override    
	  public void onSignalStrengthsChanged(SignalStrength signalStrength){       
	    super.onSignalStrengthsChanged(signalStrength);
	    float gsmSignalStrength = signalStrength.getGsmSignalStrength();
	    // 99 is the GSM "unknown" reading. It is treated as no signal so the fraction stays
	    // between 0 and 1.
	    if (gsmSignalStrength == 99) {
	    	gsmSignalStrength = 0;
	    }
	    // Divides the 0 to 31 ASU reading by 31. A reading of 15 gives about 0.484, which
	    // getRadioSignalStrengthPercent reports as about 48.4.
	    radioSignalStrengthPercent = (float)gsmSignalStrength / 31.0f;
	   }
	}
}

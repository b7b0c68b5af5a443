/*
 * Process-wide static registry holding the live activities in registration order, the class names
 * currently in normal status, and the most recently focused activity. The add, remove and count
 * methods ignore null input and log any exception. On failure they return false or 0.
 * CActivityBase feeds this registry from its lifecycle callbacks.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.app.Activity;

import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ActivityUtil{
	private static final String TAG = "ActivityUtil";
	private static final boolean LOG = false;

	private static Activity m_oCurrentFocus = null;
	/**
	 * Being a set, a name added twice is stored once, so getNormalSum counts distinct class names.
	 */
	private static HashSet<String> m_oNormalList  = new HashSet<String>();
	/**
	 * add always appends and remove drops the first equal entry.
	 */
	private static ArrayList<Activity> m_oActivityList = new ArrayList<Activity>();
	
	public static boolean addNormal(String sClassName){
		boolean ret = false;
		try{
			if(null != sClassName){
				ret = m_oNormalList.add(sClassName);
			}
		}catch(Exception ex){
	        Logger.error(TAG, "addNormal Error|ex="+ex);
		}
		return ret;
	}
	
	public static boolean delNormal(String sClassName){
		boolean ret = false;
		try{
			if(null != sClassName){
			    ret = m_oNormalList.remove(sClassName);
			}
		}catch(Exception ex){
	        Logger.error(TAG, "delNormal Error|ex="+ex);
		}
		return ret;
	}
	
    public static int getNormalSum(){
    	int sum = 0;
        try{
        	sum = m_oNormalList.size();
        }catch(Exception ex){
        	Logger.error(TAG, "getNormalSum Error|ex="+ex);
        }
        return sum;
    }
    
    /**
     * Null until setCurrentFocus is first called, then the last activity passed in.
     */
    public static Activity getCurrentFocus(){return m_oCurrentFocus;}
    public static void setCurrentFocus(Activity oFocus){m_oCurrentFocus = oFocus;}
    
    public static boolean add(Activity a){
    	boolean ret = false;
    	try{
    		if(null != a){
    		    ret = m_oActivityList.add(a);
    		}
    	}catch(Exception ex){
    		Logger.error(TAG, "add Error|ex="+ex);
    	}
    	return ret;
    }
    
    public static boolean remove(Activity a){
    	boolean ret = false;
    	try{
    		if(null != a){
    		    ret = m_oActivityList.remove(a);
    		}
    	}catch(Exception ex){
    		Logger.error(TAG, "remove Error|ex="+ex);
    	}
    	return ret;
    }
    
    public static int getSum(){
    	int sum = 0;
         try{
        	 sum = m_oActivityList.size();
         }catch(Exception ex){
        	 Logger.error(TAG, "getSum Error|ex="+ex);
         }
        return sum;
    }
    
    /**
     * Returns the live list itself, so changes made by callers change the registry.
     */
    public static List<Activity> getActivityList(){return m_oActivityList;}
    
    public static void dump(){
    	if((null != m_oActivityList) && (0 < m_oActivityList.size())){
    		Logger.debug(TAG, "dump Debug|dump begin, size="+m_oActivityList.size());
	    	for(int i = 0; i < m_oActivityList.size(); i ++){
	    		Activity a = m_oActivityList.get(i);
	    		if(null != a){
	    		    Logger.debug(TAG, "dump Debug|Title="+a.getTitle());
	    		}
	    	}
    		Logger.debug(TAG, "dump Debug|dump end");
    	}
    }
    
    /**
     * finish only schedules destruction, so the list is not changed during this loop;
     * CActivityBase instances leave the list later, when onDestroy calls remove.
     */
    public static void destroyAll(){
		if((null != m_oActivityList) && (0 < m_oActivityList.size())){
	    	for(int i = 0; i < m_oActivityList.size(); i ++){
	    		Activity a = m_oActivityList.get(i);
	    		if(null != a){
	    		    a.finish();
	    		}
	    	}
		}
    }
    
    /**
     * Implemented by CActivityBase.
     */
    public interface IActivityBase{
    	boolean isNormalStatus();
    	void showDialog(boolean bDelay, int id);
    }
}

/*
 * Base activity that keeps the shared registries in ActivityUtil up to date as it moves through
 * its lifecycle. It registers the instance in onCreate and unregisters it in onDestroy. Its class
 * name sits in the normal set from onResume to onStop, and the m_bNormalStatus flag is true only
 * from onResume to onPause. Dialogs asked for with showDialog(true, id) while the flag is false
 * are held and shown on the next onResume. Event calls go to a CEventUtil that exists only from
 * onCreate until onDestroy clears it.
 */
package com.BriraRio.neuapps.nems.widgetmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.ActivityUtil;
import com.BriraRio.neuapps.nems.widgetmanager.common.util.CEventUtil;

public class CActivityBase extends Activity implements ActivityUtil.IActivityBase, CEventUtil.IEvent {
	private static final String TAG = "CActivityBase";
	private static final boolean LOG = false;
	
	/**
	 * Set in onCreate to the fully qualified class name and used as the key in ActivityUtil's
	 * normal set, so two live instances of one class share a single entry.
	 */
	private String          m_sName            = null;
	private boolean         m_bNormalStatus    = false;
	private CEventUtil      m_oEventUtil       = null;
	private WidgetManagerProcessDialog m_oProcessDialog = null;
	/**
	 * -1 means no dialog is pending; only one id is held, so a later delayed request overwrites an
	 * earlier one.
	 */
	private int             m_oDelayDialogId   = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The wrappers below return false while this helper is null, that is before onCreate and
		// after onDestroy.
		m_oEventUtil = new CEventUtil(this);
		m_sName = getClass().getName();
		ActivityUtil.add(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removed in onStop rather than onPause, so the name stays in the normal set while the
		// activity is paused but still visible.
		ActivityUtil.delNormal(m_sName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		m_bNormalStatus = true;
		ActivityUtil.addNormal(m_sName);
		// show a dialog that was requested while the activity was not in normal status
		if(-1 < m_oDelayDialogId){
			// For example, showDialog(true, 7) called while paused stores 7, and the dialog
			// appears here once the activity resumes.
			showDialog(m_oDelayDialogId);
		}
		// Reset after showing so the held dialog is shown only once.
		m_oDelayDialogId = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bNormalStatus = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		m_bNormalStatus = false;
		
		// Called before m_oEventUtil is set to null below, because after that enableEvent only
		// returns false.
		enableEvent(false);
		ActivityUtil.remove(this);
		ActivityUtil.delNormal(m_sName);
		
		// Activity.dismissDialog throws for an id that was never shown, and the wrapper swallows
		// that, so each of these ids is tried whether or not it was shown.
		dismissDialog(true, 35);
		dismissDialog(true, 205);
		dismissDialog(true, 12);
		dismissDialog(true, 13);
		dismissDialog(true, 15);
		dismissDialog(true, 22);
		dismissDialog(true, 401);
		
		if(null != m_oProcessDialog){try{m_oProcessDialog.dismiss();}catch(Exception ex){}};
		
		m_sName              = null;
        m_bNormalStatus      = false;
	    m_oEventUtil         = null;
	    m_oProcessDialog     = null;
	    m_oDelayDialogId     = -1;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Only gaining focus updates the shared holders; losing focus leaves them pointing at this
		// activity.
		if(true == hasFocus){
			CEventUtil.setCurrentFocus(this);
			ActivityUtil.setCurrentFocus(this);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}
	
	/**
	 * Returns true only for event 9999 with code 1, which creates and shows a new process dialog
	 * and replaces any reference already held in m_oProcessDialog; every other event returns
	 * false.
	 */
	public boolean onEvent(int eid, int ecode, int warning, Object info){
		boolean ret = false;
		switch(eid){
		case 9999:
			switch(ecode){
			case 1:
				m_oProcessDialog = new WidgetManagerProcessDialog(this);
				m_oProcessDialog.show();
				ret = true;
				break;
				
			default:
				break;
			}
			break;
			
		default:
			break;
		}
		return ret;
	}
	
	public final boolean enableEvent(boolean enable){
		return(null != m_oEventUtil) ? m_oEventUtil.enableEvent(enable) : false;
	}
	
	public final boolean putEvent(int eid, int ecode, int warning, Object info, int msSleepTime){
		return(null != m_oEventUtil) ? m_oEventUtil.putEvent(eid, ecode, warning, info, msSleepTime) : false;
	}
	
	public final boolean removeEvent(int ecode){
		return(null != m_oEventUtil) ? m_oEventUtil.removeEvent(ecode) : false;
	}
	
	protected final String getClassName(boolean simpleName){
		Class<?> c = getClass();
		return (null != c) ? ((true == simpleName)? c.getSimpleName() : c.getName()) : null;
	}
	
	public final boolean isNormalStatus(){
		return m_bNormalStatus;
	}
	
	public final void showDialog(boolean bDelay, int id){
		// Only a delayed request made while not resumed is held; otherwise the dialog is shown at
		// once.
		if((false == m_bNormalStatus) && (true == bDelay)){
			m_oDelayDialogId = id;
		}else{
			showDialog(id);
		}
	}
	
	public final void dismissDialog(boolean bFourceDismiss, int id){
		// Exceptions, such as the one for an id never shown, are swallowed.
		try{dismissDialog(id);}catch(Exception ex){}
	}
}

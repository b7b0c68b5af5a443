/*
 * Application-wide helper built on static state. initalize records the process id, package name
 * and system services, creates the event dispatcher, registers a broadcast receiver and installs a
 * default uncaught-exception handler; uninitalize undoes the receiver, handler and dispatcher.
 * Exit requests travel two ways: notifyExit broadcasts an exit message that other processes of the
 * same package act on, and notifyExit or postExit queue events that onEvent turns into calls to
 * exit. exit destroys activities and kills the current process. The process helpers list this
 * package's child processes by parsing running process names.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;

import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUtil implements CEventUtil.IEvent
{
//	---------------------------------------------------------------------------------------------------- 
//	[*] Debug 
	private static final boolean							LOG									= false ;
	private static final String								TAG									= "ApplicationUtil" ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] Field 
	private static Thread.UncaughtExceptionHandler			m_oKeepedHanler						= null ;
	private static Thread.UncaughtExceptionHandler			m_oCurrentHanler					= null ;
	private static Context									m_oContext							= null ;
	private static LayoutInflater							m_oLayoutInflater					= null ;
	
	private static ApplicationUtil							m_oApplicationUtil					= null ;
	private static CEventUtil								m_oEventUtil						= null ;
	/**
	 * This process's id, sent with the exit broadcast so the receiver can tell its own message
	 * from another process's.
	 */
	private static int										m_iProcessID						= -1 ;
	private static String									m_sApplicationName					= null ;
	private static BroadcastReceiver						m_oMessageReceiver					= null ;
	private static ActivityManager							m_oActivityManager					= null ;
	
	/**
	 * Returns false and does nothing when initalize has not stored a context. setPackage limits
	 * the broadcast to this package, and receivers in other processes exit. This process exits
	 * only when bNow is true, through the queued event (wait time 300) that onEvent maps to exit
	 * with restart.
	 */
	public static boolean notifyExit( boolean bNow )
	{
		Context												oContext							= m_oContext ;
		boolean												bAll								= ( null != oContext ) ;
		
		if ( true == bAll )
		{
			Bundle											oBundle								= new Bundle() ;
			oBundle.putInt( "MessageTarget" , 10000 ) ;
			oBundle.putInt( "MessageSource" , -1 ) ;
			oBundle.putInt( "MessageAction" , 10001 ) ;
			oBundle.putInt( "ProcessID" , m_iProcessID ) ;
			
			Intent											oIntent								= new Intent( Constants.MESSAGENODE_APPLICATIONNAME ) ;
			oIntent.setPackage( oContext.getPackageName() ) ;
			oIntent.putExtras( oBundle ) ;
			
			oContext.sendBroadcast( oIntent ) ;
			if ( true == bNow )
			{
				m_oEventUtil.putEvent( 1 , 10001 , 0 , 0 , 300 ) ;
			}
		}
		
		return ( bAll ) ;
	}
	/**
	 * Queues the event that onEvent maps to exit without restart; the return value is always
	 * false.
	 */
	public static boolean postExit()
	{
		m_oEventUtil.putEvent( 1 , 10002 , 0 , 0 , 10 ) ;
		return ( false ) ;
	}
	
	/**
	 * Returns an empty string instead of null when there is no context, no resources or a null
	 * result.
	 */
	public static String getResString( int iResID )
	{
		String												sValue								= null ;
		Context												oContext							= m_oContext ;
		Resources											oResources							= null ;
		
		if ( null != oContext )
		{
			oResources = oContext.getResources() ;
			if ( null != oResources )
			{
				sValue = oResources.getString( iResID ) ;
			}
		}
		return ( ( null == sValue ) ? ( "" ) : ( sValue ) ) ;
	}
	
//	----------------------------------------------------------------------------------------------------
	public static boolean initalize( Context oContext )
	{
		boolean												bAll								= false ;
		ApplicationUtil										oApplicationUtil					= null ;
		CEventUtil											oEventUtil							= null ;
		
		// Only a call with a non-null context made while none is stored proceeds; once m_oContext
		// is set, later calls return false and change nothing.
		if ( null == m_oContext )
		{
			bAll = ( null != oContext ) ;
		}
		
		if ( true == bAll )
		{
			m_iProcessID = Process.myPid() ;
			m_sApplicationName = oContext.getPackageName() ;
			m_oActivityManager = ( ActivityManager ) oContext.getSystemService( Context.ACTIVITY_SERVICE ) ;
			
			// The pair is rebuilt if either is missing, which is the case after uninitalize clears
			// m_oEventUtil; both statics are set only after the new dispatcher has been enabled.
			if ( ( null == m_oApplicationUtil ) || ( null == m_oEventUtil ) )
			{
				// [*] Get Instance of Object. 
				oApplicationUtil = new ApplicationUtil() ;
				bAll = ( null != oApplicationUtil ) ;
				
				if ( true == bAll )
				{
					oEventUtil = new CEventUtil( oApplicationUtil ) ;
					bAll = ( null != oEventUtil ) ;
				}
				
				if ( true == bAll )
				{
					// [*] Enable Object. 
					oEventUtil.enableEvent( true ) ;
				}
				
				if ( true == bAll )
				{
					m_oApplicationUtil = oApplicationUtil ;
					m_oEventUtil = oEventUtil ;
				}
			}
		}
		
		if ( true == bAll )
		{
			// [*] Register Message Receiver. 
			BroadcastReceiver								oMessageReceiver					= new BroadcastReceiver()
			{
				@Override
				public void onReceive( Context oContext , Intent oIntent )
				{
					Context										oContext2							= m_oContext ;
					boolean										bAll								= true ;
					
					if ( true == bAll )
					{
						// [*] Get Action. 
						String							sAction								= oIntent.getAction() ;
						bAll = ( null != sAction ) ;
					
						if ( true == bAll )
						{
							bAll = ( ( null != oContext2 ) ) ;
						}
						
						if ( true == bAll )
						{
							// Filters on the action even though the receiver is registered only
							// for that action.
							bAll = sAction.equals( Constants.MESSAGENODE_APPLICATIONNAME ) ;
						}
					
						if ( true == bAll )
						{
							// [*] Get Message. 
							Bundle							oBundle								= oIntent.getExtras() ;
							int								iMessageTarget						= oBundle.getInt( "MessageTarget" , -1 ) ;
							@SuppressWarnings
							(
								"unused"
							)
							int								iMessageSource						= oBundle.getInt( "MessageSource" , -1 ) ;
							int								iMessageAction						= oBundle.getInt( "MessageAction" , -1 ) ;
							int								iProcessID							= oBundle.getInt( "ProcessID" , -1 ) ;
							
							if
							(
								( 10000 == iMessageTarget )
							&&	( 10001 == iMessageAction )
							)
							{
								// Skips the sending process, so a notifyExit broadcast closes only
								// the package's other processes; they call exit without restarting
								// the package.
								if ( iProcessID != m_iProcessID )
								{
									exit( oContext2 , false ) ;
								}
							}
						}
					}
					return ;
				}
			} ;
			bAll = ( ( null != oMessageReceiver ) ) ;
			
			if ( true == bAll )
			{
				IntentFilter								oIntentFilter						= new IntentFilter() ;
				bAll = ( null != oIntentFilter ) ;
				
				if ( true == bAll )
				{
					oIntentFilter.addAction( Constants.MESSAGENODE_APPLICATIONNAME ) ;
					// From API level 33, a dynamically registered receiver must state whether it
					// is exported; RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app.
					if ( Build.VERSION.SDK_INT >= 33 )
					{
						oContext.registerReceiver( oMessageReceiver , oIntentFilter , Context.RECEIVER_NOT_EXPORTED ) ;
					}
					else
					{
						oContext.registerReceiver( oMessageReceiver , oIntentFilter ) ;
					}
					m_oMessageReceiver = oMessageReceiver ;
				}
			}
		}
		
		if ( true == bAll )
		{
			// On any uncaught exception the process exits at once; the log and the call to the
			// kept handler run only if exit returns.
			m_oCurrentHanler = new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException( Thread oThread , Throwable oThrowable )
				{
					oThrowable.printStackTrace() ;
					
					exit( m_oContext , false ) ;
					Logger.error( TAG , "uncaughtException Debug|can't run here." ) ;
					
					if ( null != m_oKeepedHanler )
					{
						m_oKeepedHanler.uncaughtException( oThread , oThrowable ) ;
					}
					
					return ;
				}
			} ;
			if ( null != m_oCurrentHanler )
			{
				// The previous default handler is saved before being replaced, so it can be
				// chained to and later restored.
				m_oKeepedHanler = Thread.getDefaultUncaughtExceptionHandler() ;
				Thread.setDefaultUncaughtExceptionHandler( m_oCurrentHanler ) ;
			}
		}
		
		if ( true == bAll )
		{
			if ( null == m_oLayoutInflater )
			{
				m_oLayoutInflater = ( LayoutInflater ) oContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
			}
		}
		
		if ( true == bAll )
		{
			// The context is stored last, so if any earlier step fails m_oContext stays null and a
			// later call runs initialization again.
			m_oContext = oContext ;
		}
		
		return ( bAll ) ;
	}
	
	public static Context getContext()
	{
		return ( m_oContext ) ;
	}
	public static LayoutInflater getLayoutInflater()
	{
		return ( m_oLayoutInflater ) ;
	}
	/**
	 * Unregisters the receiver, restores the previous default handler and disables the dispatcher,
	 * then clears the statics that initalize checks, so initalize can run again. The layout
	 * inflater, activity manager and ApplicationUtil instance are kept, and the result is always
	 * true.
	 */
	public static boolean uninitalize()
	{
		Context												oContext							= m_oContext ;
		BroadcastReceiver									oMessageReceiver					= m_oMessageReceiver ;
		boolean												bAll								= true ;
		
		if ( true == bAll )
		{
			if ( ( null != oContext ) && ( null != oMessageReceiver ) )
			{
				oContext.unregisterReceiver( oMessageReceiver ) ;
			}
		}
		
		if ( true == bAll )
		{
			if ( null != m_oKeepedHanler )
			{
				Thread.setDefaultUncaughtExceptionHandler( m_oKeepedHanler ) ;
			}
		}
		
		if ( true == bAll )
		{
			if ( null != m_oEventUtil )
			{
				m_oEventUtil.enableEvent( false ) ;
			}
		}
		
		if ( true == bAll )
		{
			m_oEventUtil = null ;
			m_oKeepedHanler = null ;
			m_oMessageReceiver = null ;
			m_oContext = null ;
		}
		
		return ( bAll ) ;
	}
	
	/**
	 * Uses the stored context when none is given; only the package restart needs a context, and
	 * the kill steps run either way.
	 */
	public static boolean exit( Context oContext , boolean bRestartPackage )
	{
		oContext = ( null == oContext ) ? ( m_oContext ) : ( oContext ) ;
		
		// [*] Destroy all of Activities. 
		ActivityUtil.destroyAll() ;
		
		if ( true == bRestartPackage )
		{
			if ( null != oContext )
			{
				Logger.debug( TAG , "exit|restartPackage" ) ;
				
				// [*] Get Activity Manager 
	    		ActivityManager								oActivityManager					= ( ActivityManager ) oContext.getSystemService( Context.ACTIVITY_SERVICE ) ;
				
				// [*] Restart . 
				oActivityManager.restartPackage( oContext.getPackageName() ) ;
			}
		}
		
		Logger.debug( TAG , "exit|Try everything to make sure this process goes away." ) ;
		// killProcess ends the process and System.exit is a second attempt; the signals below, and
		// the true result, are reached only if both return.
		Process.killProcess( Process.myPid() ) ;
		System.exit( 10 ) ;
		
		Logger.error( TAG , "exit|try kill process again." ) ;
		Process.sendSignal( Process.myPid() , Process.SIGNAL_KILL ) ;
		Process.sendSignal( Process.myPid() , Process.SIGNAL_QUIT ) ;
		
		return ( true ) ;
	}
	
	/**
	 * Returns null until initalize has stored the package name and activity manager.
	 */
	public static List<ActivityManager.RunningAppProcessInfo> getProcessInfos()
	{
		List<ActivityManager.RunningAppProcessInfo>			oProcessInfos						= null ;
		ActivityManager											oActivityManager					= m_oActivityManager ;
		boolean													bAll								= true ;
		
		if ( true == bAll )
		{
			bAll = ( null != m_sApplicationName ) ;
		}
		
		if ( true == bAll )
		{
			bAll = ( null != oActivityManager ) ;
		}
		
		if ( true == bAll )
		{
			// [*] Get Running Processes. 
			oProcessInfos = oActivityManager.getRunningAppProcesses() ;
		}
		
		return ( oProcessInfos ) ;
	}
	/**
	 * Collects the part after ':' from each running process named as this package plus one suffix.
	 * With package p, p:remote yields remote, while p and p:a:b are skipped because the split does
	 * not give exactly two parts. The list is empty, never null, when nothing matches or process
	 * info is unavailable.
	 */
	public static ArrayList<String> getChildNames()
	{
		ArrayList<String>										oChildNames							= new ArrayList<String>() ;
		List<ActivityManager.RunningAppProcessInfo>				oProcessInfos						= getProcessInfos() ;
		ActivityManager.RunningAppProcessInfo					oProcessInfo						= null ;
		String													oProcessName						= null ;
		String[]												sProcessNames						= null ;
		
		if ( null != oProcessInfos )
		{
			for ( int i = 0 ; i < oProcessInfos.size() ; i++ )
			{
				oProcessInfo = oProcessInfos.get( i ) ;
				if ( null == oProcessInfo )
				{
					continue ;
				}
				
				if ( null == oProcessInfo.processName )
				{
					continue ;
				}
				
				oProcessName = oProcessInfo.processName ;
				sProcessNames = oProcessName.split( ":" ) ;
				if ( ( null == sProcessNames ) || ( 2 != sProcessNames.length ) )
				{
					continue ;
				}
				
				if ( ( null == sProcessNames[ 0 ] ) || ( null == sProcessNames[ 1 ] ) )
				{
					continue ;
				}
				
				if ( false == m_sApplicationName.equals( sProcessNames[ 0 ] ) )
				{
					continue ;
				}
				
				//	[*] Add Child Name. 
				oChildNames.add( sProcessNames[ 1 ] ) ;
			}
		}
		return ( oChildNames ) ;
	}
	/**
	 * Exact, case-sensitive match against getChildNames; returns false for a null name.
	 */
	public static boolean checkChildAlive( String sChildName )
	{
		boolean													bFind								= false ;
		String													oChildName							= null ;
		ArrayList<String>										oChildNames							= null ;
		boolean													bAll								= true ;
		
		if ( true == bAll )
		{
			bAll = ( null != sChildName ) ;
		}
		
		if ( true == bAll )
		{
			bAll = ( null != ( oChildNames = getChildNames() ) ) ;
		}
		
		if ( true == bAll )
		{
			for ( int i = 0 ; i < oChildNames.size() ; i++ )
			{
				oChildName = oChildNames.get( i ) ;
				
				if ( sChildName.equals( oChildName ) )
				{
					bFind = true ;
					break ;
				}
			}
		}
		
		return ( bFind ) ;
	}

	/**
	 * Linear search over Constants.PREINSTALL_WIDGET that skips null entries; returns false for a
	 * null package name.
	 */
	public static boolean isPreInstallWidget( String sPackageName )
	{
		boolean													bFind								= false ;
		boolean													bAll								= true ;
		
		if ( true == bAll )
		{
			bAll = ( null != sPackageName ) ;
		}
		
		if ( true == bAll )
		{
			for ( int i = 0 ; i < Constants.PREINSTALL_WIDGET.length ; i++ )
			{
				if ( null == Constants.PREINSTALL_WIDGET[ i ] )
				{
					continue ;
				}
				
				if ( Constants.PREINSTALL_WIDGET[ i ].equals( sPackageName ) )
				{
					bFind = true ;
					break ;
				}
			}
		}
		
		return ( bFind ) ;
	}
	
//	----------------------------------------------------------------------------------------------------
	@SuppressWarnings
	(
		"unused"
	)
	private ApplicationUtil()
	{
		return ;
	}
	
//	----------------------------------------------------------------------------------------------------
//	[*] implementation - IEvent 
	@Override 
	public final boolean enableEvent( boolean bEnable )
	{
		return ( false ) ;
	}
	
	// [*] Event 
	@SuppressWarnings
	(
		"unused"
	)
	@Override 
	public final boolean putEvent( int iType , int iAction , int iParameter , Object oParameter , int iWaitTime )
	{
		return ( false ) ;
	}
	
	// [*] Handle 
	@SuppressWarnings
	(
		"unused"
	)
	@Override
	public boolean onEvent( int iType , int iAction , int iParameter , Object oParameter )
	{
		// bAll starts false, so each action's condition reduces to whether a context is stored.
		// Type 1 with action 10001 exits and restarts the package, and action 10002 exits without
		// restarting; these match the events queued by notifyExit and postExit. Any other type or
		// action returns false.
		boolean								bAll					= false ;
		
		switch ( iType )
		{
		case 1 :
			switch ( iAction )
			{
			case 10001 :
				bAll = ( true == bAll ) ? ( bAll ) : ( null != m_oContext ) ;
				if ( true == bAll )
				{
					exit( m_oContext , true ) ;
					bAll = true ;
				}
				break ;
				
			case 10002 :
				bAll = ( true == bAll ) ? ( bAll ) : ( null != m_oContext ) ;
				if ( true == bAll )
				{
					exit( m_oContext , false ) ;
					bAll = true ;
				}
				break ;
				
			default :
				break ;
			}
			break ;
			
		default :
			break ;
		}
		
		return ( bAll ) ;
	}
}

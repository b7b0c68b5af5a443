/*
 * Reads the device's APN records from the telephony carriers content provider and wraps each row
 * in an ApnInfo value object. The list-returning queryApn is the one place that builds the
 * selection, runs the query and turns cursor rows into ApnInfo objects. queryPreferApn and the
 * numeric-based queryApn call it and then pick one result. Each query method falls back to the
 * context stored by initalize when passed null, so initalize must run first for callers that pass
 * null. getOperator maps a five-character numeric to an action code, which the SIM-based ApnInfo
 * constructor uses to fill in a new record's connection fields.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.book.utils.Logger;

import java.util.ArrayList;

public class ApnUtil
{
//	---------------------------------------------------------------------------------------------------- 
//	[*] Debug 
	private static final boolean							LOG								= false ;
	private static final String								TAG								= "ApnUtil" ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] Constant ( Configure ) 
	private static final boolean							C_NET_USE_SETTING				= true ;
	private static final boolean							C_NET_USE_WAP_MODE				= true ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] Constant ( Fixed ) 
	private static final Uri								C_URI_APN_PREFER				= Uri.parse( "content://telephony/carriers/preferapn" ) ;
	/**
	 * Full table of carrier APN rows, filtered by numeric and current='1' in the single-result
	 * queryApn.
	 */
	private static final Uri								C_URI_APN_DEFINE				= Uri.parse( "content://telephony/carriers" ) ;
	
	private static final String								C_APN_ID						= "_id" ;
	private static final String								C_APN_NAME						= "name" ;
	private static final String								C_APN_APN						= "apn" ;
	private static final String								C_APN_TYPE						= "type" ;
	private static final String								C_APN_CURRENT					= "current" ;
	private static final String								C_APN_PROXY						= "proxy" ;
	private static final String								C_APN_PORT						= "port" ;
	private static final String								C_APN_USER						= "user" ;
	private static final String								C_APN_PASSWORD					= "password" ;
	private static final String								C_APN_NUMERIC					= "numeric" ;
	private static final String								C_APN_MCC						= "mcc" ;
	private static final String								C_APN_MNC						= "mnc" ;
	
	/**
	 * Columns requested from the provider; queryApn looks each one up by name with getColumnIndex,
	 * so the order here does not matter, but every name read back must be listed here.
	 */
	private static final String[]							C_APN_PROJECTION				=
	{
		C_APN_ID ,
		C_APN_NAME , 
		C_APN_APN , 
		C_APN_TYPE , 
		C_APN_CURRENT , 
		C_APN_PROXY ,
		C_APN_PORT ,
		C_APN_USER , 
		C_APN_PASSWORD , 
		C_APN_NUMERIC , 
		C_APN_MCC , 
		C_APN_MNC , 
		
	} ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] Field 
	private static Context									m_oContext						= null ;
	private static int										m_iAddedApnID					= -1 ;
	private static int										m_iOldPreferApnID				= -1 ;
	private static int										m_iNewPreferApnID				= -1 ;
	
//	---------------------------------------------------------------------------------------------------- 
//	[*] APN Info 
	static public class ApnInfo
	{
		private static final boolean					ILOG							= false ;
		private static final String						ITAG							= "ApnUtil.ApnInfo" ;
		
//		[*] Field 
		private int										mId								= -1 ;
		/**
		 * String fields keep null when the source value was null; the getters below turn that null
		 * into an empty string, while isTypeMode tests the raw fields and treats null as a
		 * mismatch.
		 */
		private String									mName							= null ;
		private String									mApn							= null ;
		private String									mType							= null ;
		private String									mCurrent						= null ;
		private String									mProxy							= null ;
		/**
		 * Holds -1 when the port was absent or was not a base-10 integer, as parsed by toInt.
		 */
		private int										mPort							= -1 ;
		private String									mUser							= null ;
		private String									mPassword						= null ;
		private String									mNumeric						= null ;
		private String									mMcc							= null ;
		private String									mMnc							= null ;
		
//		[*] Access - Get 
		public int getId() { return this.mId ; }
		public String getName() { return ( null == this.mName ) ? "" : this.mName ; } 
		public String getApn() { return ( null == this.mApn ) ? "" : this.mApn ; }
		public String getType() { return ( null == this.mType ) ? "" : this.mType ; }
		public String getCurrent() { return ( null == this.mCurrent ) ? "" : this.mCurrent ; }
		public String getProxy() { return ( null == this.mProxy ) ? "" : this.mProxy ; }
		public int getPort() { return this.mPort ; }
		public String getUser() { return ( null == this.mUser ) ? "" : this.mUser ; }
		public String getPassword() { return ( null == this.mPassword ) ? "" : this.mPassword ; }
		public String getNumeric() { return ( null == this.mNumeric ) ? "" : this.mNumeric ; }
		public String getMcc() { return ( null == this.mMcc ) ? "" : this.mMcc ; }
		public String getMnc() { return ( null == this.mMnc ) ? "" : this.mMnc ; }
		
//		[*] Interface 
//			[*] Query 
		public boolean isTypeMode( String sNumeric, boolean bIsWapMode )
		{
			// All four checks must pass, and each runs only while the earlier ones held: the proxy
			// must be non-null and its emptiness must match the mode (non-empty for WAP, empty
			// otherwise), current must be exactly "1", the numeric must equal sNumeric, and type
			// must contain "default". For example, proxy "" with bIsWapMode false gives (0 < 0) ==
			// false, which is true, so that check passes.
			boolean								bAll				= true ;
			
			if ( true == bAll )
			{
				bAll = ( ( null != this.mProxy ) && ( ( 0 < this.mProxy.length() ) == bIsWapMode ) ) ;
			}
			
			if ( true == bAll )
			{
				bAll = ( ( null != this.mCurrent ) && ( this.mCurrent.equals( "1" ) ) ) ;
			}
			
			if ( true == bAll )
			{
				bAll = ( ( null != this.mNumeric ) && ( null != sNumeric ) && ( this.mNumeric.equals( sNumeric ) ) ) ;
			}
			
			if ( true == bAll )
			{
				// indexOf is a substring test, so a type list such as "default,mms" passes.
				bAll = ( ( null != this.mType ) && ( -1 < this.mType.indexOf( "default" ) ) ) ;
			}
			
			return ( bAll ) ;
		}
		
//		[*] Init ( Construction ) 
		public ApnInfo( String sId , String sName , String sApn , String sType , String sCurrent , String sProxy , String sPort , String sUser , String sPassword , String sNumeric , String sMcc , String sMnc )
		{
			// [*] Init Field 
			this.init( sId , sName , sApn , sType , sCurrent , sProxy , sPort , sUser , sPassword , sNumeric , sMcc , sMnc ) ;
			return ;
		}
		/**
		 * Builds a new record from the SIM's numeric, mcc and mnc rather than from a provider row.
		 * The name is chosen by mode, type is default,mms,httpproxy and current is "1", so the
		 * result meets the current and type checks of isTypeMode. When oSimInfo is null, init is
		 * never called and every field keeps its declared default.
		 */
		public ApnInfo( SimUtil.SimInfo oSimInfo , boolean bUseWapMode )
		{
			if ( null != oSimInfo )
			{
				String						sName				= bUseWapMode ? ( "widgetmanagewap" ) : ( "widgetmanagenet" ) ;
				String						sApn				= null ;
				String						sType				= "default,mms,httpproxy" ;
				String						sCurrent			= "1" ;
				String						sProxy				= null ;
				String						sPort				= null ;
				String						sUser				= null ;
				String						sPassword			= null ;
				String						sNumeric			= oSimInfo.getNumeric() ;
				String						sMcc				= oSimInfo.getMcc() ;
				String						sMnc				= oSimInfo.getMnc() ;
				// getOperator returns 200, 300 or 400 for the numerics it recognises and -1
				// otherwise; the default branch leaves apn, proxy, port, user and password null,
				// so such a record has an empty apn and port -1.
				int							iAction				= getOperator( sNumeric ) ;
				switch ( iAction )
				{
				case 200 :
					sApn											= ( bUseWapMode ? ( "cmwap" ) : ( "cmnet" ) ) ;
					sProxy											= ( bUseWapMode ? ( "10.0.0.172" ) : ( Constants.C_NET_CONNECT_CMNET_PROXY ) ) ;
					// The non-WAP port "-1" parses to -1, the same value toInt gives for an absent
					// port.
					sPort											= ( bUseWapMode ? ( "80" ) : ( "-1" ) ) ;
					sUser											= ( bUseWapMode ? ( Constants.C_NET_CONNECT_CMWAP_USER ) : ( Constants.C_NET_CONNECT_CMNET_USER ) ) ;
					sPassword										= ( bUseWapMode ? ( Constants.C_NET_CONNECT_CMWAP_PASSWD ) : ( Constants.C_NET_CONNECT_CMNET_PASSWD ) ) ;
					
					break ;
					
				case 300 :
					sApn											= ( bUseWapMode ? ( "ctwap" ) : ( "ctnet" ) ) ;
					sProxy											= ( bUseWapMode ? ( "10.0.0.200" ) : ( Constants.C_NET_CONNECT_CTNET_PROXY ) ) ;
					sPort											= ( bUseWapMode ? ( "80" ) : ( "-1" ) ) ;
					sUser											= ( bUseWapMode ? ( "ctwap@mycdma" ) : ( "ctnet@mycdma" ) ) ;
					sPassword										= ( bUseWapMode ? ( "vnet.mobi" ) : ( "vnet.mobi" ) ) ;
					
					break ;
					
				case 400 :
					sApn											= ( bUseWapMode ? ( "uniwap" ) : ( "uninet" ) ) ;
					sProxy											= ( bUseWapMode ? ( "10.0.0.172" ) : ( Constants.C_NET_CONNECT_UNINET_PROXY ) ) ;
					sPort											= ( bUseWapMode ? ( "80" ) : ( "-1" ) ) ;
					sUser											= ( bUseWapMode ? ( Constants.C_NET_CONNECT_UNIWAP_USER ) : ( Constants.C_NET_CONNECT_UNINET_USER ) ) ;
					sPassword										= ( bUseWapMode ? ( Constants.C_NET_CONNECT_UNIWAP_PASSWD ) : ( Constants.C_NET_CONNECT_UNINET_PASSWD ) ) ;
					
					break ;
					
				default :
					break ;
				}
				
				// The id is passed as null, so mId becomes -1 for a record built this way.
				this.init( null , sName , sApn , sType , sCurrent , sProxy , sPort , sUser , sPassword , sNumeric , sMcc , sMnc ) ;
			}
			return ;
		}
		/**
		 * Trims every non-null string field; id and port are parsed by toInt without trimming, so
		 * surrounding spaces turn them into -1.
		 */
		private void init( String sId , String sName , String sApn , String sType , String sCurrent , String sProxy , String sPort , String sUser , String sPassword , String sNumeric , String sMcc , String sMnc )
		{
			this.mId = toInt( sId ) ;
			this.mName = ( null != sName ) ? ( sName.trim() ) : ( null ) ;
			this.mApn = ( null != sApn ) ? ( sApn.trim() ) : ( null ) ;
			this.mType = ( null != sType ) ? ( sType.trim() ) : ( null ) ;
			this.mCurrent = ( null != sCurrent ) ? ( sCurrent.trim() ) : ( null ) ;
			this.mProxy = ( null != sProxy ) ? ( sProxy.trim() ) : ( null ) ;
			this.mPort = toInt( sPort ) ;
			this.mUser = ( null != sUser ) ? ( sUser.trim() ) : ( null ) ;
			this.mPassword = ( null != sPassword ) ? ( sPassword.trim() ) : ( null ) ;
			this.mNumeric = ( null != sNumeric ) ? ( sNumeric.trim() ) : ( null ) ;
			this.mMcc = ( null != sMcc ) ? ( sMcc.trim() ) : ( null ) ;
			this.mMnc = ( null != sMnc ) ? ( sMnc.trim() ) : ( null ) ;
			return ;
		}
		/**
		 * Returns -1 for null and for any text parseInt rejects: "80" gives 80, while "abc" or ""
		 * gives -1. The exception is swallowed, so a bad column value never aborts building the
		 * record.
		 */
		private static int toInt( String sValue )
		{
			int								iValue				= -1 ;
			
			try {
				if ( null != sValue )
				{
					// [*] to Integer Value 
					iValue = Integer.parseInt( sValue , 10 ) ;
				}
			} catch ( Exception oException ) {
			}
			
			return ( iValue ) ;
		}
	}
	
//	------------------------------------------------------------------------------------------------
	public static boolean initalize( Context oContext )
	{
		// The context is kept only as the fallback for query methods called with null; this call
		// always returns true.
		m_oContext = oContext ;
		return ( true ) ;
	}
	public static boolean uninitalize( Context oContext )
	{
		boolean								bAll				= false ;
		
		return ( bAll ) ;
	}
	
//	------------------------------------------------------------------------------------------------
	public static boolean restoreMode( Context oContext )
	{
		return ( false ) ;
	}
	public static boolean changeMode( Context oContext , boolean bIsWapMode )
	{
		return ( false ) ;
	}
	
//	------------------------------------------------------------------------------------------------
	public static ApnInfo queryPreferApn( Context oContext )
	{
	    ArrayList<ApnInfo>					oApnList			= null ;
	    ApnInfo								oApnInfo			= null ;
		boolean								bAll				= false ;
		
		// Uses the stored context when none is passed; with neither, the method returns null
		// without querying.
		bAll = ( null != ( oContext = ( null == oContext ) ? ( m_oContext ) : ( oContext ) ) ) ;
		
		if ( true == bAll )
		{
			Logger.debug( TAG , "getPreferApn Debug|" ) ;
			
			// Limits the read to one row and accepts the result only when exactly one ApnInfo came
			// back; otherwise null is returned.
			oApnList = queryApn( oContext , C_URI_APN_PREFER , null , false , 1 ) ;
			
			bAll = ( ( null != oApnList ) && ( 1 == oApnList.size() ) ) ;
			if ( true == bAll )
			{
				oApnInfo = oApnList.get( 0 ) ;
			}
		}
		
		return ( oApnInfo ) ;
	}
	
	static public boolean updatePreferApn( Context oContext , int iApnID )
	{
		return ( false ) ;
	}
	public static boolean deleteApn( Context oContext , int iApnID )
	{
		return ( false ) ;
	}
	public static int insertApn( Context oContext , SimUtil.SimInfo oSimInfo , boolean isWapMode )
	{
		return ( -1 ) ;
	}
	
	public static ApnInfo queryApn( Context oContext , String sNumeric , boolean bIsWapMode )
	{
	    ArrayList<ApnInfo>					oApnList			= null ;
	    ApnInfo								oApnInfo			= null ;
		boolean								bAll				= false ;
		
		bAll = ( null != ( oContext = ( null == oContext ) ? ( m_oContext ) : ( oContext ) ) ) ;
		
		// Requires a five-character numeric, the same length getOperator accepts; anything else
		// skips the query and returns null.
		bAll = ( ( true == bAll ) && ( null != sNumeric ) && ( 5 == sNumeric.length() ) ) ;
		
		if ( true == bAll )
		{
			Logger.debug( TAG , "queryApn Debug|" ) ;
			
			// Reads up to 1000 rows whose numeric matches and whose current is '1', so the
			// provider already applies two of isTypeMode's checks.
			oApnList = queryApn( oContext , C_URI_APN_DEFINE , sNumeric , true , 1000 ) ;
		}
		
		bAll = ( ( null != oApnList ) && ( 0 < oApnList.size() ) ) ;
		if ( true == bAll )
		{
			// Returns the first row that passes isTypeMode for this numeric and mode, so provider
			// row order decides between several matching APNs.
			out: for ( int i = 0 ; i < oApnList.size() ; i++ )
			{
				oApnInfo = oApnList.get( i ) ;
				
				if ( ( null == oApnInfo ) || ( false == oApnInfo.isTypeMode( sNumeric , bIsWapMode ) ) )
				{
					continue out ;
				}
				
				return ( oApnInfo ) ;
			}
		}
		
		return ( null ) ;
	}
	/**
	 * Returns null, never an empty list, when the arguments are unusable, the cursor is null, no
	 * row is read, or the query or row reading throws.
	 */
	public static ArrayList<ApnInfo> queryApn( Context oContext , Uri uri , String sNumeric , boolean bIsCurrent , int iMaxCount )
	{
	    Cursor								oCursor				= null ;
	    int									iIdx1				= -1 ;
	    int									iIdx2				= -1 ;
	    int									iIdx3				= -1 ;
	    int									iIdx4				= -1 ;
	    int									iIdx5				= -1 ;
	    int									iIdx6				= -1 ;
	    int									iIdx7				= -1 ;
	    int									iIdx8				= -1 ;
	    int									iIdx9				= -1 ;
	    int									iIdx10				= -1 ;
	    int									iIdx11				= -1 ;
	    int									iIdx12				= -1 ;
	    ArrayList<ApnInfo>					oApnList			= null ;
		boolean								bAll				= false ;
		
		bAll = ( null != ( oContext = ( null == oContext ) ? ( m_oContext ) : ( oContext ) ) ) ;
		// iMaxCount must be positive; it caps how many rows are read here, not what the provider
		// returns.
		bAll = ( ( true == bAll ) && ( null != uri ) && ( 0 < iMaxCount ) ) ;
		
		if ( true == bAll )
		{
			Logger.debug( TAG , "queryApn Debug|" ) ;
		}
		
		if ( true == bAll )
		{
			String					sWhere					= null ;
			String[]				sWhereArgs				= null ;
			
			bAll = ( ( null != uri ) ) ;
			
			if ( true == bAll )
			{
				if ( true == bIsCurrent )
				{
					// sWhere is still null at this point, so the clause becomes current='1'.
					sWhere = ( ( null != sWhere ) && ( 0 < sWhere.length() ) ) ? ( sWhere + " and " + C_APN_CURRENT + "='1'" ) : ( C_APN_CURRENT + "='1'" ) ;
				}
			}
			
			if ( true == bAll )
			{
				if ( ( null != sNumeric ) && ( 0 < sNumeric.length() ) )
				{
					// [*] Numeric is passed as a selection argument. 
					sWhereArgs = new String[] { sNumeric } ;
					// sNumeric is reused to hold the clause text. For example, bIsCurrent true and
					// numeric 12345 give sWhere current='1' and numeric=? with sWhereArgs holding
					// 12345.
					sNumeric = C_APN_NUMERIC + "=?" ;
					
					sWhere = ( ( null != sWhere ) && ( 0 < sWhere.length() ) ) ? ( sWhere + " and " + sNumeric ) : ( sNumeric ) ;
				}
			}
			
			Logger.debug( TAG , "queryApn Debug|sWhere=" + sWhere ) ;
			
			if ( true == bAll )
			{
				try {
					// No sort order is passed, so rows arrive in the provider's default order.
					oCursor = oContext.getContentResolver().query( uri , C_APN_PROJECTION , sWhere , sWhereArgs , null ) ;
					
					bAll = ( null != oCursor ) ;
					
					if ( true == bAll )
					{
						iIdx1 = oCursor.getColumnIndex( C_APN_ID ) ;
						iIdx2 = oCursor.getColumnIndex( C_APN_NAME ) ;
						iIdx3 = oCursor.getColumnIndex( C_APN_APN ) ;
						iIdx4 = oCursor.getColumnIndex( C_APN_TYPE ) ;
						iIdx5 = oCursor.getColumnIndex( C_APN_CURRENT ) ;
						iIdx6 = oCursor.getColumnIndex( C_APN_PROXY ) ;
						iIdx7 = oCursor.getColumnIndex( C_APN_PORT ) ;
						iIdx8 = oCursor.getColumnIndex( C_APN_USER ) ;
						iIdx9 = oCursor.getColumnIndex( C_APN_PASSWORD ) ;
						iIdx10 = oCursor.getColumnIndex( C_APN_NUMERIC ) ;
						iIdx11 = oCursor.getColumnIndex( C_APN_MCC ) ;
						iIdx12 = oCursor.getColumnIndex( C_APN_MNC ) ;
						
						ArrayList<ApnInfo>		oApnList2					= new ArrayList<ApnInfo>() ;
						
						// Stops at iMaxCount rows or at the end of the cursor, whichever comes
						// first; for example, iMaxCount 1 over three rows yields a one-element
						// list.
						for ( int i = 0 ; i < iMaxCount ; i++ )
						{
							if ( false == oCursor.moveToNext() )
							{
								break ;
							}
							
							String				sId						= oCursor.getString( iIdx1 ) ;
							String				sName					= oCursor.getString( iIdx2 ) ;
							String				sApn					= oCursor.getString( iIdx3 ) ;
							String				sType					= oCursor.getString( iIdx4 ) ;
							String				sCurrent				= oCursor.getString( iIdx5 ) ;
							String				sProxy					= oCursor.getString( iIdx6 ) ;
							String				sPort					= oCursor.getString( iIdx7 ) ;
							String				sUser					= oCursor.getString( iIdx8 ) ;
							String				sPassword				= oCursor.getString( iIdx9 ) ;
							String				sNumeric2				= oCursor.getString( iIdx10 ) ;
							String				sMcc					= oCursor.getString( iIdx11 ) ;
							String				sMnc					= oCursor.getString( iIdx12 ) ;
							
							oApnList2.add
							(
								new ApnInfo( sId , sName , sApn , sType , sCurrent , sProxy , sPort , sUser , sPassword , sNumeric2 , sMcc , sMnc )
							) ;
						}
						
						// An empty list becomes null, so callers only need to test for null.
						oApnList = ( ( null != oApnList2 ) && ( 0 < oApnList2.size() ) ) ? ( oApnList2 ) : ( null ) ;
					}
					
				} catch ( Exception e ) {
					Logger.error( TAG , "queryApn Error|Exception=" + e ) ;
				}
			}
		}

		// The cursor is closed both after success and after the caught exception; a failing close
		// is ignored.
		if ( null != oCursor )
		{
			try {
				oCursor.close() ;
			} catch ( Exception e ) {
			}
		}
		
		return ( oApnList ) ;
	}
	
	/**
	 * Maps a five-character numeric to an action code by substring search in fixed '#'-separated
	 * text. For example, 46002 is found in the first string and gives 200, 46003 gives 300 and
	 * 46001 gives 400, while null, other lengths and other values give -1.
	 */
	public static int getOperator( String sNumeric )
	{
		int									iAction				= -1 ;
		
		if ( ( null != sNumeric ) && ( 5 == sNumeric.length() ) )
		{
			if ( -1 < "46000#46002#46007".indexOf( sNumeric ) )
			{
				iAction = 200 ;
			}
			else if ( -1 < "46003".indexOf( sNumeric ) )
			{
				iAction = 300 ;
			}
			else if ( -1 < "46001".indexOf( sNumeric ) )
			{
				iAction = 400 ;
			}
		}
		
		return ( iAction ) ;
	}
}

/*
 * Ties a WebView page to this Java object in both directions. init() registers the object with the
 * WebView under the script name, then loads a script that defines NEMS, NemsHttpFileDownload and
 * NemsHttpFileUpload, whose methods call doJsAction synchronously through that name. Results that
 * come later go the other way: callJs evaluates a call to the script's NemsJavaJsBridge
 * dispatcher, which routes it to the script object whose id matches. Every message carries an
 * object id, a member code, an action code and up to three string arguments. Construct the bridge,
 * call init once, and call close when it is no longer used.
 */
package com.BriraRio.neuapps.nems.widgetmanager.javajs;

import android.webkit.WebView;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.ScreenUtil;

///////////////////////////////////////////////////////////////////////////////////////////////
//类名：JavaJsBridge 
//功能：Java与JavaScript之间的通讯桥梁（Java与JavaScript之间的映射），使用注意实例化
//    ：完成后调用init
//    ：不使用时调用close
//    ：使用async，因而必须通过回调函数来获得界面返回的结果
//////////////////////////////////////////////////////////////////////////////////////////////
public abstract class JavaJsBridge 
{
    private final static boolean        LOG     = false;
    private final static String         TAG     = JavaJsBridge.class.getSimpleName();

    
    ///////////////////////////////////////////////////////////////////////
	//定义变量
	///////////////////////////////////////////////////////////////////////
    private boolean                     m_bIsNeedInit       = true;             //是否需要初始化
    /**
     * Trimmed at construction; when empty, init() can neither register the object nor build the
     * script.
     */
    private String                      m_sJsThisName       = "";               //映射Java对象对应的JavaScript对象名
    /**
     * Set to null by close(), after which callJs evaluates nothing in any page.
     */
    private WebView                     m_oWebView          = null;             //与该类关联的WebView对象
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 声明与构造。
	 * @param  m_oWebView  与该桥梁关联的WebView对象，内部包括Javascript接口。
	 * @param  jsThisName           映射Java对象对应的JavaScript对象名，对应js中的this。
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	public JavaJsBridge(WebView m_oWebView,String jsThisName)
	{
        m_bIsNeedInit   = true;
        // A null name is stored as an empty string, so later length checks need no null test.
        // Trimming keeps the registered name identical to the identifier written into the script.
        m_sJsThisName   = (null==jsThisName)?(""):(jsThisName.trim());
        this.m_oWebView = m_oWebView;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 初始化。
	 * @return true--成功，false--失败
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean init()
	{
		// Works once per construct/close cycle, as initWebView explains.
		return initWebView();
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 关闭。
	 * @return true
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean close()
	{
		// Setting the flag again lets init() run, but with the name and WebView cleared it then
		// fails, because neither field has a setter.
		m_bIsNeedInit   = true;
		m_sJsThisName   = "";
        m_oWebView      = null;
		return true;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 释构。
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** JavaScript动作处理回调函数：Js调用Java时调用该函数。
	 * @param JavaId JavaScript对象标识：用于JavaScript中，一般唯一标识一个JavaScript对象
	 * @param JavaNam JavaScript对象对应的JavaScript成员的名称
	 * @param JavaAct JavaScript对象的成员方法的操作类型：唯一标识操作所需要的参数的个数
	 * @param JavaArg1 操作参数1，最多提供3个参数
	 * @param JavaArg2 操作参数2
	 * @param JavaArg3 操作参数3
	 * @return 返回给JavaScript的结果字符串，在调用该函数的Javascript代码中进行解析
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	public abstract String doJsAction(int JavaId,int JavaNam,int JavaAct,String JavaArg1,String JavaArg2,String JavaArg3);
	/////////////////////////////////////////////////////////////////////////////////////////
	/** Java动作处理回调函数 Java调用JavaScript时调用该函数。
	 * @param JsId Java对象标识：用于JavaScript中，一般唯一标识一个Java对象
	 * @param JsNam Java对象对应的Java成员的名称
	 * @param JsAct Java对象的成员方法的操作类型：唯一标识操作所需要的参数的个数
	 * @param JsArg1 操作参数1，最多提供3个参数
	 * @param JsArg2 操作参数2
	 * @param JsArg3 操作参数3
	 * @return true--已处理该操作类型，false--不支持的操作类型
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean callJs(int JsId,int JsNam,int JsAct,String JsArg1,String JsArg2,String JsArg3)
	{
        boolean bRet = false;

        // Only the action code picks a branch. The id and member code pass through untouched and
        // are matched on the script side.
        switch(JsAct)
        {
            // Both cancel codes reach Java from script through doJsAction and have no callback, so
            // they return false here, like any unknown code.
            case  (20003):
                 break;
            case  (30003):
                 break;
            case  (20004): // File download progress 
            case  (20005): // File download ok 
            case  (20006): // File download Fail 
            case  (30004):  // File upload progress 
            case  (30005):  // File upload ok 
            case  (30006): // File upload Fail 
            {
                // Strings become single-quoted literals after escaping, and null becomes the bare
                // literal null. Example: callJs(102,20001,20004,"50",null,null) yields
                // javascript:NemsJavaJsBridge(102,20001,20004,'50',null,null); and the download
                // object made by the init script (id 102) turns it into onProgress(50).
                String jsMethod = "javascript:NemsJavaJsBridge("+JsId
                        +","+JsNam+","+JsAct+","+((JsArg1==null)?("null"):("'"+escapeJs(JsArg1)+"'"))
                        +","+((JsArg2==null)?("null"):("'"+escapeJs(JsArg2)+"'"))
                        +","+((JsArg3==null)?("null"):("'"+escapeJs(JsArg3)+"'"))+");";
                
                // The code is reported as handled before the WebView check, so after close() these
                // codes still return true without reaching the page.
                bRet = true;
                if(m_oWebView!=null){ m_oWebView.loadUrl(jsMethod); }
                
                break;
             }
            default:
            {
                break;
            }
        }

		return bRet;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 转义字符串，使其可安全放入js单引号字符串中。
	 * @param str 原字符串
	 * @return 转义后的字符串
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	private static String escapeJs(String str)
	{
        // Backslashes are doubled first, so the backslashes added afterwards for quotes and line
        // breaks are not doubled again. For example, it's becomes it\'s, and a newline becomes the
        // two characters \n.
        return str.replace("\\","\\\\").replace("'","\\'").replace("\n","\\n").replace("\r","\\r");
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 初始化WebView：Js初始化。
	 * @return true--成功，false--失败
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	private boolean initWebView()
	{
        boolean bRet = false;

        if(m_bIsNeedInit)
        {
            // The flag is cleared before the checks, so a call that fails on a null WebView or an
            // empty name still uses up the single init. Only close() sets the flag again.
            m_bIsNeedInit   = false;

            String   objName= m_sJsThisName;
            WebView  objRef = m_oWebView;
            
            if( (objRef==null) || (objName==null) || (objName.length()<=0) ){ return bRet; }

            // Exposes this object to page script under the name. On current Android releases,
            // script can reach only public methods marked @JavascriptInterface.
            objRef.addJavascriptInterface(this,objName);
            String jsLoadStr = makeInitStr();
            if( (jsLoadStr!=null) && (jsLoadStr.length()>0) )
            {
                // Runs as a javascript: URL in the page loaded at that moment, so a page loaded
                // later lacks these definitions, and the flag keeps init() from adding them again.
                objRef.loadUrl(jsLoadStr);
                bRet = true;
            }
        }

		// Also false when init already ran in this cycle.
		return bRet;
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	/** 生成初始化WebView的js字符串。
	 * @return 生成的初始化WebView字符串
	 */
	/////////////////////////////////////////////////////////////////////////////////////////
	private String makeInitStr()
	{
        String  jsRet    = "";

        do
        {
            String  jsObjName= m_sJsThisName;
            // With no name the script could not reach Java, so an empty string comes back, and
            // initWebView returns false after the interface is already registered.
            if( (jsObjName==null) || (1>jsObjName.length())){ break; }

            //定义js头等
            jsRet = "javascript:";
            // Ids start at 100. Each script object takes the next id in creation order and pushes
            // itself, so NemsObjectManager[id-100] finds it again.
            jsRet += "var NemsObjectId=100;var NemsObjectManager=[];";
            // Dispatcher for callJs: ids below 100 or past the last registered object are dropped
            // silently, and the target's onCallback checks id and member code once more.
            jsRet += "function NemsJavaJsBridge(objId,objNam,objAct,actArg1,actArg2,actArg3){var curId=objId-100;if((0>curId)||(curId>=NemsObjectManager.length))return;NemsObjectManager[curId].onCallback(objId,objNam,objAct,actArg1,actArg2,actArg3);}";
            // Synchronous call into the registered Java object; its string result goes back to the
            // caller unchanged.
            jsRet += "function NemsJsJavaBridge(objId,objNam,objAct,actArg1,actArg2,actArg3){return "+jsObjName+".doJsAction(objId,objNam,objAct,actArg1,actArg2,actArg3);}";
            // Base-10 parse that gives -1 for anything non-numeric, so a Java result of null or
            // "abc" reads as -1.
            jsRet += "function NemsJsCvParseInt(v){var t=parseInt(v,10);return (isNaN(t))?-1:t;}";
            // Splits on '*', so 'a*b' gives ['a','b'], while null gives [''] rather than an empty
            // array.
            jsRet += "function NemsJsCvSplitStr(v){var t=(null==v)?'':''+v;return t.split('*');}";
           //定义js Nems HttpFileDownload,class
            jsRet += "function NemsHttpFileDownload()";
            jsRet += "{";
            jsRet += "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
            jsRet += "this.onProgress=function(percent){};this.onComplete=function(saveFile){};this.onFailed=function(error){};";
            jsRet += "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
            // After cancel(), progress and failure callbacks are dropped but completion is still
            // delivered. downloadFile clears the flag again.
            jsRet += "{if((objId!=thisId)||(20001!=objNam))return;if((!isCanceled)&&(20004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(20005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(20006==objAct)){this.onFailed(actArg1);}else{}};";
            // Member code 20001 with action 20002 starts a download and 20003 cancels it; the Java
            // result is parsed as an integer.
            jsRet += "this.downloadFile=function(url,loc){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,20002,url,loc,null));};";
            jsRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,20003,null,null,null));};";
            jsRet += "}";
           //定义js Nems HttpFileUpload,class
           jsRet += "function NemsHttpFileUpload()";
           jsRet += "{";
           jsRet += "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
           jsRet += "this.onProgress=function(percent){};this.onComplete=function(response){};this.onFailed=function(error){};";
           jsRet += "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
           // Same scheme as the download object with member code 30001, actions 30002 and 30003,
           // and callbacks 30004 to 30006. uploadFile also passes a third argument.
           jsRet += "{if((objId!=thisId)||(30001!=objNam))return;if((!isCanceled)&&(30004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(30005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(30006==objAct)){this.onFailed(actArg1);}else{}};";
           jsRet += "this.uploadFile=function(url,loc,typ){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,30002,url,loc,typ));};";
           jsRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,30003,null,null,null));};";
           jsRet += "}";
           //定义js NEMS,class
            jsRet += "function NemsNems()";
            jsRet += "{";
            // The object takes its id before building its two children, so with this script alone
            // NEMS is 100, its upload object 101 and its download object 102. Those are the ids
            // callJs must receive.
            jsRet += "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
            jsRet += "this.HttpFileUpload=new NemsHttpFileUpload();this.HttpFileDownload=new NemsHttpFileDownload();";
            // NEMS ignores callbacks. Its methods only call into Java with member code 10001 and
            // actions 10002 to 10007.
            jsRet += "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3){};";
            jsRet += "this.installWidget=function(loc){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10002,loc,null,null));};";
            jsRet += "this.getFolderFileNames=function(url){return NemsJsCvSplitStr(NemsJsJavaBridge(thisId,10001,10003,url,null,null));};";
            jsRet += "this.quitWidget=function(){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10004,null,null,null));};";
            jsRet += "this.exec=function(cmd){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10005,cmd,null,null));};";
            // Unlike the other methods, getValue returns the Java string as it is, without
            // parsing.
            jsRet += "this.getValue=function(url,key){return NemsJsJavaBridge(thisId,10001,10006,url,key,null);};";
            jsRet += "this.setValue=function(url,key,val){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10007,url,key,val));};";
            // The screen size is written into the script as literal numbers while the script is
            // built, so script sees the values from init time.
            jsRet += "this.getScreenHeight=function(){return "+ScreenUtil.getScreenHeight()+";};";
            jsRet += "this.getScreenWidth=function(){return "+ScreenUtil.getScreenWidth()+";};";
            jsRet += "}";
            //定义js NEMS
            jsRet += "var NEMS=new NemsNems();";
        }while(false);

		return jsRet;
	}
}

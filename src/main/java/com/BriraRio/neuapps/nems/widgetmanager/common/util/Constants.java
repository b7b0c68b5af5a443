/*
 * Gathers the numbers, keys and strings that the rest of the program shares as fields of one
 * interface, so any class can read them qualified or implement the interface to use them
 * unqualified. Every interface field is implicitly public, static and final, so none can be
 * reassigned at run time. Fields set by a constant expression are copied into calling classes when
 * those compile, so changing such a value reaches only the classes that are recompiled. The
 * remaining fields, such as the class-name strings, the byte arrays and the extension lengths near
 * the end, are computed once when the interface initializes, which also loads ApplicationUtil and
 * the referenced widget activity classes. The byte arrays and the string array are the only
 * mutable values, and every reader shares the same instances.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.graphics.Color;

import com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetActivity00;
import com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetActivityBase;
import com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetActivityCollect;

/**
 * Values are grouped by purpose rather than sorted, and a number is unique only inside its own
 * group: 20001 is MESSAGENODE_FRAME, MESSAGEACTION_WIDGETSTATUS and C_DOWNLOAD_CLASS at once. A
 * number therefore has to be read together with the key or message it came with.
 */
public interface Constants
{
    /**
     * Because interface fields are final, these eleven null-initialized fields, from here through
     * C_NET_CONNECT_UNIWAP_PASSWD, stay null for the whole run. Any reader gets null, and the only
     * way to give one a value is to change its initializer here.
     */
    public static String C_NET_CONNECT_CMNET_PROXY = null;
    public static String C_NET_CONNECT_CMNET_USER = null;
    public static String C_NET_CONNECT_CMNET_PASSWD = null;
    public static String C_NET_CONNECT_CMWAP_USER = null;
    public static String C_NET_CONNECT_CMWAP_PASSWD = null;
    public static String C_NET_CONNECT_CTNET_PROXY = null;
    public static String C_NET_CONNECT_UNINET_PROXY = null;
    public static String C_NET_CONNECT_UNINET_USER = null;
    public static String C_NET_CONNECT_UNINET_PASSWD = null;
    public static String C_NET_CONNECT_UNIWAP_USER = null;
    public static String C_NET_CONNECT_UNIWAP_PASSWD = null;

    public static final boolean CANLOG = true;

    public static final int DATABASE_VERSION = 2;
    /**
     * 服务器分类
     */
    public static final int Server_Type = 5;

    /**
     * 网络超时时间,单位:毫秒
     */
    public static final int NET_TIMEOUT = 20000;

    /**
     * Holds the same 20000 ms (20 s) as NET_TIMEOUT but is a separate constant, so changing one
     * leaves the other as it is.
     */
    public static final int NET_CONNECT_TIMEOUT = 20000;

    /**
     * 错误重试次数
     */
    public static final int NET_RETRY_TIMES = 3;

    /**
     * 服务器超时时间
     */
    public static final int SERVER_TIMEOUT = 3;

    /**
     * 扫描时间间隔
     */
    public static final int PEROID = 3;

    //widgetActivity每8秒执行一次
    public static final int WIDGETACTIVITY_TICKPEROID = 8000;

    /**
     * At 12000 ms the frame tick fires at two thirds the rate of the 8000 ms widget tick: over 24
     * seconds the frame ticks 2 times and the widget 3 times.
     */
    public static final int FRAMEACTIVITY_TICKPEROID = 12000;

    /**
     * 加载Engine最小内存限制
     */
    public static final int LAUNCH_WIDGET_MIN_STORAGE = 1024 * 512;
    /**
     * 加载其中一个最小内存限制
     */
    public static final int LAUNCH_WIDGET_TOOMUCH = 10 * 60;
    /*
     * memcache control
     */
    public static final int LOWMEMORY_MESSAGE = 401;
    /**
     * 32768 is 2^15, or 32 × 1024.
     */
    public static final int BUFFER_SIZE = 32768;

    /**
     * 结束程序时,父目录显示等待时间;
     */
    public static final int MAINFRAME_EXIT_WAITTIME = 300;
    //退出主框架
    public static final int EXIT_FRAME_CONFIRM_DIALOG = 903;
    /**
     * Ten times MAINFRAME_EXIT_WAITTIME: 3000 against 300.
     */
    public static final int SDCARD_UNMOUNTED_WAITTIME = 3000;

    public static final String UNSTALL_FLAG = "unstallFlag";
    public static final String WIDGET_AREA_PAGE = "page";
    /**
     * The dialog ids from 901 to 910 are each used by exactly one constant: EXIT_SORT,
     * UNINSTALL_WIDGET, EXIT_FRAME, NEW_VERSION_WIDGET, NEW_VERSION_ENGINE,
     * LOCAL_IS_NEWST_VERSION, SDCARD_SIZE, AUTO_EXIT_SORT, ABOUT and CLEAR_CACHE. A switch on a
     * dialog id can therefore tell them apart. LOCK_MANAGER_DIALOG sits outside this run at 33.
     */
    public static final int UNINSTALL_WIDGET_CONFIRM_DIALOG = 902;
    public static final int EXIT_SORT_CONFIRM_DIALOG = 901;
    public static final int AUTO_EXIT_SORT_DIALOG = 908;

    /**
     * 2 * 1000 is folded at compile time to the constant 2000.
     */
    public static final int ALERT_DIALOG_SHOWED_PEROID = 2 * 1000;
    public static final String FRAME_CONTENTVIEW_HEIGHT = "WidgetManagerFrame.ContentView.Height";

    public static final String FRAME_CONTENTVIEW_WIDTH = "WidgetManagerFrame.ContentView.Width";
    //程序launchmode标记
    public static final String LAUNCHMODE = "LaunchMode";
    /**
     * EVENT_GLOBE_EXIT is defined as EVENT_GLOBE, so both are 9999 and compare equal. An exit
     * event cannot be told apart from the general global value by its number alone.
     */
    public static final int EVENT_GLOBE = 9999;
    /**
     * The value 1 is also EVENT_INNER and EVENT_OUTER_REFRESH, so these three are told apart only
     * by the context they are read in.
     */
    public static final int EVENT_GLOBE_SDCARD_UNMOUNTED = 1;

    public static final int EVENT_GLOBE_EXIT = EVENT_GLOBE; //程序退出
    public static final int EVENT_INNER = 1;        //内部事件处理
    public static final int EVENT_OUTER = 2;        //外部事件处理("MESSAGETARGET"的值, 为外部控制)
    public static final int EVENT_JAVAJS = 3;       //整个程序,所有JS调JAVA方法
    public static final int EVENT_SELF = 1000000; //自定义事件开始, nems小于100w

    /*********************界面事件标识**************************/
    public static final int EVENT_OUTER_REFRESH = 1;//界面刷新;

    public static final String APP_PARCELABLE = "app_parcelable"; //传递对象

    public static final String APPLICATION_PARCELABLE = "application_parcelable";//获取存储在Application中对象的Key;

    public static final String BARRIER_KIND = "barrier_kind"; //障碍的种类

    public static final String BARRIER_MONTH = "barrier_month"; //下月要显示的月份;

    /**
     * The four kinds run from 0 through 3 with no gap, in the order HAPPY, GROWTH, STUDY, EX.
     */
    public static final int BARRIER_HAPPY = 0; //时光, 每个月有一个页面

    public static final int BARRIER_GROWTH = 1;//成长日记,每个月有一个页面

    public static final int BARRIER_STUDY = 2; //学习报告,每个月有一个页面

    public static final int BARRIER_EX = 3; //班级宣言,只能用一次;

    public static final String BARRIER_REFRESH = "barrier_refresh";

    public static final String APPLICATIONPARCELABLEENTITY_WIDGETENTITY = "widgetEntity";

    public static final String APPLICATIONPARCELABLEENTITY_ENGINEWIDGETENTITY = "engineUpdateEntity";
    /**
     * 升级引擎链接
     */
    public static final String ENGINE_UPDATE_URL = "http://203.0.113.10:8888/server/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&widgetId=WidgetEngine";

    /**
     * 升级引擎的判断值
     */
    public static final int ENGINE_UPDATE_STATUS_NOT_FOUND = 204;
    /**
     * The engine update results are 202 for success, 203 for UPDATE_STATUS_FAILED, 204 for not
     * found and 0 for less-or-equal. None of them equals HTTP_200_OK (200), so a reply code of 200
     * matches none of these.
     */
    public static final int ENGINE_UPDATE_STATUS_SUCCESS = 202;
    public static final int ENGINE_UPDATE_STATUS_LESSEQUAL = 0;
    public static final int UPDATE_STATUS_FAILED = 203;

    /**
     * 程序标识目录
     */
    public static final String CONF_PATH = "config";

    public static final int MIN_MEMORY_SIZE_FLAG = 22;

    public static final String UPDATE_WIDGET_SELECTED = "upwidgetid";
    public static final String UPDATE_WIDGET_FLAG = "gridviewflag";
    public static final int UPDATE_WIDGET_DATAGRIDVIEW = 0;

    public static final String RESULT = "result";
    /**
     * The reply codes run from 0 to 7 without a gap, then jump to 30 and 31 for the install and
     * update errors. The values 8 to 29 are unused by this group.
     */
    public static final int REPLY_LOCAL_EXISTS_WIDGET = 0;
    public static final int REPLY_LOCAL_NOT_EXISTS_WIDGET = 1;
    public static final int REPLY_REMOTE_EXISTS_WIDGET = 2;
    public static final int REPLY_REMOTE_NOT_EXISTS_WIDGET = 3;
    public static final int REPLY_REMOTE_DOWNLOAD_FINISHED = 4;
    public static final int REPLY_REMOTE_DOWNLOAD_ERROR = 5;
    public static final int REPLY_REMOTE_INSTALL_SUCCESS = 6;
    public static final int REPLY_REMOTE_DOWNLOAD_FINISHED_ISINSTALL = 7;
    public static final int REPLY_REMOTE_INSTALL_ERROR = 30;
    public static final int REPLY_REMOTE_UPDATE_ERROR = 31;

    /**
     * The string values differ from the constant names; for example, WIDGET_UPDATE_REMOTE holds
     * "queryRemoteWidget". Searching messages or logs has to use the value, not the name.
     */
    public static final String WIDGET_DOWN_REMOTE = "downloadRemoteWidget";
    public static final String WIDGET_UPDATE_REMOTE = "queryRemoteWidget";
    public static final String WIDGET_UPDATE_REMOTE_INSTALL = "installRemoteVersion";
    public static final String WIDGET_WEBWIDGETVIEW = "updateBeforeStartWebView";


    /**
     * WebView的key
     */
    public static final int WEBVIEW_UPDATE_NO = 1;
    public static final int WEBVIEW_UPDATE_YES = 2;
    public static final int WEBVIEW_ERROR_KEY_START = 44;
    /**
     * The node numbers are application 10000, manager 20000, frame 20001, file manager 20002,
     * widget 80000, widget collect 80001 and widget00 90000, all distinct within the node group.
     * The MESSAGENODE_*CLASS fields further down use the same name stems to pair these nodes with
     * classes.
     */
    public static final int MESSAGENODE_WIDGET = 80000;
    public static final int MESSAGENODE_WIDGET00 = 90000;
    public static final String MESSAGESOURCE = "MessageSource";
    public static final String MESSAGETARGET = "MessageTarget";
    public static final String MESSAGETARGET_ALL = "MessageTargetAll";
    public static final String PROCESSID = "ProcessID";
    /**
     * Process ids on the platform are positive, so -1 cannot be mistaken for a real process.
     */
    public static final int PROCESSID_ALL = -1;

    public static final int MESSAGENODE_APPLICATION = 10000;
    public static final int MESSAGENODE_MANAGER = 20000;

    public static final int MESSAGENODE_FRAME = 20001;
    public static final int MESSAGENODE_FILEMANAGER = 20002;

    public static final int MESSAGENODE_WIDGETCOLLECT = 80001;
    public static final String MESSAGEACTION = "MessageAction";
    public static final int MESSAGEACTION_PROCESS_EXIT = 10002;
    public static final int MESSAGEACTION_APPLICATIONEXIT = 10001;
    public static final int MESSAGEACTION_WIDGETSTATUS = 20001;
    public static final String WIDGETSTATUS = "WidgetStatus";
    public static final String WIDGETUUID = "WidgetUUID";
    /**
     * The status values rise in lifecycle order: START 0, NORMAL 1, STOP 2, DESTORY 3.
     */
    public static final int WIDGETSTATUS_START = 0;
    public static final int WIDGETSTATUS_NORMAL = 1;

    public static final int WIDGETSTATUS_STOP = 2;
    public static final int WIDGETSTATUS_DESTORY = 3;

    /**
     * PROCESSNAME_WIDGET00 ("widget00") begins with this value, so a prefix test such as
     * startsWith("widget") matches both names.
     */
    public static final String PROCESSNAME_WIDGETALL = "widget";
    /**
     * 程序META-INF下的配置文件名
     */
    public static final String XML_WIDGETMANAGER_CONFIG = "WidgetManagerConfiguration.xml";

    /**
     * Widget下的配置文件名
     */
    public static final String XML_WIDGET_CONFIG = "config.xml";

    /**
     * 程序META-INF下的已安装程序配置文件
     */
    public static final String XML_INSTALLED_WIDGET = "InstalledWidgetList.xls";

    public static final String WIDGETINDEX = "selectedWidgetId";

    /**
     * Four per line times two lines gives a product of 8.
     */
    public static final int WIDGETCOUNT_PER_LINE = 4;
    public static final int WIDGETCOUNT_LINE_COUNT = 2;

    /**
     * WRONG_WIDGET and REPLY_UNSTALL_CLOSE_DIALOG are both 15. Java rejects duplicate case labels,
     * so one switch cannot list both of them.
     */
    public static final int WRONG_WIDGET = 15;
    /**
     * AREADY_INSTALLATION_THIS_WIDGET is 12 and its _OK variant is 21, so the two values share
     * digits but are unrelated numbers.
     */
    public static final int AREADY_INSTALLATION_THIS_WIDGET = 12;
    public static final int AREADY_INSTALLATION_THIS_WIDGET_OK = 21;
    public static final int SUCCESSFUL_INSTALLATION = 13;
    public static final int RUN_WIDGET_FLAG = 35;
    public static final int REMOTE_CLIENT_ERROR_KEY = 301;
    public static final int REMOTE_PARSE_ERROR_KEY = 302;
    public static final int REPLY_UNSTALL_CLOSE_DIALOG = 15;

    public static final int MAX_WIDGET_PAGE_COUNT = 50;

    public static final String INSTALLED_PATH = "installed";

    /**
     * STD and UNIX are both '/'. The WIN literal '\\' is a single backslash character, so
     * "a\b".replace(FILE_SEPARATOR_WIN, FILE_SEPARATOR_STD) yields "a/b". FILE_SEPARATOR is the
     * String form of '/'.
     */
    public static final char FILE_SEPARATOR_STD = '/';
    public static final char FILE_SEPARATOR_UNIX = '/';
    public static final char FILE_SEPARATOR_WIN = '\\';

    public static final String FILE_SEPARATOR = "/";

    /**
     * WIDGET_UNSTALL_SELECTED_WIDGET and WIDGET_UNINSTALL_WIDGET both hold "unstallWidget", so a
     * value stored under either key is found under the other.
     */
    public static final String WIDGET_UNSTALL_SELECTED_WIDGET = "unstallWidget";
    public static final String WIDGET_UNINSTALL_WIDGET = "unstallWidget";
    public static final String WIDGET_UNINSTALL_WIDGETAREA_FLAG = "unstallWidgetAreaFlag";

    public static final String WIDGET_UPDATE_ID = "widget_update_id";
    public static final String WIDGET_VERSION_ID = "widget_version_id";
    public static final String WIDGET_UPDATE_URL = "widget_update_url";

    /**
     * meta-inf布置的widget目录
     */
    public static final String[] PREINSTALL_WIDGET = {"JIL.DY9qAagnVIUPT4sd6v5NVYf0iF/iYtxRTA6tFFC1Yvo=.Store.1", "JIL.DY9qAagnVIUPT4sd6v5NVYf0iF/iYtxRTA6tFFC1Yvo=.Store.2"};

    /**
     * This is the platform's carrier (APN) content provider; URI_APN_PREFER appends "/preferapn"
     * to the same path. The APN_* strings below are column names of that provider's table.
     */
    public static final String URI_APN_DEFINE = "content://telephony/carriers";

    public static final String URI_APN_PREFER = "content://telephony/carriers/preferapn";

    public static final String APN_CURRENT = "current";

    /**
     * Held as the string "1", not the int 1, so comparing it against a column value must use
     * equals.
     */
    public static final String APN_CURRENT_VALUE = "1";

    public static final String APN_NAME = "name";

    public static final String APN_NAME_VALUE_WAP = "widgetmanagewap";

    public static final String APN_NAME_VALUE_NET = "widgetmanagenet";

    public static final String APN_APN = "apn";

    public static final String APN_TYPE = "type";

    public static final String APN_TYPE_VALUE_DEFAULT = "default";

    /**
     * Every part of this concatenation is a constant, so it is joined at compile time into
     * "default,mms,httpproxy". APN_TYPE_VALUE_WAP builds the identical string.
     */
    public static final String APN_TYPE_VALUE_NET = APN_TYPE_VALUE_DEFAULT + "," + "mms" + "," + "httpproxy";

    public static final String APN_TYPE_VALUE_WAP = APN_TYPE_VALUE_DEFAULT + "," + "mms" + "," + "httpproxy";

    public static final String APN_ID = "_id";

    public static final String APN_MCC = "mcc";

    public static final String APN_MNC = "mnc";

    public static final String APN_NUMERIC = "numeric";

    public static final String APN_USER = "user";

    public static final String APN_PASSWORD = "password";

    public static final String APN_PROXY = "proxy";

    public static final String APN_PORT = "port";

    /*********************************网络连接相关********************************/

    public static final int C_NET_DISCONNECT = -1;     //无网络连接

    /**
     * Connection kinds: -1 for none, 1 for WIFI and 2 for MOBILE, which are separate from the
     * hundreds-based codes below.
     */
    public static final int C_NET_CONNECT_WIFI = 1;    //WIFI连接

    public static final int C_NET_CONNECT_MOBILE = 2;  //MOBILE连接

    /**
     * The connection codes follow one pattern. The hundreds digit picks the group (200, 300 or
     * 400), a last digit of 0 marks the shared entry, 1 the NET entry and 2 the WAP entry. For
     * example, C_NET_CONNECT_CTWAP 302 is C_NET_CONNECT_CT 300 plus 2.
     */
    public static final int C_NET_CONNECT_CM = 200; //中移动公共连接

    public static final String C_NET_CONNECT_CM_NAME = "cm";

    public static final int C_NET_CONNECT_CMNET = 201; //中移动网络连接

    public static final String C_NET_CONNECT_CMNET_NAME = "cmnet";

    /**
     * Each NET entry has port -1, and its proxy is one of the null fields at the top of the
     * interface. Each WAP entry pairs a proxy string with port 80.
     */
    public static final int C_NET_CONNECT_CMNET_PORT = -1;

    public static final int C_NET_CONNECT_CMWAP = 202; //中移动WAP连接

    public static final String C_NET_CONNECT_CMWAP_NAME = "cmwap";

    public static final String C_NET_CONNECT_CMWAP_PROXY = "10.0.0.172";

    public static final int C_NET_CONNECT_CMWAP_PORT = 80;

    public static final int C_NET_CONNECT_CT = 300; //中电信公共连接

    /**
     * C_NET_CONNECT_CT_NAME and C_STR_OPERATOR_CT777 hold the same "#777" string. Unlike "cm" and
     * "uni" for the other groups, this is not the short lower-case form, which for this group is
     * C_STR_OPERATOR_CT.
     */
    public static final String C_NET_CONNECT_CT_NAME = "#777";

    public static final String C_STR_OPERATOR_CT777 = "#777";

    public static final int C_NET_CONNECT_CTNET = 301; //中电信网络连接

    public static final String C_NET_CONNECT_CTNET_NAME = "ctnet";

    public static final int C_NET_CONNECT_CTNET_PORT = -1;

    public static final String C_NET_CONNECT_CTNET_USER = "ctnet@mycdma";

    public static final String C_NET_CONNECT_CTNET_PASSWD = "vnet.mobi";

    public static final int C_NET_CONNECT_CTWAP = 302; //中电信WAP连接

    public static final String C_NET_CONNECT_CTWAP_NAME = "ctwap";

    public static final String C_NET_CONNECT_CTWAP_PROXY = "10.0.0.200";

    public static final String C_NET_CONNECT_CTWAP_USER = "ctwap@mycdma";

    public static final String C_NET_CONNECT_CTWAP_PASSWD = "vnet.mobi";

    public static final int C_NET_CONNECT_CTWAP_PORT = 80;

    public static final int C_NET_CONNECT_UNI = 400; //中联通公共连接

    public static final String C_NET_CONNECT_UNI_NAME = "uni";

    public static final int C_NET_CONNECT_UNINET = 401; //中联通网络连接

    public static final String C_NET_CONNECT_UNINET_NAME = "uninet";

    public static final int C_NET_CONNECT_UNINET_PORT = -1;

    public static final int C_NET_CONNECT_UNIWAP = 402; //中联通WAP连接

    public static final String C_NET_CONNECT_UNIWAP_NAME = "uniwap";

    /**
     * This is the same proxy string as C_NET_CONNECT_CMWAP_PROXY; C_NET_CONNECT_CTWAP_PROXY holds
     * a different one.
     */
    public static final String C_NET_CONNECT_UNIWAP_PROXY = "10.0.0.172";

    public static final int C_NET_CONNECT_UNIWAP_PORT = 80;
    /**********************************SIM卡相关*****************************/
    public static final String C_CM_IMSI = "46000#46002#46007";
    /**
     * C_CM_IMSI above joins several entries with '#', while this field and C_CT_IMSI hold one
     * entry each. Every entry is five characters long, the same as C_IMSI_LEN.
     */
    public static final String C_UNI_IMSI = "46001";
    public static final String C_CT_IMSI = "46003";
    /**
     * The operator codes 200, 300 and 400 equal C_NET_CONNECT_CM, _CT and _UNI. The strings "cm"
     * and "uni" equal the matching *_NAME constants, but "ct" differs from C_NET_CONNECT_CT_NAME,
     * which is "#777".
     */
    public static final int C_INT_OPERATOR_CM = 200; //中移动
    public static final String C_STR_OPERATOR_CM = "cm";
    public static final int C_INT_OPERATOR_CT = 300; //中电信
    public static final String C_STR_OPERATOR_CT = "ct";
    public static final int C_INT_OPERATOR_UNI = 400; //中联通
    public static final String C_STR_OPERATOR_UNI = "uni";
    /**
     * The SIM kinds are numbered 1 to 4, each with a paired string made of "USIM", "SIM" or "UIM",
     * a hyphen and a radio name.
     */
    public static final int C_INT_SIM_WCDMA = 1; //WCDMA
    public static final String C_STR_SIM_WCDMA = "USIM-WCDMA";
    public static final int C_INT_SIM_GPRS = 2; //GPRS
    public static final String C_STR_SIM_GPRS = "SIM-GPRS";
    public static final int C_INT_SIM_EDGEE = 3; //EDGE
    public static final String C_STR_SIM_EDGEE = "SIM-EDGE";
    public static final int C_INT_SIM_CDMA = 4; //CDMA
    public static final String C_STR_SIM_CDMA = "UIM-CDMA";

    public static final int C_IMSI_LEN = 5;
    /**
     * These fields call getName(), so they are not compile-time constants and are set when the
     * interface initializes. For example, MESSAGENODE_WIDGETNAME becomes
     * "com.BriraRio.neuapps.nems.widgetmanager.widget.WidgetActivityBase".
     */
    public static final Class<?> MESSAGENODE_APPLICATIONCLASS = ApplicationUtil.class;
    public static final String MESSAGENODE_APPLICATIONNAME = MESSAGENODE_APPLICATIONCLASS.getName();
    /**
     * With the class field null, the conditional yields null instead of calling getName() on null,
     * which would throw a NullPointerException during interface initialization. As a result,
     * MESSAGENODE_FRAMENAME and MESSAGENODE_FILEMANAGERNAME are null.
     */
    public static final Class<?> MESSAGENODE_FRAMECLASS = null;
    public static final String MESSAGENODE_FRAMENAME = MESSAGENODE_FRAMECLASS == null ? null : MESSAGENODE_FRAMECLASS.getName();
    public static final Class<?> MESSAGENODE_FILEMANAGERCLASS = null;
    public static final String MESSAGENODE_FILEMANAGERNAME = MESSAGENODE_FILEMANAGERCLASS == null ? null : MESSAGENODE_FILEMANAGERCLASS.getName();
    public static final Class<?> MESSAGENODE_WIDGETCLASS = WidgetActivityBase.class;
    public static final String MESSAGENODE_WIDGETNAME = MESSAGENODE_WIDGETCLASS.getName();
    public static final Class<?> MESSAGENODE_WIDGETCOLLECTCLASS = WidgetActivityCollect.class;
    public static final String MESSAGENODE_WIDGETCOLLECTNAME = MESSAGENODE_WIDGETCOLLECTCLASS.getName();
    public static final Class<?> MESSAGENODE_WIDGETCLASS00 = WidgetActivity00.class;
    public static final String MESSAGENODE_WIDGETNAME00 = MESSAGENODE_WIDGETCLASS00.getName();
    public static final String PROCESSNAME_WIDGET00 = "widget00";

    public static final int SDCARD_SIZE_DIALOG = 907;

    public static final String WIDGET_XMLNS = "http://www.w3.org/ns/widgets";

    public static final String WIDGET_XMLNSJIL = "http://www.jil.org/ns/widgets1.2";

    public static final String WIDGET_XMLNSJIL10 = "http://www.jil.org/ns/widgets";

    /**
     * The update periods rise with the length of the interval: 0 every time, 1 daily, 2 weekly, 3
     * monthly.
     */
    public static final int WEBVIEW_WIDGET_PERIOD_EVERY_TIME = 0;

    public static final int WEBVIEW_WIDGET_PERIOD_DAY = 1;

    public static final int WEBVIEW_WIDGET_PERIOD_WEEK = 2;

    public static final int WEBVIEW_WIDGET_PERIOD_MONTH = 3;

    /**
     * The key is the literal "commond", spelled as written. Code that types the string by hand
     * instead of using this constant has to match that spelling exactly.
     */
    public static final String WIDGET_UPDATE_COMMOND = "commond";

    public static final String WIDGET_FILEMANAGER_BROAD = "widget.filemanager";

    public static final String WIDGET_FILEMANAGER_INSTALL = "installFromFileManager";

    public static final String WIDGET_FILEMANAGER_INSTALLPATH = "filepath";

    public static final String WIDGET_FILEMANAGER_INSTALL_SIZE = "size";

    public static final String WIDGET_FILEMANAGER_WIDGET_KIND = "widget_kind";

    public static final String SYSTEM_INITROOTPATH_ID = "SystemInitRootPathID";

    /**
     * The four modes are byte values 0 to 3, with DELTETE spelled as written. In comparisons they
     * widen to int.
     */
    public static final byte SWITCH_EXIT = 0;

    public static final byte SWITCH_DELTETE = 1;

    public static final byte SWITCH_SORT = 2;

    public static final byte SWITCH_UPDATE = 3;

    public static final int LOCK_MANAGER_DIALOG = 33;

    /**
     * Declared as CharSequence rather than String, these are not constant variables. They are not
     * inlined into callers and cannot serve as case labels in a switch on a String.
     */
    public static final CharSequence MANAGER_LOCK = "NEMSLOCK";

    public static final CharSequence MANAGER_UNLOCK = "NEMSUNLOCK";

    public static final int SCREEN_MARGIN = 30;
    public static final String SCREEN_HEIGHT = "Screen.Height";
    public static final String SCREEN_WIDTH = "Screen.Width";
    public static final String NEMS_INSTALLATION_PATH = "nems_installation_path";

    public static final String NEMS_BACKUP_PATH = "nems_backup_path";

    public static final String WIDGETMANAGER_DATABASE_NAME = "widgetManager";

    public static final String APPSMANAGER_DATABASE_NAME = "db_appsmanager";
    public static final String DEFAULT_WIDGET_MAIN_PAGE = "index.html";
    public static final String WIDGET_PATH = "biwidgets";
    public static final int ABOUT_DIALOG = 909;
    public static final int NEW_VERSION_WIDGET = 904;
    public static final int NEW_VERSION_ENGINE = 905;
    public static final int LOCAL_IS_NEWST_VERSION = 906;

    public static final String INSTALLATIONDATE_INIT = "2001-01-01";

    /**
     * FILEMANAGER_CLICK_CODE 2 and DATAGRIDVIEW_LONGCLICK_CODE 1 are both bytes with different
     * values, so the two click sources stay distinguishable.
     */
    public static final byte FILEMANAGER_CLICK_CODE = 2;
    public static final int SYSTEM_ERROR = 402;

    /**
     * Color.BLACK and Color.WHITE are fixed opaque ARGB ints (0xFF000000 and 0xFFFFFFFF), so the
     * layout and web view backgrounds contrast. Grid text is white normally and Color.RED
     * (0xFFFF0000) while running.
     */
    public static final int WEBLAYOUT_BACKCOLOR_NORMAL = Color.BLACK;
    public static final int WEBVIEW_BACKCOLOR_NORMAL = Color.WHITE;

    public static final int GRIDVIEW_TEXTCOLOR_NORMAL = Color.WHITE;
    public static final int GRIDVIEW_TEXTCOLOR_RUNNING = Color.RED;

    /**
     * The install exception keys are 101 to 104, then 106 and 107, leaving 105 unused in this
     * group. MOBILE_NO_SPACES sits apart at 205.
     */
    public static final int INSTALL_EXECEPTION_WIDGET_KEY = 101;
    public static final int INSTALL_EXECEPTION_WIDGETNAME_KEY = 102;
    public static final int INSTALL_EXECEPTION_WIDGETCONFIG_KEY = 103;
    public static final int INSTALL_EXECEPTION_INSTALL_WIDGET_NO_SPACES_KEY = 104;
    public static final int MOBILE_NO_SPACES = 205;
    public static final int HTTP_200_OK = 200;
    public static final int INSTALL_EXECEPTION_SYSTEM = 106;
    public static final int INSTALL_EXECEPTION_WIDGET_NO_ICON = 107;

    /**
     * The device field selectors run from 1 (DEVICE_ID) to 8 (DEVICE_SIM_NUMERIC) without a gap.
     */
    public static final int DEVICE_ID = 1;

    public static final int DEVICE_IMEI = 2;

    public static final int DEVICE_PID = 3;
    public static final int DEVICE_CID = 4;

    public static final int DEVICE_SIM_ID = 5;
    public static final int DEVICE_SIM_TYPE = 6;
    public static final int DEVICE_SIM_OPERATOR = 7;
    public static final int DEVICE_SIM_NUMERIC = 8;

    /**
     * 30 * 60 * 1000 evaluates to 1,800,000, the number of milliseconds in 30 minutes. This is far
     * below Integer.MAX_VALUE (2,147,483,647), so the int product does not overflow.
     * SCREENOFF_TIMEOUT_MAX uses the same value.
     */
    public static final int GRIDVIEW_SHAKE_DELAY_PEROID = 30 * 60 * 1000;
    /**
     * 摇晃时间, 30分钟
     */
    public static final int GRIDVIEW_SHAKE_DELAY_TICK = 149;
    public static final int SCREENOFF_TIMEOUT_MAX = 30 * 60 * 1000;
    public static final String INTERNET_URL = "http://203.0.113.10:8888";
    public static final String INTRANET_URL = "http://10.10.57.221:8888";
    /**
     * REMOTEURL is a compile-time constant copied from INTERNET_URL. Pointing it at INTRANET_URL
     * reaches a caller only after that caller is recompiled.
     */
    public static final String REMOTEURL = INTERNET_URL;
    public static final byte DATAGRIDVIEW_LONGCLICK_CODE = 1;
    /**
     * This is the same string as Settings.ACTION_APN_SETTINGS, the platform action that opens the
     * APN settings screen.
     */
    public static final String SETTINGS_APN_SETTINGS = "android.settings.APN_SETTINGS";
    public static final int CLEAR_CACHE_DIALOG = 910;

    /**
     * The install statuses are the strings "1" and "2", not ints, so they are compared with
     * equals.
     */
    public static final String STATUS_INSTALL_SUCCESS = "1";
    public static final String STATUS_INSTALL_FAIL = "2";

    public static final String WIDGET_URL = "widgeturl";

    public static final String TMP_PATH = "tmp";

    public static final String USER_AGENT = "NEMS Android";
    public static final String C_STR_CODEC_AES128 = "AES128";
    public static final String C_STR_CODEC_GF = "GF";
    public static final String C_STR_CODEC_GF_ENCODE = "q8SNhRZDmOXQKAIVwo7dWiBCaxFY0Hf6zslnLcy59Mtr1GjkgUEbPJT23uve4p";
    public static final String C_STR_CODEC_GF_DECODE = C_STR_CODEC_GF_ENCODE;
    /**
     * getBytes() without an argument uses the platform default charset and returns a new array on
     * each call. Both fields therefore hold equal bytes in two separate arrays, because DECODE is
     * defined as ENCODE. Arrays are mutable, so writing to an element changes it for every reader
     * for the rest of the run.
     */
    public static final byte[] C_CODEC_GF_DECODE = C_STR_CODEC_GF_DECODE.getBytes();
    public static final byte[] C_CODEC_GF_ENCODE = C_STR_CODEC_GF_ENCODE.getBytes();
    public static final String C_STR_CODEC_ENCODE_FILE_EXT = ".nems";
    public static final String C_STR_CODEC_CONTROL_FILE_EXT = ".ctl";
    /**
     * length() is a method call, so these lengths are computed at initialization: ".nems" gives 5
     * and ".ctl" gives 4. For example, dropping the last 5 characters from "a.nems" (length 6)
     * leaves "a".
     */
    public static final int C_CODEC_ENCODE_FILE_EXT_LEN = C_STR_CODEC_ENCODE_FILE_EXT.length();
    public static final int C_CODEC_CONTROL_FILE_EXT_LEN = C_STR_CODEC_CONTROL_FILE_EXT.length();
    public static final int C_DEEP_MAX = 20;
    public static final String C_STR_LINE_FEED = "\n";
    public static final String C_STR_FILE_SCHEMA = "file:";
    public static final String C_STR_PACKAGE_SCHEMA = "package:";
    public static final String C_STR_SDCARD_SCHEMA = "sdcard:";
    public static final String C_STR_SYSTEM_SCHEMA = "system:";
    public static final String C_STR_WIDGET_SCHEMA = "widget:";
    public static final String C_STR_JAVASCRIPT_SCHEMA = "javascript:";
    public static final String C_STR_JSFUNC_JS_CALL_JAVA = "NemsJsJavaBridge";
    public static final String C_STR_JSFUNC_JAVA_CALL_JS = "NemsJavaJsBridge";
    public static final String C_STR_JSFUNC_PARSEINT = "NemsJsCvParseInt";
    public static final String C_STR_JSFUNC_SPLITSTR = "NemsJsCvSplitStr";
    public static final int C_JSOBJS_ININO = 100;
    public static final String C_STR_JSOBJS_ARRAY = "NemsObjectManager";
    public static final String C_STR_JSOBJS_COUNT = "NemsObjectId";
    public static final String C_STR_JSOBJ_NEMS = "NemsNems";
    public static final String C_STR_JSOBJ_HTTPFILEDOWNLOAD = "NemsHttpFileDownload";
    /**
     * The download codes are C_DOWNLOAD_CLASS plus 1 to 5: 20002 file, 20003 cancel, 20004
     * progress, 20005 complete, 20006 failed. 20002 is also MESSAGENODE_FILEMANAGER.
     */
    public static final int C_DOWNLOAD_CLASS = 20001;
    public static final int C_DOWNLOAD_DOWNLOAD_FILE = C_DOWNLOAD_CLASS + 0x0001;
    public static final int C_DOWNLOAD_DOWNLOAD_FILE_CANCEL = C_DOWNLOAD_CLASS + 0x0002;
    public static final int C_DOWNLOAD_ON_PROGRESS = C_DOWNLOAD_CLASS + 0x0003;
    public static final int C_DOWNLOAD_ON_COMPLETE = C_DOWNLOAD_CLASS + 0x0004;
    public static final int C_DOWNLOAD_ON_FAILED = C_DOWNLOAD_CLASS + 0x0005;
    public static final String C_STR_JSOBJ_HTTPFILEUPLOAD = "NemsHttpFileUpload";
    /**
     * The upload codes follow the same layout on 30001: 30002 file, 30003 cancel, 30004 progress,
     * 30005 complete, 30006 failed.
     */
    public static final int C_UPLOAD_CLASS = 30001;
    public static final int C_UPLOAD_UPLOAD_FILE = C_UPLOAD_CLASS + 0x0001;
    public static final int C_UPLOAD_UPLOAD_FILE_CANCEL = C_UPLOAD_CLASS + 0x0002;
    public static final int C_UPLOAD_ON_PROGRESS = C_UPLOAD_CLASS + 0x0003;
    public static final int C_UPLOAD_ON_COMPLETE = C_UPLOAD_CLASS + 0x0004;
    public static final int C_UPLOAD_ON_FAILED = C_UPLOAD_CLASS + 0x0005;
    /**
     * Both fields hold the HTTP header name "User-Agent" itself. USER_AGENT holds a separate
     * string.
     */
    public static final String C_STR_DOWNLOAD_USER_AGENT = "User-Agent";
    public static final String C_STR_UPLOAD_USER_AGENT = "User-Agent";
    public static final String C_HTTP_CONTENT_LENGTH = "Content-Length";
    public static final String C_HTTP_CONTENT_TYPE = "Content-Type";
    public static final String C_STR_UPLOAD_MESSAGE_ID = "message-id";
    public static final String C_STR_UPLOAD_FILE_NAME = "file-name";
    public static final String C_STR_UPLOAD_FILE_IMEI = "file-imei";
    public static final String C_STR_DOWNLOAD_PREFIX = "download.";
    public static final String C_STR_DOWNLOAD_SUFFIX = ".tmp";
    public static final String C_STR_DOWNLOAD_DEFNAME = "download.wgt";
    public static final String C_STR_DOWNLOAD_DEFPATH = "/widget/download";
    public static final String C_HTTP_ACCEPT_RANGES = "Accept-Ranges";

    /**
     * These are the characters '0' and '1', which are 48 and 49 as ints, so comparing either one
     * against the int 0 or 1 is false.
     */
    public static final char C_TYPE_FILE = '0';
    public static final char C_TYPE_DIRECTORY = '1';
    /**
     * The NEMS codes are 10002 install, 10003 get folder file names, 10004 quit, 10005 exec, 10006
     * get value, 10007 set value. 10002 also equals MESSAGEACTION_PROCESS_EXIT.
     */
    public static final int C_NEMS_CLASS = 10001;
    public static final int C_NEMS_INSTALL_WIDGET = C_NEMS_CLASS + 0x0001;
    public static final int C_NEMS_GET_FOLDERFILENAMES = C_NEMS_CLASS + 0x0002;
    public static final char C_NEMS_GET_FOLDERFILENAMES_SEPARATOR = '*';
    public static final int C_NEMS_QUIT_WIDGET = C_NEMS_CLASS + 0x0003;
    public static final int C_NEMS_EXEC = C_NEMS_CLASS + 0x0004;
    public static final int C_NEMS_GETVALUE = C_NEMS_CLASS + 0x0005;
    public static final int C_NEMS_SETVALUE = C_NEMS_CLASS + 0x0006;

    public static final int FLIPPER_PAGE_THRESHOLD = 100;
    public static final String UPDATE_IS_ENABLE = "update_is_enable";
    public static final String UNINSTALL_IS_ENABLE = "uninstall_is_enable";

    public static final int RANDOM_AUDIO_COUNT = 10;
    public static final int C_ACT_FIND = 0;
    /**
     * The value is a single dot. String.split takes a regular expression, so passing this string
     * to split matches every character rather than only dots.
     */
    public static final String FILE_DOT = ".";
    public static final String BROAD_FLAG = "broadflag";

    public static final String HTML5_DATABASE_DIR = "databases";

    public static final String HTML5_GEOLOCATION_DIR = "geolocation";
    public static final String FILETEMPPATH = "temppath";
    /**
     * In the source, ".*\\(\\d+\\)" is the regex .*\(\d+\): any text followed by a run of digits
     * in parentheses. String.matches must match the whole string, so "report(2)" matches, while
     * "report(2).txt" and "report()" do not.
     */
    public static final String FILENAME_REGEX = ".*\\(\\d+\\)";
    public static final String EVENT_FLAG = "eventflag";
    /**
     * widget安装截取的信息
     */
    public static final String INTENET = "intent";
    public static final String WIDGET_START_BROAD = "widget.start";
    public static final String WIDGET_UPDATE_BROAD = "widget.update";
    /**
     * This is the same string as the platform's SMS_RECEIVED broadcast action, sent when a text
     * message arrives.
     */
    public static final String HIPPO_SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

}

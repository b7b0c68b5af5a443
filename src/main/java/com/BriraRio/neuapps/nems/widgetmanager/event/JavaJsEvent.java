/*
 * Carries one call between JavaScript and the framework: an event id, the target object's id, name
 * code and reference, an action code, fixed-size int, String and Object argument arrays, and one
 * return slot of each kind. The caller sizes the argument arrays once through the constructor,
 * fills them by index, and reads results back through the return getters. Index accessors never
 * throw for a bad index. Getters fall back to 0, "" or null, and setters return false. String
 * getters turn a null slot into "".
 */
package com.BriraRio.neuapps.nems.widgetmanager.event;

/**
 * JavaScript 与 NemsForAndroid 框架通信消息包（容纳该数据包需要的资源，不可超过容纳的资源）
 */
public class JavaJsEvent
{
    private int       mEventId    = 0;            // 事件Id      
    private int       mObjectId   = 0;            // 被测对象Id      
    private int       mObjectName = 0;            // 被测对象名称      
    private Object    mObject     = null;         // 被测对象  
    private int       mAction     = 0;            // 控制权转移类别 
    private int[]     mIntArg     = null;         // 整型的输入参数列表
    private String[]  mStrArg     = null;         // 字符串型的输入参数列表（二进制数据使用此类型）
    private Object[]  mObjArg     = null;         // 其他类型的输入参数列表（仅对象使用此类型）
  
    private int       mIntRet     = 0;            // 整型的返回参数值
    private String    mStrRet     = null;         // 字符串型的返回参数值（二进制数据使用此类型）
    private Object    mObjRet     = null;         // 其他类型的返回参数值（仅对象使用此类型）
  
    /**
     * 构造函数，各参数数目被限制在 0 到 100 之间
     * @param intSum 整型的输入参数数目
     * @param strSum 字符串型的输入参数数目（二进制数据使用此类型）
     * @param objSum 其他类型的输入参数数目（仅对象使用此类型）
     */
    public JavaJsEvent(int intSum, int strSum, int objSum)
    {
      // Each count is clamped to 0..100 before allocation. For example, new JavaJsEvent(-5, 250,
      // 3) yields arrays of lengths 0, 100 and 3. The arrays are never null afterwards, and their
      // sizes never change.
      int maxArraySum = 100;
      
      if ( intSum < 0 )
      {
        intSum = 0;
      }
      if ( intSum > maxArraySum )
      {
        intSum = maxArraySum;
      }
      
      if ( strSum < 0 )
      {
        strSum = 0;
      }
      if ( strSum > maxArraySum )
      {
        strSum = maxArraySum;
      }
      
      if ( objSum < 0 )
      {
        objSum = 0;
      }
      if ( objSum > maxArraySum )
      {
        objSum = maxArraySum;
      }
      
      this.mIntArg = new int[intSum];
      this.mStrArg = new String[strSum];
      this.mObjArg = new Object[objSum];
    }

    public int getEventId()
    {
      return this.mEventId;
    }
  
    public void setEventId(int eventId)
    {
      this.mEventId = eventId;
    }
  
    public int getObjectId()
    {
      return this.mObjectId;
    }
  
    public void setObjectId(int objectId)
    {
      this.mObjectId = objectId;
    }

    public int getObjectName()
    {
      return this.mObjectName;
    }
  
    public void setObjectName(int objectName)
    {
      this.mObjectName = objectName;
    }
  
    public Object getObject()
    {
      return this.mObject;
    }
  
    public void setObject(Object object)
    {
      this.mObject = object;
    }
  
    public int getAction()
    {
      return this.mAction;
    }
  
    public void setAction(int action)
    {
      this.mAction = action;
    }

    public int getIntArgSum()
    {
      // The constructor always allocates the array, so this returns the clamped length from
      // construction.
      return this.mIntArg == null ? 0 : this.mIntArg.length;
    }
    
    public int getIntArg(int index)
    {
      // Both -1 and length fail the range check, so any invalid index reads as 0. That looks the
      // same as a slot that holds 0 or was never set.
      return ( -1 < index && index < this.mIntArg.length ) ? this.mIntArg[index] : 0;
    }
    
    public boolean setIntArg(int index, int value)
    {
      boolean result = false;
      
      // For an index outside 0..length-1, this returns false and leaves the array unchanged.
      if ( -1 < index && index < this.mIntArg.length )
      {
        this.mIntArg[index] = value;
        result = true;
      }
      
      return result;
    }
    
    public int getStrArgSum()
    {
      return this.mStrArg == null ? 0 : this.mStrArg.length;
    }
    
    public String getStrArg(int index)
    {
      // An out-of-range index and a never-set slot both end up as null here. The next line then
      // turns that null into "".
      String value = ( -1 < index && index < this.mStrArg.length ) ? this.mStrArg[index] : null;
      
      return value == null ? "" : value;
    }
    
    public boolean setStrArg(int index, String value)
    {
      boolean result = false;
      
      if ( -1 < index && index < this.mStrArg.length )
      {
        this.mStrArg[index] = value;
        result = true;
      }
      
      return result;
    }

    public Object getObjArg(int index)
    {
      // An out-of-range index and an unset slot both return null.
      return ( -1 < index && index < this.mObjArg.length ) ? this.mObjArg[index] : null;
    }
    
    public boolean setObjArg(int index, Object value)
    {
      boolean result = false;
      
      // The same bounds rule applies as for the int and String setters. On a bad index this
      // returns false and stores nothing.
      if ( -1 < index && index < this.mObjArg.length )
      {
        this.mObjArg[index] = value;
        result = true;
      }
      
      return result;
    }
    
    public int getIntRet()
    {
      return this.mIntRet;
    }
  
    public void setIntRet(int ret)
    {
      this.mIntRet = ret;
    }
  
    public String getStrRet()
    {
      // A never-set or null string result reads back as "", so callers need no null check.
      return this.mStrRet == null ? "" : this.mStrRet;
    }
  
    public void setStrRet(String ret)
    {
      this.mStrRet = ret;
    }

    public Object getObjRet()
    {
      return this.mObjRet;
    }
  
    public void setObjRet(Object ret)
    {
      this.mObjRet = ret;
    }
}

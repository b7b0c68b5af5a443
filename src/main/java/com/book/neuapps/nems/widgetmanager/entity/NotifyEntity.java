/*
 * Serializable holder pairing a status string with an arbitrary object, both stored and returned
 * as given without checks.
 */
package com.book.neuapps.nems.widgetmanager.entity;

public class NotifyEntity extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	private String strStatus = null;
	/**
	 * Typed as Object, so callers must cast it back to its real type.
	 */
	private Object objBusinessObj = null;

	public String getStrStatus()
	{
		return this.strStatus;
	}

	public void setStrStatus(String status)
	{
		this.strStatus = status;
	}

	public Object getObjBusinessObj()
	{
		return this.objBusinessObj;
	}

	public void setObjBusinessObj(Object businessObj)
	{
		this.objBusinessObj = businessObj;
	}

}

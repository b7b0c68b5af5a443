/*
 * Serializable base for the widget entities, carrying a root element name that each subclass sets
 * for itself.
 */
package com.book.neuapps.nems.widgetmanager.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String m_sRootName = null;

	public String getRootName()
	{
		return this.m_sRootName;
	}

	public void setRootName(String rootName)
	{
		this.m_sRootName = rootName;
	}
	
	
}

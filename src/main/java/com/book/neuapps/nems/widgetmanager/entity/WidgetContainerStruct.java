/*
 * Ordered list of WidgetEntity objects that the parsers fill by calling putPageWidget in document
 * order.
 */
package com.book.neuapps.nems.widgetmanager.entity;

import java.util.LinkedList;

public class WidgetContainerStruct
{
	private LinkedList<WidgetEntity> m_oWidgetEntitys = new LinkedList<WidgetEntity>();
    public void putPageWidget(WidgetEntity oWidgetEntity)
    {
    	this.m_oWidgetEntitys.add(oWidgetEntity);
    }

    /**
     * Removing an index shifts every later entry down by one.
     */
    public void deleteWidgetEntity(int position)
    {
    	this.m_oWidgetEntitys.remove(position);
    }

    public WidgetEntity getWidgetEntity(Integer position)
    {
    	return this.m_oWidgetEntitys.get(position);
    }

    /**
     * Returns the live list, so changes made through it alter this container.
     */
    public LinkedList<WidgetEntity> getWidgetEntitys()
    {
    	return this.m_oWidgetEntitys;  
    }

    public void setWidgetEntitys(LinkedList<WidgetEntity> pageWidgets)
    {
		this.m_oWidgetEntitys = pageWidgets;
	}

}

package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

/**
 * Callers cast the returned object to the type the implementation builds.
 */
public interface IParser {

	/**
	 * parse the specific xml file
	 */
	public Object parse() throws Exception;
	
}

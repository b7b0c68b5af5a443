/*
 * Concrete widget activity that takes all of its behaviour unchanged from WidgetActivityBase.
 */
package com.BriraRio.neuapps.nems.widgetmanager.widget;

public class WidgetActivity00 extends WidgetActivityBase {
}

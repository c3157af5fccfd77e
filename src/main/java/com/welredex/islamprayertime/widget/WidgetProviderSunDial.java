/*
 * Adds nothing to BaseWidgetProvider; WidgetService uses its class to find sundial widgets.
 */
package com.welredex.islamprayertime.widget;

public class WidgetProviderSunDial extends BaseWidgetProvider {
}

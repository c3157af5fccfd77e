/*
 * Checks that WidgetListViewModel lists the placed widgets as pairs of widget id and initial
 * layout, built on the widgets that WidgetTestApp.place binds.
 */
package com.welredex.widgets

import com.welredex.islamprayertime.R
import com.welredex.widgets.WidgetTestApp.place
import com.welredex.widgets.providers.WidgetProviderSeven
import com.welredex.widgets.providers.WidgetProviderTwo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import widget2.WidgetListViewModel

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {
    @Before
    fun start() = WidgetTestApp.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun pickerListsThePlacedWidgetsWithTheirLayouts() {
        val seven = place(WidgetProviderSeven::class.java, R.layout.widget_seven)
        val two = place(WidgetProviderTwo::class.java, R.layout.widget_two)
        // Ids rise with each place call, so the expected order is ascending id, which here is also
        // the order of placement.
        assertEquals(listOf(seven to R.layout.widget_seven, two to R.layout.widget_two), WidgetListViewModel(TestApp.app).widgets)
    }
}

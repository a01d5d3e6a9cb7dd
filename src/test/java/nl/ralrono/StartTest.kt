/*
 * Checks the two ways the app can start. A splash screen with no stored employee hands over to
 * LoginScreen and registers one device. A started dashboard holds the logged-in employee and a
 * non-empty employee list in CoreDataStorage, and it is not finishing.
 */
package nl.ralrono

import nl.ralrono.core.controller.LoginScreen
import nl.ralrono.core.controller.SplashScreen
import nl.ralrono.core.helper.CoreDataStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun withoutStoredEmployeeTheLoginScreenOpens() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        waitUntil { shadowOf(splash).nextStartedActivity?.component?.className == LoginScreen::class.java.name }
        assertEquals(1, backend.collection("devices").size())
    }

    @Test
    fun withStoredEmployeeTheDashboardOpensWithUserAndData() {
        val dashboard = startDashboard()
        assertEquals("emp_1", CoreDataStorage.loggedUser.employee._id)
        assertEquals(false, CoreDataStorage.employees.isEmpty())
        assertEquals(false, dashboard.isFinishing)
    }
}

package ru.jalleto.panandroid

import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start as the host runs it. Also the README's start command: it writes a screenshot of the
 * activity window to target/start.png and prints its path.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() = AppTestSupport.freshBackend()

    @Test
    fun start() {
        val activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        val storage = AppTestSupport.storageDir()
        AppTestSupport.waitFor { File(storage, "map_path_shell/shell.ini").exists() }

        assertTrue(File(storage, "install_maps/noginsk/noginsk.sit").isFile)
        assertTrue(File(storage, "common_rsc/service.rsc").isFile)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mapWindow).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutBtScale).visibility)
        println("Screenshot: " + AppTestSupport.screenshot(activity, "start"))
    }
}

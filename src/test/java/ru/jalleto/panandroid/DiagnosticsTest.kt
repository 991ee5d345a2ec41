/*
 * Drives the diagnostics screen through the app itself. setUp ticks the logging box, opens the
 * demo map and zooms once so that engine calls get recorded, then unticks the box, leaving one log
 * file in the cache folder for each test. The tests read that file and find it in the screen's
 * list, export it through a create-document picker whose result points at a test content provider,
 * and delete it after a confirmation dialog that is first cancelled and then accepted.
 */
package ru.jalleto.panandroid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.jalleto.panandroid.AppTestSupport.row
import ru.jalleto.panandroid.AppTestSupport.tap

/** The engine's diagnostics log: switched on and off, listed, exported, deleted after asking. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    private lateinit var activity: MainCoordinatorActivity
    /**
     * A getter, so the folder is listed again on every use; the !! fails the test when the folder
     * does not exist.
     */
    private val logs get() = File(activity.cacheDir, "diagnostic_logs").listFiles()!!.toList()

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        AppTestSupport.chooseMenuItem(activity, R.id.nav_diagnostics)
        // Logging is switched on before the map is opened, so the open call itself is written to
        // the log.
        activity.findViewById<CheckBox>(R.id.diag_cb_activate).performClick()
        AppTestSupport.openDemoMap(activity)
        activity.findViewById<View>(R.id.bt_scale_increase).performClick()
        AppTestSupport.settle()
        AppTestSupport.chooseMenuItem(activity, R.id.nav_diagnostics)
        // Returning to the screen must still show the box ticked. The click that follows unticks
        // it, which ends the log.
        assertTrue(activity.findViewById<CheckBox>(R.id.diag_cb_activate).isChecked)
        activity.findViewById<CheckBox>(R.id.diag_cb_activate).performClick()
    }

    @Test
    fun theLogHoldsTheEngineCallsAndIsListed() {
        // single() fails when setUp left no log or more than one.
        val log = logs.single()
        assertTrue(log.name.matches(Regex("mapview_\\d{8}_\\d{4}\\.log")))
        val lines = log.readLines()
        assertTrue(lines.any { it.startsWith("jniMapOpenAnyData ") && it.endsWith("noginsk.sit") })
        assertTrue(lines.any { it.startsWith("jniMapSetViewScale ") })
        // Unticking writes the stop call, and nothing may come after it.
        assertEquals("jniMapStopDiagnostics", lines.last())
        row(activity, R.id.diag_rec_view, log.name)
    }

    @Test
    fun exportCopiesTheLogToThePickedDocument() {
        val log = logs.single()
        tap(row(activity, R.id.diag_rec_view, log.name), R.id.diag_le_button_export)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        assertEquals(log.name, picker.intent.getStringExtra(Intent.EXTRA_TITLE))

        Robolectric.setupContentProvider(TestFilesProvider::class.java, "test.files")
        val target = File(activity.filesDir, "exported.log")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.files" + target.path)))
        AppTestSupport.settle()
        // The export must be a byte-for-byte copy of the log.
        assertArrayEquals(log.readBytes(), target.readBytes())
    }

    @Test
    fun deleteAsksFirst() {
        val log = logs.single()
        tap(row(activity, R.id.diag_rec_view, log.name), R.id.diag_le_button_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppTestSupport.settle()
        // The negative button must leave the file in place.
        assertTrue(log.exists())

        tap(row(activity, R.id.diag_rec_view, log.name), R.id.diag_le_button_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.settle()
        assertFalse(log.exists())
        // After the positive answer the file is gone and the list has no rows left.
        assertEquals(0, AppTestSupport.rowTexts(activity, R.id.diag_rec_view).size)
    }
}

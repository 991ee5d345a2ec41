package ru.jalleto.panandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * Helpers of the tests: a fresh backend for each test, the activity started as the host starts it,
 * and waiting until the main looper, the task executor and the background threads are done.
 */
object AppTestSupport {

    /**
     * MapViewModel and AppDatabase live for the process; each test starts with new ones. The
     * device's external storage is mounted (Robolectric's default is "removed").
     */
    fun freshBackend() {
        val instance = MapViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        // the old backend's timer and executor stop, so they no longer reach the engine
        (instance.get(null) as MapViewModel?)?.mapTaskManager?.let { old ->
            (field(old, "timerAdjust") as java.util.Timer).cancel()
            (field(old, "taskExecutor") as ExecutorService).shutdownNow()
        }
        instance.set(null, null)
        AppDatabase.destroyInstance()
        ShadowEnvironment.setExternalStorageState(storageDir(), Environment.MEDIA_MOUNTED)
    }

    fun storageDir(): File = ApplicationProvider.getApplicationContext<Context>().getExternalFilesDir(null)!!

    /** The launcher activity, started and resumed as the host starts it. */
    fun startActivity(): ActivityScenario<MainCoordinatorActivity> {
        val scenario = ActivityScenario.launch(MainCoordinatorActivity::class.java)
        settle()
        return scenario
    }

    fun activityOf(scenario: ActivityScenario<MainCoordinatorActivity>): MainCoordinatorActivity {
        var activity: MainCoordinatorActivity? = null
        scenario.onActivity { activity = it }
        return activity!!
    }

    /** A private field of the task manager. */
    fun field(manager: MapTaskManager, name: String): Any =
        MapTaskManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(manager)!!

    private fun executor() = field(MapViewModel.getInstance().mapTaskManager, "taskExecutor") as ExecutorService

    /** Runs the main looper and waits for the task executor until both have nothing left. */
    fun settle(rounds: Int = 6) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            executor().submit {}.get()
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (running the main looper) until the condition holds, at most about ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            settle(1)
            Thread.sleep(20)
        }
        check(condition()) { "condition not reached" }
    }

    /** Chooses an item of the left menu, as a tap on it does. */
    fun chooseMenuItem(activity: MainCoordinatorActivity, itemId: Int) {
        activity.findViewById<NavigationView>(R.id.new_nav_view).menu.performIdentifierAction(itemId, 0)
        settle()
    }

    /** The row of a list that shows the text, laid out as on screen. */
    fun row(activity: MainCoordinatorActivity, listId: Int, text: String): View {
        val list = activity.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (texts(child).contains(text)) return child
        }
        throw AssertionError("no row '$text' in ${(0 until list.childCount).map { texts(list.getChildAt(it)) }}")
    }

    fun rowTexts(activity: MainCoordinatorActivity, listId: Int): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps a row's view (the row itself when viewId is 0) and lets the app settle. */
    fun tap(row: View, viewId: Int = 0) {
        (if (viewId == 0) (row as ViewGroup).getChildAt(0) else row.findViewById<View>(viewId)).performClick()
        settle()
    }

    /** Opens the demo map as a user does: storage screen, install_maps, noginsk, the map file. */
    fun openDemoMap(activity: MainCoordinatorActivity) {
        waitFor { File(storageDir(), "install_maps/noginsk/noginsk.sit").exists() }
        chooseMenuItem(activity, R.id.nav_storage)
        tap(row(activity, R.id.storage_listview, "install_maps"))
        tap(row(activity, R.id.storage_listview, "noginsk"))
        tap(row(activity, R.id.storage_listview, "noginsk.sit"))
        waitFor { MapViewModel.getInstance().mapAccess.isValid }
        settle()
    }

    /** Opens the demo map and centres the view on its church (plane 6192000, 7492000). */
    fun openDemoOnChurch(activity: MainCoordinatorActivity) {
        openDemoMap(activity)
        val mapAccess = MapViewModel.getInstance().mapAccess
        val church = mapAccess.coordinatesPlaneToPicture(6192000.0, 7492000.0)!!
        mapAccess.setCenterPoint(church.xB.toInt(), church.yL.toInt())
        MapViewModel.getInstance().mapTaskManager.onUpdateDocumentState()
        settle()
    }

    /** The message of the dialog on screen, if any. */
    fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun screenshot(activity: AppCompatActivity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", "$name.png").absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

/** Serves files as content URIs (content://test.files/<path>), as a document picker's provider does. */
class TestFilesProvider : ContentProvider() {
    override fun onCreate() = true
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.parseMode(mode))
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
    override fun getType(uri: Uri) = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

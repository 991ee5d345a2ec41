package ru.jalleto.panandroid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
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
        MapViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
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

    private fun executor(): ExecutorService =
        MapTaskManager::class.java.getDeclaredField("taskExecutor").apply { isAccessible = true }
            .get(MapViewModel.getInstance().mapTaskManager) as ExecutorService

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

    fun screenshot(activity: AppCompatActivity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", "$name.png").absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}

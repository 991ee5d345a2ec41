/*
 * Hosts the app's drawer, toolbar and navigation graph, measures the screen once at creation and
 * hands its size and dpi to the shared MapAccess, and acts as the UI callback for the shared
 * MapTaskManager. The manager reaches the activity through MapActivityInterface only while it is
 * registered: onCreate and onResume register it, and onPause clears it. Toasts, progress updates
 * and alert dialogs are posted with runOnUiThread, so the manager may call them from any thread.
 * Two-button dialogs park their callback in one field that a shared click listener reads once and
 * then empties.
 */
package ru.jalleto.panandroid

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView

import ru.jalleto.panandroid.databinding.ActivityMainCoordinatorBinding
import ru.jalleto.panandroid.internals.MapTaskManager
import ru.jalleto.panandroid.ui.fragments.PasswordFragment

class MainCoordinatorActivity : AppCompatActivity(), MapTaskManager.MainActivityInterface {

    private lateinit var binding: ActivityMainCoordinatorBinding

    private lateinit var appBarConfiguration: AppBarConfiguration

    private lateinit var mapTaskManager: MapTaskManager
    /**
     * A single slot for the callback of the most recent dialog, so a newer dialog call replaces a
     * callback still waiting on an older dialog.
     */
    private var buttonsCallbackForCurrentCall: MapTaskManager.AlertDialogInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mapViewModel = MapViewModel.getInstance()   //общая вьюмодель, создается один раз за запуск приложения
        mapTaskManager = mapViewModel.mapTaskManager
        mapViewModel.setApplicationContext(applicationContext)

        binding = ActivityMainCoordinatorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)

        val navView: NavigationView = binding.newNavView

        //снимаем полупрозрачный статус-бар и полноэкранный режим
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Registered here so the manager can reach the activity from creation onward; onPause
        // clears it and onResume sets it again.
        mapTaskManager.setMainActivityInterface(this)

        //получили размеры экрана
        val realDm = DisplayMetrics()
        var screenWidth = 0L
        var screenHeight = 0L

        // On API 30 and later the pixel size comes from the maximum window bounds, and realDm is
        // filled only to read dpi; older versions take both from the default display. If display
        // is null, realDm keeps its default fields, so the dpi values stay at zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(realDm)
            val metrics = windowManager.maximumWindowMetrics
            screenWidth = metrics.bounds.width().toLong()
            screenHeight = metrics.bounds.height().toLong()
        } else {
            windowManager.defaultDisplay.getRealMetrics(realDm)
            screenWidth = realDm.widthPixels.toLong()
            screenHeight = realDm.heightPixels.toLong()
        }

        var xdpi = realDm.xdpi.toDouble()
        var ydpi = realDm.ydpi.toDouble()

        //для AYYA T1 с шириной экрана 720 подставляем фиксированные значения dpi
        val deviceModel = Build.MODEL
        // All three tests must pass, and the model match ignores case. For example, a matching
        // model with width 720 and xdpi 320 gets the fixed pair, but the same model with width
        // 1080 keeps the measured values.
        if (deviceModel.startsWith("AYYA T1", true) && screenWidth == 720L && xdpi > 300) {
            xdpi = 261.257
            ydpi = 258.853
        }

        // The same MapAccess instance that the shared MapTaskManager was built with, so the size
        // and dpi set here are visible on the manager's side.
        var mapAccess = mapViewModel.mapAccess
        mapAccess.setScreenSize(screenWidth, screenHeight) //передали размеры экрана
        mapAccess.setScreenDpi(xdpi, ydpi) //и dpi экрана

        Log.i("MAINCOORD", "xdpi: ${xdpi}, ydpi: ${ydpi}, width: ${screenWidth}, height: ${screenHeight}")

        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(R.id.map_view_task), binding.drawerLayout)

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs clickBackButton and is handled there, so super does not navigate up as well.
        if (item.itemId == android.R.id.home) {
            clickBackButton()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * With the drawer in appBarConfiguration, navigateUp on the top-level map destination opens
     * the drawer instead of popping a destination.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onResume() {
        mapTaskManager.setMainActivityInterface(this)

        super.onResume()
    }

    override fun onPause() {
        // While the activity is not in the foreground the manager holds null, so it cannot show
        // toasts, progress or dialogs on a paused activity.
        mapTaskManager.setMainActivityInterface(null)

        super.onPause()
    }

    override fun showToast(text: String, isLongDuration: Boolean) {
        runOnUiThread { Toast.makeText(applicationContext, text, if (isLongDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    }

    override fun setProgressBar(progressTitle: String, progress: Int) {
        runOnUiThread {
            // -1 is the hide signal. Any other value shows the bar on a 0–100 scale, so 40 fills
            // 40 percent, and ProgressBar clamps values above max to full.
            if (progress == -1) {
                binding.appBarMain.layoutProgressBar.visibility = View.GONE
            }
            else {
                binding.appBarMain.layoutProgressBar.visibility = View.VISIBLE
                binding.appBarMain.progressTitle.text = progressTitle
                binding.appBarMain.progressBar.max = 100
                binding.appBarMain.progressBar.progress = progress
            }
        }
    }

    override fun showFullscreenFragment(menuId: Int) {
        // menuId is passed straight to navigate, so it must be a destination or action ID in the
        // main navigation graph.
        findNavController(R.id.nav_host_fragment_content_main).navigate(menuId)
    }

    override fun showLeftMenu() {
        binding.drawerLayout.open()
    }

    override fun showAlertDialogOneButton(titleResId: Int, message: String, buttonResId: Int) {
        // Cleared so a click on this dialog cannot fire a callback left over from an earlier
        // two-button dialog.
        buttonsCallbackForCurrentCall = null    //у диалога с одной кнопкой колбэка нет

        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this).setTitle(titleResId).setMessage(message)
                .setPositiveButton(buttonResId, onAlertDialogButtonClick)
            builder.create().show()
        }
    }

    override fun showAlertDialogTwoButtons(titleResId: Int, message: String, buttonPositiveResId: Int,
                                           buttonNegativeResId: Int, buttonCallback: MapTaskManager.AlertDialogInterface) {
        buttonsCallbackForCurrentCall = buttonCallback

        runOnUiThread {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this).setTitle(titleResId).setMessage(message)
                .setPositiveButton(buttonPositiveResId, onAlertDialogButtonClick)
                .setNegativeButton(buttonNegativeResId, onAlertDialogButtonClick)
            builder.create().show()
        }
    }

    private val onAlertDialogButtonClick = DialogInterface.OnClickListener { _, button ->
            val callback = buttonsCallbackForCurrentCall
            buttonsCallbackForCurrentCall = null
            if (callback != null) {
                // Only the positive and negative buttons are routed. Dismissing a dialog without
                // pressing a button never reaches this listener, so its callback stays stored
                // until the next dialog call.
                when (button) {
                    AlertDialog.BUTTON_POSITIVE -> callback.onPositiveButtonClicked()
                    AlertDialog.BUTTON_NEGATIVE -> callback.onNegativeButtonClicked()
                }
            }
    }

    override fun showPasswordDialog(passwordQuest: String, callback: (String) -> Unit) {
        // PasswordFragment is shown as a dialog under the "pwd_dialog" tag, and the caller's
        // callback is handed to it unchanged.
        PasswordFragment(passwordQuest, callback).show(supportFragmentManager, "pwd_dialog")
    }

    override fun clickBackButton() {
        // Shared by the toolbar home button and by the manager, so both follow the same back
        // handling.
        this.onBackPressed()
    }
}

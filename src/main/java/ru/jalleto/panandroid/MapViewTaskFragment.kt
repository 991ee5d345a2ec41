/*
 * Shows the map task screen with a bottom sheet that starts hidden, and gives the shared
 * MapTaskManager control over that sheet while the fragment is resumed. The manager can change the
 * sheet's state and navigate the nested nav host inside the sheet. When the sheet reaches the
 * hidden state, the fragment reports it back through bottomSheetClosed. The activity's action bar
 * is hidden while this screen is in the foreground and shown again on pause.
 */
package ru.jalleto.panandroid

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.material.bottomsheet.BottomSheetBehavior

import ru.jalleto.panandroid.internals.MapTaskManager

class MapViewTaskFragment : Fragment(), MapTaskManager.MapTaskFragmentInterface {

    private lateinit var mapTaskManager: MapTaskManager

    private lateinit var bottomSheetLayout: FrameLayout

    /**
     * Only the hidden state goes to the manager, whether the user swipes the sheet away or
     * setBottomSheetState hides it. Other states are only logged.
     */
    val bottomSheetCallBack = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            Log.i("MAIN_COORD", "new state is: ${newState}")
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                mapTaskManager.bottomSheetClosed()
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //получили бэкэнд
        val viewModel = MapViewModel.getInstance()
        // The same singleton the activity uses, so both talk to one MapTaskManager.
        mapTaskManager = viewModel.mapTaskManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_map_view_task, container, false)

        bottomSheetLayout = view.findViewById<FrameLayout>(R.id.bottom_sheet)
        BottomSheetBehavior.from(bottomSheetLayout).also { bsBhv ->
            bsBhv.addBottomSheetCallback(bottomSheetCallBack)
            // The callback is attached before the initial hide, so every later state change is
            // observed.
            bsBhv.state = BottomSheetBehavior.STATE_HIDDEN
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts only from onResume to onPause, so the manager cannot drive the sheet
        // of a fragment that is not visible.
        mapTaskManager.setMapTaskFragmentInterface(this)

        val mainActivity = (activity as AppCompatActivity)
        mainActivity.supportActionBar?.hide()
    }

    override fun onPause() {
        super.onPause()
        mapTaskManager.setMapTaskFragmentInterface(null)

        val mainActivity = (activity as AppCompatActivity)
        mainActivity.supportActionBar?.show()
    }

    override fun setBottomSheetState(newState: Int) {
        // The behavior is looked up again from the stored layout on each call. newState must be
        // one of the BottomSheetBehavior state constants, such as STATE_EXPANDED.
        val bottomSheet: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from<FrameLayout>(bottomSheetLayout)
        bottomSheet.state = newState
    }

    override fun showFragmentWithBundleOnBottomSheet(fragmentId: Int, bundle: Bundle?, isAddToBackstack: Boolean) {
        val mainActivity = (activity as AppCompatActivity)
        // This is the nested nav host inside the bottom sheet, not the main one. It is found
        // through the activity, and the bundle may be null.
        val navController = Navigation.findNavController(mainActivity, R.id.nav_host_fragment_content_bottom)
        navController.navigate(fragmentId, bundle)
    }
}

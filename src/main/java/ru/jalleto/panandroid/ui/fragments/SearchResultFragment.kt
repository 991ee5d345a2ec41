/*
 * Shows the map objects found inside a rectangular plane frame that arrives in the fragment
 * arguments. readArgs turns the arguments into a DFRAME. onViewCreated then ties a
 * SearchResultViewModel to the search task of the shared MapTaskManager, connects the view model's
 * list to the RecyclerView adapter, and starts a frame search only when a complete frame was read.
 * The argument keys match the ones SearchResultTask writes when the map is tapped.
 */
package ru.jalleto.panandroid.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import ru.jalleto.panandroid.JniMapAccess
import ru.jalleto.panandroid.MapViewModel
import ru.jalleto.panandroid.R
import ru.jalleto.panandroid.internals.MapTaskManager
import ru.jalleto.panandroid.ui.objectlist.ObjectListAdapter
import ru.jalleto.panandroid.ui.objectlist.ObjectListElement

class SearchResultFragment : Fragment() {

    companion object {
        fun newInstance() = SearchResultFragment()
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var objectListAdapter: ObjectListAdapter

    private lateinit var viewModel: SearchResultViewModel
    private var searchDFRAME: JniMapAccess.DFRAME? = null
    private var isFrameSelect: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.arguments?.let { readArgs(it) }
        return inflater.inflate(R.layout.search_result_fragment, container, false)
    }

    /**
     * A frame is accepted only if SEARCH_BY_FRAME is 1 and all four coordinate keys are present.
     * If any coordinate key is missing, isFrameSelect drops back to false and searchDFRAME is left
     * as it was.
     */
    private fun readArgs(args: Bundle) {
        if (args.containsKey("SEARCH_BY_FRAME")) {
            if (args.getInt("SEARCH_BY_FRAME") == 1)
                this.isFrameSelect = true
            if (isFrameSelect) {
                if (
                    !args.containsKey("SEARCH_FRAME_X1")
                     || !args.containsKey("SEARCH_FRAME_X2")
                     || !args.containsKey("SEARCH_FRAME_Y1")
                     || !args.containsKey("SEARCH_FRAME_Y2")
                )
                    isFrameSelect = false
                else {
                    val x1 = args.getDouble("SEARCH_FRAME_X1")
                    val x2 = args.getDouble("SEARCH_FRAME_X2")
                    val y1 = args.getDouble("SEARCH_FRAME_Y1")
                    val y2 = args.getDouble("SEARCH_FRAME_Y2")
                    // The argument order is X1, X2, Y1, Y2, the same order SearchResultTask uses
                    // when it builds its own frame.
                    searchDFRAME = JniMapAccess.DFRAME(x1, x2, y1, y2)
                }
            }
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.arguments?.let{readArgs(it)}
        // A fixed UUID, so every instance of this fragment attaches to the same task.
        val taskUUID: UUID = MapTaskManager.SEARCH_RESULT_TASK_CONST_UUID
        viewModel = ViewModelProvider(this)[SearchResultViewModel::class.java]
        // This must run before newSearchByFrame, because the search reads the MapAccess that
        // setupMapTask stores. Without it the search posts an empty list.
        viewModel.setupMapTask(MapViewModel.getInstance().mapTaskManager, taskUUID)
        recyclerView = view.findViewById<RecyclerView>(R.id.seaResList)
        objectListAdapter = ObjectListAdapter( {item -> this.adapterOnButtonExpandClicked(item)} )
        recyclerView.setAdapter(objectListAdapter)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, even
        // if the fragment itself lives on.
        viewModel.lifeObjectList.observe(this.viewLifecycleOwner) { objectListAdapter.submitList(it) }
        // With no frame, no search runs and the adapter shows whatever list the view model already
        // holds, which starts out empty.
        searchDFRAME?.let{if (isFrameSelect) viewModel.newSearchByFrame(it)}
    }

    fun adapterOnButtonExpandClicked(listElement: ObjectListElement) {
        viewModel.elementExpandButtonClicked(listElement)
    }
}

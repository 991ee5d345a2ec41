/*
 * Robolectric tests of the storage screen and the map list. writeMap puts small text map documents
 * (NAME, SCALE, FRAME lines) under external_maps; the tests then move through screens with
 * chooseMenuItem and with taps on list rows found by their text, and check both mapAccess's layer
 * list and the rows on screen. The last test calls MapCloseTask directly with type codes 1, 2 and
 * 3 to close a site, a raster and the whole map.
 */
package ru.jalleto.panandroid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalleto.panandroid.AppTestSupport.row
import ru.jalleto.panandroid.AppTestSupport.rowTexts
import ru.jalleto.panandroid.AppTestSupport.tap
import ru.jalleto.panandroid.internals.MapCloseTask

/** The storage screen opens, appends, imports and deletes; the map list shows and closes layers. */
@RunWith(RobolectricTestRunner::class)
class StorageAndMapListTest {

    private lateinit var activity: MainCoordinatorActivity
    private val mapAccess get() = MapViewModel.getInstance().mapAccess

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
    }

    /**
     * Creates any missing parent folders first, so a new folder name works; returns the File so
     * that tests can pass its path to appendAnyData.
     */
    private fun writeMap(dir: String, name: String, text: String): File =
        File(AppTestSupport.storageDir(), "external_maps/$dir/$name").apply { parentFile!!.mkdirs(); writeText(text) }

    @Test
    fun opensTheDemoMapFromTheStorageScreen() {
        AppTestSupport.openDemoMap(activity)
        assertEquals(R.id.map_view_task, navController().currentDestination!!.id)
        assertEquals(listOf("Ногинск"), mapAccess.getMapList().map { it.getLayerName() })
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.layoutBtScale).visibility)
    }

    @Test
    fun appendsASecondDocumentAndReportsABrokenOne() {
        // lake.sit has a name, a positive scale, and a frame whose north and east exceed its south
        // and west; broken.sit has none of these.
        writeMap("extra", "lake.sit", "NAME Озеро\nSCALE 10000\nFRAME 6191000 7491000 6192000 7492000\n")
        writeMap("extra", "broken.sit", "not a map\n")
        AppTestSupport.openDemoMap(activity)
        AppTestSupport.chooseMenuItem(activity, R.id.nav_storage)
        // Each tap goes one folder deeper; tapping the .sit file while the demo map is open
        // appends it as a second layer after the first.
        tap(row(activity, R.id.storage_listview, "external_maps"))
        tap(row(activity, R.id.storage_listview, "extra"))
        tap(row(activity, R.id.storage_listview, "lake.sit"))
        assertEquals(listOf("Ногинск", "Озеро"), mapAccess.getMapList().map { it.getLayerName() })

        AppTestSupport.chooseMenuItem(activity, R.id.nav_storage)
        tap(row(activity, R.id.storage_listview, "external_maps"))
        tap(row(activity, R.id.storage_listview, "extra"))
        tap(row(activity, R.id.storage_listview, "broken.sit"))
        // `!!` fails the test if no dialog appeared; the layer count stays at 2 because the failed
        // append adds nothing.
        assertTrue(AppTestSupport.dialogMessage()!!.contains("broken.sit"))
        assertEquals(2, mapAccess.getMapList().size)
    }

    @Test
    fun importsAZipAndDeletesAFile() {
        val zip = File(activity.cacheDir, "river.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("river.sit"))
            it.write("NAME Река\nSCALE 10000\nFRAME 0 0 100 100\n".toByteArray())
        }
        // Registers a provider under the authority "test.files"; the picker result below is built
        // from that authority followed by the zip's path.
        Robolectric.setupContentProvider(TestFilesProvider::class.java, "test.files")
        AppTestSupport.chooseMenuItem(activity, R.id.nav_storage)
        row(activity, R.id.storage_listview, "install_maps")
        activity.findViewById<android.view.View>(R.id.storage_bt_add).performClick()
        // Captures the picker that the add button started; receiveResult then answers it with
        // RESULT_OK and the zip's URI, as if a user had picked the file.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://test.files" + zip.path)))
        // Waits until the zip's entry appears in a folder named after the zip, then settles so the
        // list shows it.
        AppTestSupport.waitFor { File(AppTestSupport.storageDir(), "external_maps/river/river.sit").exists() }
        AppTestSupport.settle()

        // The second argument taps the row's delete button instead of the row itself.
        tap(row(activity, R.id.storage_listview, "river.sit"), R.id.str_le_button_delete)
        assertFalse(File(AppTestSupport.storageDir(), "external_maps/river/river.sit").exists())
        assertTrue(rowTexts(activity, R.id.storage_listview).none { "river.sit" in it })
    }

    @Test
    fun mapListShowsTheLayersAndClosesOneAndAll() {
        val lake = writeMap("extra", "lake.sit", "NAME Озеро\nSCALE 10000\nFRAME 6191000 7491000 6192000 7492000\n")
        AppTestSupport.openDemoMap(activity)
        assertTrue(mapAccess.appendAnyData(lake.path))
        activity.findViewById<android.view.View>(R.id.bt_map_list).performClick()
        AppTestSupport.settle()
        assertEquals(R.id.bot_map_list, navController().currentDestination!!.id)
        // The append button leaves the map list; the toolbar's first ImageButton child is the up
        // arrow, which must go back exactly one screen.
        activity.findViewById<android.view.View>(R.id.ml_bt_append_map).performClick()
        AppTestSupport.settle()
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        AppTestSupport.settle()
        assertEquals("the up arrow goes back one screen", R.id.bot_map_list, navController().currentDestination!!.id)
        // A header row, then one row per layer with its name and its path under the storage
        // folder.
        assertEquals(listOf(listOf("Карты и слои"), listOf("Ногинск", "/install_maps/noginsk/noginsk.sit"),
            listOf("Озеро", "/external_maps/extra/lake.sit")), rowTexts(activity, R.id.mapListWidget))

        // Deleting Озеро leaves two rows: the header and Ногинск.
        tap(row(activity, R.id.mapListWidget, "Озеро"), R.id.mle_bt_delete)
        assertEquals(listOf("Ногинск"), mapAccess.getMapList().map { it.getLayerName() })
        assertEquals(2, rowTexts(activity, R.id.mapListWidget).size)

        // After close-all the map is invalid and the list is empty, including the header.
        activity.findViewById<android.view.View>(R.id.ml_bt_close_all).performClick()
        AppTestSupport.settle()
        assertFalse(mapAccess.isValid)
        assertEquals(0, rowTexts(activity, R.id.mapListWidget).size)
    }

    @Test
    fun closeTaskDispatchesByTypeAndIdentZeroClosesTheMap() {
        // An empty file ending in .rsw is enough for the append to count it as a raster.
        val raster = File(activity.cacheDir, "photo.rsw").apply { writeText("") }
        val lake = writeMap("extra", "lake.sit", "NAME Озеро\nSCALE 10000\nFRAME 6191000 7491000 6192000 7492000\n")
        AppTestSupport.openDemoMap(activity)
        mapAccess.appendAnyData(raster.path)
        mapAccess.appendAnyData(lake.path)
        val mainLayer = mapAccess.getMapList()[0]
        val lakeLayer = mapAccess.getMapList()[1]

        // Type 2 with number 1 closes the first raster, which empties the raster list.
        MapCloseTask(2, 1, mapAccess).run()
        assertEquals(0, mapAccess.getRasterList()!!.size)
        // Rebuilding the list must reuse the existing layer objects and leave the lake layer
        // active.
        mapAccess.updateMapList()
        assertSame("existing layer objects are kept", mainLayer, mapAccess.getMapList()[0])
        assertTrue(lakeLayer.isLayerActive())

        // Type 1 with the lake's layer ident closes only that site.
        MapCloseTask(1, lakeLayer.layerIdent(), mapAccess).run()
        assertFalse(lakeLayer.isLayerActive())
        // Type 3 with ident 0 closes the whole map, so mapAccess is no longer valid.
        MapCloseTask(3, 0, mapAccess).run()
        assertFalse(mapAccess.isValid)
    }

    /**
     * The main nav host, as opposed to the bottom sheet's host that SearchTest navigates in.
     */
    private fun navController() = androidx.navigation.Navigation.findNavController(activity, R.id.nav_host_fragment_content_main)
}

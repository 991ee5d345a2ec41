/*
 * Runs the app against a GisServerStub that serves a temporary folder holding a map at the top, an
 * empty folder, and a map two folders down. addConnection fills in and submits the connection
 * form, and storageRows opens the storage screen and returns the texts of its rows. The tests
 * check several things. A connection must survive a new backend and activity. A wrong password, a
 * closed port and a second entry for the same server must be refused. Browsing must prompt for an
 * unsaved password. The form must limit the port, and the engine must build the item list
 * correctly.
 */
package ru.jalleto.panandroid

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import java.io.File
import mapengine.GisServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalleto.panandroid.AppTestSupport.row
import ru.jalleto.panandroid.AppTestSupport.rowTexts
import ru.jalleto.panandroid.AppTestSupport.tap
import ru.jalleto.panandroid.internals.GisServerConnectInfo

/** GIS server connections: added, kept, browsed with the password prompt, opened from, deleted. */
@RunWith(RobolectricTestRunner::class)
class GisServerTest {

    @get:Rule
    val temp = TemporaryFolder()
    private lateinit var activity: MainCoordinatorActivity
    private lateinit var server: GisServerStub
    private val mapAccess get() = MapViewModel.getInstance().mapAccess

    @Before
    fun setUp() {
        val folder = temp.newFolder("gis")
        // Plain-text map headers served by the stub. The name differs from the demo map's, so a
        // map opened from the server can be told apart.
        File(folder, "noginsk.sit").writeText("NAME Ногинск (сервер)\nSCALE 25000\nFRAME 6190000 7490000 6194000 7495000\n")
        File(folder, "north").mkdir()
        // A second folder named north sits under south, so the listing must keep two items with
        // the same name apart.
        File(folder, "south/north").mkdirs()
        File(folder, "south/north/lake.sit").writeText("NAME Озеро\nSCALE 10000\nFRAME 0 0 100 100\n")
        // Port 0 is passed in, and the tests use server.port wherever a port to connect to is
        // needed. The login and password here are what addConnection has to type to succeed.
        server = GisServerStub(folder, "127.0.0.1", 0, "user", "secret")
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
    }

    @After
    fun tearDown() = server.close()

    private fun addConnection(name: String, port: Int, password: String, savePassword: Boolean) {
        AppTestSupport.chooseMenuItem(activity, R.id.nav_gis_server)
        activity.findViewById<EditText>(R.id.gis_text_display_name).setText(name)
        activity.findViewById<EditText>(R.id.gis_text_host_address).setText("127.0.0.1")
        activity.findViewById<EditText>(R.id.gis_text_host_port).setText(port.toString())
        activity.findViewById<EditText>(R.id.gis_text_login).setText("user")
        activity.findViewById<EditText>(R.id.gis_text_password).setText(password)
        // Sets the box directly instead of clicking it, so the wanted state holds whatever the
        // default is.
        activity.findViewById<CheckBox>(R.id.gis_chk_save_password).isChecked = savePassword
        activity.findViewById<View>(R.id.gis_but_add_connection).performClick()
        AppTestSupport.settle()
    }

    private fun storageRows(): List<List<String>> {
        AppTestSupport.chooseMenuItem(activity, R.id.nav_storage)
        return rowTexts(activity, R.id.storage_listview)
    }

    @Test
    fun anAddedConnectionIsKeptAcrossARestart() {
        addConnection("Портал", server.port, "secret", true)
        // A successful add navigates back to the map view destination.
        assertEquals(R.id.map_view_task, androidx.navigation.Navigation.findNavController(activity, R.id.nav_host_fragment_content_main).currentDestination!!.id)
        assertTrue(listOf("Портал") in storageRows())

        // A new backend and activity must still list the connection and report its password as
        // saved.
        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        assertTrue(listOf("Портал") in storageRows())
        assertTrue(mapAccess.getConnectionInfoByGlobalID(mapAccess.getConnectionRootItemList()[0].folderFullName)!!.savePass)
    }

    @Test
    fun aWrongPasswordAClosedPortAndADuplicateAreRefused() {
        addConnection("Чужой", server.port, "wrong", true)
        assertTrue(AppTestSupport.dialogMessage()!!.contains(activity.getString(R.string.gis_connection_error)))
        // Binding port 0 and closing the socket straight away gives a port with nothing listening
        // on it.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        addConnection("Закрытый", closed, "secret", true)
        assertTrue(AppTestSupport.dialogMessage()!!.contains(activity.getString(R.string.gis_connection_error)))
        // Neither failed attempt may leave a connection behind.
        assertEquals(0, mapAccess.getConnectionRootItemList().size)

        addConnection("Первый", server.port, "secret", true)
        addConnection("Второй", server.port, "secret", true)
        // The display names differ, so the duplicate is recognised by the server details and only
        // the first connection stays.
        assertEquals(activity.getString(R.string.gis_server_already_exists), AppTestSupport.dialogMessage())
        assertEquals(listOf("Первый"), mapAccess.getConnectionRootItemList().map { it.displayName })
    }

    @Test
    fun browsingAsksForThePasswordListsTheMapsAndOpensOne() {
        // The password is not saved, so browsing later must ask for it.
        addConnection("Портал", server.port, "secret", false)
        AppTestSupport.freshBackend()
        val scenario = AppTestSupport.startActivity()
        activity = AppTestSupport.activityOf(scenario)
        storageRows()
        tap(row(activity, R.id.storage_listview, "Портал"), R.id.str_le_button_expand2)
        // The prompt is open when the activity is recreated, and it must not come back. The tap is
        // then repeated on the new activity.
        scenario.recreate()
        AppTestSupport.settle()
        activity = AppTestSupport.activityOf(scenario)
        assertNull("a recreated prompt has no one to answer", activity.supportFragmentManager.findFragmentByTag("pwd_dialog"))
        storageRows()
        tap(row(activity, R.id.storage_listview, "Портал"), R.id.str_le_button_expand2)
        val dialog = activity.supportFragmentManager.findFragmentByTag("pwd_dialog") as DialogFragment
        // The prompt is a DialogFragment tagged pwd_dialog. Its view is filled in and confirmed
        // directly.
        dialog.requireView().findViewById<EditText>(R.id.pwd_edit_password).setText("secret")
        dialog.requireView().findViewById<View>(R.id.pwd_but_ok).performClick()
        AppTestSupport.settle()
        // The first three rows are skipped. The server's tree follows depth first, with each
        // folder just before its contents.
        assertEquals(listOf(listOf("Портал"), listOf("Карты"), listOf("noginsk.sit"), listOf("north"), listOf("south"),
            listOf("north"), listOf("lake.sit")), rowTexts(activity, R.id.storage_listview).drop(3))

        tap(row(activity, R.id.storage_listview, "noginsk.sit"))
        // Opening the map finishes asynchronously, so the test waits until the map access is
        // valid.
        AppTestSupport.waitFor { mapAccess.isValid }
        assertEquals(listOf("Ногинск (сервер)"), mapAccess.getMapList().map { it.getLayerName() })
    }

    @Test
    fun aDeletedConnectionIsGoneAfterARestart() {
        addConnection("Портал", server.port, "secret", false)
        storageRows()
        // Deleting asks nothing, and the row disappears at once.
        tap(row(activity, R.id.storage_listview, "Портал"), R.id.str_le_button_delete)
        assertFalse(rowTexts(activity, R.id.storage_listview).contains(listOf("Портал")))

        AppTestSupport.freshBackend()
        activity = AppTestSupport.activityOf(AppTestSupport.startActivity())
        assertEquals(0, mapAccess.getConnectionRootItemList().size)
    }

    @Test
    fun connectionRules() {
        AppTestSupport.chooseMenuItem(activity, R.id.nav_gis_server)
        val port = activity.findViewById<EditText>(R.id.gis_text_host_port)
        // The port field clamps its input: 70000 becomes 65535, and text that is not a number
        // becomes 0.
        port.setText("70000")
        assertEquals("65535", port.text.toString())
        port.setText("x")
        assertEquals("0", port.text.toString())

        // md5Hash must return 32 upper-case hex digits.
        assertEquals("00411460F7C92D2124A67EA0F4CB5F85", mapAccess.md5Hash("363"))
        // An empty, unsaved password with 0 as the last argument needs a password. A saved
        // password, or 7 as the last argument, does not.
        assertTrue(GisServerConnectInfo(0, "a", "h", 1, "u", "", false, 0).isNeedPassword())
        assertFalse(GisServerConnectInfo(0, "a", "h", 1, "u", "p", true, 0).isNeedPassword())
        assertFalse(GisServerConnectInfo(0, "a", "h", 1, "u", "", false, 7).isNeedPassword())
        // Each numeric file-type code maps to a storage type; the code 1 falls through to 0.
        assertEquals(listOf(2, 5, 3, 4, 0), listOf(5264208, 1515475021, 5722962, 5723213, 1).map { mapAccess.getStorageTypeByMapFilesType(it) })

        addConnection("Портал", server.port, "secret", true)
        val id = mapAccess.getConnectionRootItemList()[0].folderFullName
        // Folders get a running index before their name, so the two north folders have different
        // ids. Map files get the HOST# form instead.
        val rows = mapAccess.getConnectionItemList(id, 0, "Карты", 2)!!
        val base = "user@127.0.0.1:${server.port}/Карты"
        assertEquals(listOf(base, "HOST#127.0.0.1:${server.port}/noginsk.sit", "$base/0/north", "$base/1/south", "$base/2/north",
            "HOST#127.0.0.1:${server.port}/lake.sit"), rows.map { it.folderFullName })
        // The level starts from the 2 passed in and grows by one per step down the tree, so
        // lake.sit under south/north is at 5.
        assertEquals(listOf(2, 3, 3, 3, 4, 5), rows.map { it.level })
    }
}

/*
 * Exercises MapInternalStorage without the activity, except in the last test, which starts the
 * activity to check that demo maps are installed once. A listener records every progress value the
 * storage reports. zip builds an in-memory archive from name and text pairs. The tests cover
 * unpacking into the storage folder, refusing archives that are empty or whose entries climb out
 * of that folder, and counting, listing and typing map files by extension. They also cover turning
 * full paths into storage-relative names, and unpacking the demo maps again only when the stored
 * version changes.
 */
package ru.jalleto.panandroid

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalleto.panandroid.internals.MapInternalStorage
import ru.jalleto.panandroid.ui.fragments.MapViewFragment

/** The unpacking and the file rules that the first start and the storage screen rest on. */
@RunWith(RobolectricTestRunner::class)
class MapInternalStorageTest {

    private val progress = mutableListOf<Int>()
    /**
     * The listener is fixed at construction, but setContext must still be called in setUp before
     * any storage call.
     */
    private val storage = MapInternalStorage(object : MapInternalStorage.UnpackProgressInterface {
        override fun progressFile(progressTitle: String, progress: Int) { this@MapInternalStorageTest.progress.add(progress) }
    })

    @Before
    fun setUp() {
        AppTestSupport.freshBackend()
        storage.setContext(ApplicationProvider.getApplicationContext())
    }

    private fun zip(vararg entries: Pair<String, String?>): ByteArrayInputStream {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zos ->
            for ((name, text) in entries) {
                zos.putNextEntry(ZipEntry(name))
                // A null text gives an entry with no bytes, which is used for folder entries
                // ending in a slash.
                text?.let { zos.write(it.toByteArray()) }
                zos.closeEntry()
            }
        }
        return ByteArrayInputStream(bytes.toByteArray())
    }

    @Test
    fun unpacksFoldersAndFilesAndEndsTheProgress() {
        val to = storage.unpackZipFileToInternalStorage("/external_maps", "set", zip("sub/" to null, "sub/a.sit" to "A", "b.map" to "B"))
        assertEquals(File(AppTestSupport.storageDir(), "external_maps/set").path, to)
        assertEquals("A", File(to, "sub/a.sit").readText())
        assertEquals("B", File(to, "b.map").readText())
        // The last progress report is -1 once the unpacking has ended.
        assertEquals(-1, progress.last())
    }

    @Test
    fun refusesZipSlipAndEmptyArchives() {
        // An entry whose name climbs out with ../ makes the whole call return null, and nothing is
        // written outside the storage folder.
        assertNull(storage.unpackZipFileToInternalStorage("/external_maps", "evil", zip("../../outside.sit" to "X")))
        assertFalse(File(AppTestSupport.storageDir(), "outside.sit").exists())
        // An archive with no entries also gives null.
        assertNull(storage.unpackZipFileToInternalStorage("/external_maps", "empty", zip()))
    }

    @Test
    fun filtersAndTypesMapFiles() {
        val dir = File(AppTestSupport.storageDir(), "external_maps/f").apply { mkdirs() }
        listOf("a.SIT", "b.rsw", "c.mtw", "d.mpt", "e.txt").forEach { File(dir, it).writeText("") }
        File(dir, "inner").mkdir()
        // Four of the five files count, including the upper-case .SIT. The .txt file and the
        // subfolder are left out.
        assertEquals(4, storage.countSupportedMapFilesInFolder(dir.path))
        assertEquals(listOf("${dir.path}/inner"), storage.findFoldersInFolder(dir.path))
        // With true passed, the listing has five entries, one more than the count above.
        assertEquals(5, storage.findSupportedMapsNameInFolder(dir.path, true).size)
        assertEquals(listOf(2, 3, 4, 5, 0), listOf("a.SIT", "b.rsw", "c.mtw", "d.mpt", "e.txt").map { storage.getFileTypeForName(it) })
        // Paths under the storage folder become names relative to its root. HOST# names pass
        // unchanged, and paths elsewhere give null.
        assertEquals("/external_maps/f/a.SIT", storage.getShortNameByFullName("${dir.path}/a.SIT"))
        assertEquals("HOST#h:1/m.sit", storage.getShortNameByFullName("HOST#h:1/m.sit"))
        assertNull(storage.getShortNameByFullName("/elsewhere/m.sit"))
    }

    @Test
    fun secondStartDoesNotUnpackAgainUntilTheVersionChanges() {
        // The first start unpacks the demo maps asynchronously, hence the wait.
        AppTestSupport.startActivity().close()
        val demo = File(AppTestSupport.storageDir(), "install_maps/noginsk/noginsk.sit")
        AppTestSupport.waitFor { demo.exists() }
        // The demo file is deleted, so its return would show that the next start unpacked again.
        demo.delete()

        AppTestSupport.freshBackend()
        AppTestSupport.startActivity().close()
        assertFalse(demo.exists())

        // Setting the stored version to 0 makes the next start unpack again. commit writes the
        // preference synchronously, before the start.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(MapViewFragment.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
            .edit().putInt(MapViewFragment.VERSION_INSTALL_MAPS_KEY, 0).commit()
        AppTestSupport.freshBackend()
        AppTestSupport.startActivity().close()
        AppTestSupport.waitFor { demo.exists() }
        assertTrue(demo.isFile)
    }
}

/*
 * Manages the app's external files directory for map resources: it lists supported map files and
 * folders, creates subdirectories there, and unpacks zip archives into them while reporting
 * through the UnpackProgressInterface given to the constructor. setContext must be called first;
 * without a context, the directory, unpack and URI-name methods return null. The public unpack
 * methods set the shared unpackTitle and prepare the target directory. They then hand a stream to
 * unpackZip or a channel to unpackZipApache, and each helper sends progress 0 at the start and -1
 * at the end. The filters and getFileTypeForName classify files by the suffix arrays in the
 * companion object.
 */
package ru.jalleto.panandroid.internals

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.InputStream
import java.nio.channels.SeekableByteChannel
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

import kotlin.io.NoSuchFileException

import org.apache.commons.compress.archivers.zip.ZipFile

import ru.jalleto.panandroid.R

/*
Класс для работы с папкой хранения ресурсов работы программы (карт)
 */

class MapInternalStorage(private val progressInterface: UnpackProgressInterface) {

    /**
     * Each subpath starts with "/" because callers append it directly to the external files path,
     * e.g. base + "/install_maps".
     */
    companion object {
        const val SUBPATH_EXTERNAL_MAPS = "/external_maps" //папка для хранения сторонних карт
        const val SUBPATH_SAVEDROUTES_MAPS = "/saved_tracers" //папка сохраненных маршрутов
        const val SUBPATH_DIAG_PATH = "/diagnostic_logs" //папка для хранения диагностических файлов
        const val SUBPATH_MAP_PATH_SHELL = "/map_path_shell" // путь к каталогу с оболочкой для map_path
        const val SUBPATH_INSTALL_MAPS = "/install_maps" //папка для установки карт
        const val SUBPATH_COMMON_RSC = "/common_rsc" // папка общих ресурсов

        //Суффиксы поддерживаемых файлов
        val SUPPORTED_SUFFIXES_ARRAY = arrayOf(".sit", ".sitx", ".map", ".mpt", ".rsw", ".mtw", ".sitz", ".mapz", ".mptz")
        //Расширения файлов карт
        val MAP_SUFFIXES_ARRAY = arrayOf(".sit", ".sitx", ".map", ".sitz", ".mapz")
        /**
         * getFileTypeForName checks these arrays in the order map, raster, matrix, project. Every
         * suffix in them also appears in SUPPORTED_SUFFIXES_ARRAY, which is the only list the
         * filters check.
         */
        val RSW_SUFFIXES_ARRAY = arrayOf(".rsw")              //растры
        val MTW_SUFFIXES_ARRAY = arrayOf(".mtw")              //матрицы
        val PROJECTS_SUFFIXES_ARRAY = arrayOf(".mpt", ".mptz")
    }

    /**
     * Rebuilds the full path from dir and name and accepts the entry only if it is a directory;
     * null arguments are rejected.
     */
    class MapOnlyFolderFilter : FilenameFilter {
        override fun accept(dir: File?, name: String?): Boolean {
            if (dir == null || name == null) return false
            val subF = File(dir.absolutePath + File.separator + name)
            return subF.isDirectory
        }
    }
    /**
     * Accepts a name ending in a supported suffix, ignoring case, so "Town.SITX" passes. When
     * withFolders is true it also accepts subdirectories, so folders can be listed alongside map
     * files.
     */
    class MapFileNameFilter(val withFolders:Boolean) : FilenameFilter {
        override fun accept(dir: File?, fileName: String?): Boolean {
            if (fileName != null) {
                for (suffix in SUPPORTED_SUFFIXES_ARRAY) {
                    if (fileName.endsWith(suffix, true)) return true
                }
            }
            // No suffix matched, so without withFolders the entry is rejected even if it is a
            // folder.
            if (!withFolders) return false
            if (dir == null) return false
            val subF = File(dir.absolutePath + File.separator + fileName)
            return subF.isDirectory
        }
    }

    /**
     * Returns full paths (path + separator + name) of the immediate subdirectories only, with no
     * recursion. A missing path or a non-directory yields an empty list.
     */
    fun findFoldersInFolder(path: String):List<String> {
        val res = ArrayList<String>()
        val fNode = File(path)
        if (!fNode.exists() || !fNode.isDirectory) return res
        val files = fNode.list(MapOnlyFolderFilter())
        if (files != null) {
            for (fileName in files) {
                val fileFullName =  path + File.separator + fileName
                res.add(fileFullName)
            }
        }
        return res
    }

    // возвращает количество поддерживаемых файлов с картами в папке
    fun countSupportedMapFilesInFolder(path: String):Int {
        // Filters with withFolders set to false, so subfolders are not counted; a missing folder
        // or a failed listing gives 0.
        val fNode = File(path)
        if (!fNode.exists() || !fNode.isDirectory) return 0
        val files = fNode.list(MapFileNameFilter(false))
        if (files != null) return files.size
        return 0
    }

    /**
     * Builds full paths the same way as findFoldersInFolder; the order follows File.list and is
     * not sorted here.
     */
    fun findSupportedMapsNameInFolder(path: String, withFolders:Boolean):List<String> {
        val res = ArrayList<String>()
        val fNode = File(path)
        if (!fNode.exists() || !fNode.isDirectory) return res
        val files = fNode.list(MapFileNameFilter(withFolders))
        if (files != null) {
            for (fileName in files) {
                val fileFullName =  path + File.separator + fileName
                res.add(fileFullName)
            }
        }
        return res
    }

    /**
     * Set through setContext; every method that needs the app's files directory or the content
     * resolver reads it.
     */
    private var context: Context? = null
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Cached after the first success. While the context is null or the external files dir is
     * unavailable it stays null, and the lookup is retried on each call.
     */
    private var storagePath: String? = null
    fun getStoragePath():String? {
        if (storagePath==null) {
            val exStorDir = context?.getExternalFilesDir(null)
            if (exStorDir!=null) {
                storagePath = exStorDir.path
            }
        }
        return storagePath
    }

    //полный путь подкаталога во внешней папке приложения
    fun prepareInternalDirectory(subPath:String):String? {
        // Creates a single level with mkdir, so a subPath such as "/a/b" needs "/a" to exist
        // already. Returns null when storage is not mounted or the path exists as a plain file.
        val exStorDir = context?.getExternalFilesDir(null)
        if (exStorDir!=null) {
            val state = Environment.getExternalStorageState(exStorDir)
            if (Environment.MEDIA_MOUNTED == state) {
                val internalDir = File(exStorDir.path + subPath)
                if (! internalDir.exists()) internalDir.mkdir()
                if (internalDir.isDirectory) {
                    return internalDir.path
                }
            }
        }
        return null
    }

    // выдает путь подкаталога для распаковки
    fun prepareInternalDirectoryInTarget(targetPath:String, subPath:String):String? {
        val exStorDir = context?.getExternalFilesDir(null)
        if (exStorDir!=null) {
            val state = Environment.getExternalStorageState(exStorDir)
            if (Environment.MEDIA_MOUNTED == state) {
                // The result is base + targetPath + separator + subPath, e.g. base +
                // "/install_maps/Town". Only the last level is created, so
                // prepareInternalDirectory(targetPath) must run first, as both unpack methods do.
                val internalDir = File(exStorDir.path + targetPath + File.separator +subPath)
                if (! internalDir.exists()) internalDir.mkdir()
                if (internalDir.isDirectory) {
                    return internalDir.path
                }
            }
        }
        return null
    }

    /**
     * Receivers get a percentage, or a title carrying the megabytes written with progress 0, while
     * unpacking. They then get -1 once, after the finally block, whether or not unpacking
     * succeeded.
     */
    interface UnpackProgressInterface { fun progressFile(progressTitle: String, progress:Int) }  // progress 0..100, -1 по завершении

    /**
     * Uses commons-compress ZipFile over a seekable channel, which reads the archive's central
     * directory and opens entries by random access. Returns true only if at least one entry was
     * handled without an exception. Any exception is printed and gives false, but files already
     * written remain on disk.
     */
    private fun unpackZipApache(fileChannel: SeekableByteChannel, targetPath: String):Boolean {
        var res = false
        var zis: ZipFile? = null
        try {
            zis = ZipFile(fileChannel, "cp866")
            if (unpackTitle==null) unpackTitle = "Unzip"
            progressInterface.progressFile(unpackTitle!!, 0)

            val zipEntries = zis.entries
            var supported = false
            while( zipEntries.hasMoreElements()) {
                val zippedFile = zipEntries.nextElement()
                val newPath = File(targetPath, zippedFile.name!!)
                // защита от выхода за пределы целевой папки (zip slip)
                val canonicalPath = newPath.canonicalPath
                // The entry's canonical path must equal targetPath or lie under it; a name like
                // "../x" resolves outside, throws, and aborts the whole archive through the catch
                // below.
                if (canonicalPath != targetPath && ! canonicalPath.startsWith(targetPath + File.separator))
                    throw SecurityException("Zip contains .. in paths")

                // Directory entries are made with a single mkdir, and file entries never create
                // parent folders. An entry such as "a/b.sit" therefore needs "a/" to come earlier
                // in the archive.
                if (zippedFile.isDirectory) {
                    Log.i("unzip", "it is directory ${zippedFile.name}")
                    val internalDir = File(targetPath + File.separator + zippedFile.name)
                    if (!internalDir.exists())
                        internalDir.mkdir()
                    else if (!internalDir.isDirectory)
                        throw NoSuchFileException(internalDir, null, "internalDir is not a dir")
                } else {
                    // проходим по потоку zis для записи содержимого
                    val unzipTo = targetPath + File.separator + zippedFile.name
                    Log.i("unzip", "unzip to $unzipTo")
                    val unpackedFile = File(unzipTo)
                    // The file is deleted first and then opened in append mode, so it ends up
                    // holding only this entry's bytes.
                    if (unpackedFile.exists()) unpackedFile.delete()
                    val fos = FileOutputStream(unzipTo, true)
                    val buffer = ByteArray(8192)
                    var totalReadBytes: Long = 0
                    var progCount = 0
                    // This stream yields only the current entry; the copy loop stops once read
                    // returns -1.
                    var zipFIS: InputStream = zis.getInputStream(zippedFile)
                    var bytesReadCount: Int = zipFIS.read(buffer)
                    totalReadBytes += bytesReadCount
                    while (bytesReadCount > 0) {
                        fos.write(buffer, 0, bytesReadCount)
                        bytesReadCount = zipFIS.read(buffer)
                        totalReadBytes += bytesReadCount
                        // Every 100 buffers (about 800 KB at 8192 bytes) the callback gets a title
                        // with the megabytes read so far, e.g. 400 reads × 8192 = 3 276 800 bytes
                        // → "3 MB", with progress 0.
                        progCount++
                        if (progCount >= 100) {
                            progCount = 0
                            progressInterface.progressFile("${unpackTitle!!} unpacked ${zippedFile.name}: ${(totalReadBytes / (1024 * 1024))} MB", 0)
                        }
                    }
                    zipFIS.close()
                    fos.close()
                }
                // Set after any entry, directory or file, so an archive holding only folders still
                // counts as success.
                supported = true
            }
            res = supported
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            zis?.close()
        }
        // Sent after the finally, so receivers see -1 on both success and failure.
        progressInterface.progressFile(unpackTitle!!, -1)
        return res
    }

    /**
     * Streaming variant using java.util.zip, with entry names decoded as cp866. It keeps the same
     * path check and success rule as unpackZipApache.
     */
    private fun unpackZip(zipInputFileStream: InputStream, targetPath: String):Boolean {
        var res = false
        var zis: ZipInputStream? = null
        try {
            zis = ZipInputStream(zipInputFileStream, Charset.forName("cp866"))    //NB unzip as windows files in Russian
            val totalBytes = zis.available()

            if (unpackTitle==null) unpackTitle = "Unzip"
            progressInterface.progressFile(unpackTitle!!, 0)

            var zipEntry = zis.nextEntry
            var supported = false
            while (zipEntry != null) {
                // The percentage compares zis.available() now with its value when the stream was
                // opened, and it is sent once per entry before that entry is handled.
                val passedPercent = ((zis.available() * 100) / totalBytes)
                progressInterface.progressFile(unpackTitle!!, passedPercent)
                val newPath = File(targetPath, zipEntry.name!!)
                // защита от выхода за пределы целевой папки (zip slip)
                val canonicalPath = newPath.canonicalPath
                if (canonicalPath != targetPath && ! canonicalPath.startsWith(targetPath + File.separator))
                    throw SecurityException("Zip contains .. in paths")

                if(zipEntry.isDirectory) {
                    Log.i("unzip", "it is directory ${zipEntry.name}")
                    val internalDir = File(targetPath + File.separator + zipEntry.name)
                    if (!internalDir.exists())
                        internalDir.mkdir()
                    // Unlike the Apache variant, this checks isDirectory after mkdir too, so a
                    // failed mkdir also throws.
                    if (!internalDir.isDirectory)
                        throw NoSuchFileException(internalDir, null, "internalDir is not a dir")
                } else {
                    // проходим по потоку zis для записи содержимого
                    val unzipTo = targetPath + File.separator + zipEntry.name
                    Log.i("unzip", "unzip to $unzipTo")
                    val unpackedFile = File(unzipTo)
                    if (unpackedFile.exists()) unpackedFile.delete()
                    val fos = FileOutputStream(unzipTo, true)
                    val buffer = ByteArray(8192)
                    var bytesReadCount: Int = zis.read(buffer)
                    while (bytesReadCount > 0) {
                        fos.write(buffer, 0, bytesReadCount)
                        bytesReadCount = zis.read(buffer)
                    }
                    // closeEntry skips any unread data of the entry so that nextEntry starts at
                    // the following header.
                    zis.closeEntry()
                    fos.close()
                }

                zipEntry = zis.nextEntry
                supported=true
            }
            res = supported
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            zis?.close()
        }
        progressInterface.progressFile(unpackTitle!!, -1)
        return res
    }

    // распаковать в приватную папку приложения, возвращает полный путь распаковки или null
    //mapName - подкаталог для распаковки, также показывается в заголовке прогресса
    private var unpackTitle: String? = null
    /**
     * Unpacks a stream into targetPath, or into targetPath/mapName when mapName is given, and
     * returns that directory. It returns null if the context is missing, a directory can't be
     * prepared, or unpackZip fails.
     */
    fun unpackZipFileToInternalStorage(targetPath: String, mapName: String?, inputFileStream: InputStream): String? {
        val context = this.context ?: return null
        // unpackTitle is shared with the helpers, which use it in every progress message for this
        // unpack.
        unpackTitle = context.getString(R.string.unzip_title) + " " + mapName
        var unzippedTo: String? = null
        try {
            // Returns null early if the base target directory can't be prepared, before any
            // subfolder is made for mapName.
            var haveTo: String? = prepareInternalDirectory(targetPath)?:return null
            if (mapName!=null)
                haveTo = prepareInternalDirectoryInTarget(targetPath, mapName)
            if (haveTo!=null && unpackZip(inputFileStream, haveTo)) {
                unzippedTo = haveTo
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return unzippedTo
    }

    /**
     * Works like unpackZipFileToInternalStorage but reads from a content URI. On API 25 (N_MR1)
     * and later it opens a file descriptor and passes its channel to unpackZipApache; earlier
     * versions use the streaming unpackZip.
     */
    fun unpackZipUriToInternalStorage(targetPath: String, mapName: String?, inputFileUri: Uri): String? {
        val context = this.context ?: return null
        unpackTitle = context.getString(R.string.unzip_title) + " " + mapName
        var unzippedTo: String? = null
        try {
            var haveTo: String? = prepareInternalDirectory(targetPath)?:return null
            if (mapName!=null)
                haveTo = prepareInternalDirectoryInTarget(targetPath, mapName)
            if (haveTo!=null) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
                    val fdzip = context.contentResolver.openFileDescriptor(inputFileUri, "r", null)
                    if (fdzip!=null) {
                        val zipFis = ParcelFileDescriptor.AutoCloseInputStream(fdzip)
                        // The channel of a FileInputStream is a FileChannel, which is the seekable
                        // channel that ZipFile needs.
                        val zipChannel = zipFis.channel
                        if (unpackZipApache(zipChannel, haveTo)) {
                            unzippedTo = haveTo
                        }
                        fdzip.close()
                    }
                } else {
                    val zipInputStream = context.contentResolver.openInputStream(inputFileUri)
                    if (zipInputStream != null) {
                        if (unpackZip(zipInputStream, haveTo)) {
                            unzippedTo = haveTo
                        }
                        zipInputStream.close()
                    }
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return unzippedTo
    }


    fun getFileNameForContentUri(uri: Uri):String? {
        val context = this.context ?: return null
        var filePath: String? = null
        // A null scheme makes this comparison false, so such URIs go straight to the path
        // fallback.
        if (uri.scheme.equals("content")) {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val nameIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIdx>=0) filePath = cursor.getString(nameIdx)
            }
            cursor?.close()
        }
        if (filePath == null) {
            val idx = uri.path?.lastIndexOf('/') ?: return null
            if (idx==-1) return null
            filePath = uri.path?.substring(idx + 1)
        }
        return filePath
    }

    /**
     * Strips the storage path prefix, so "<storage>/install_maps/a.sit" becomes
     * "/install_maps/a.sit". Names starting with "HOST#" come back unchanged. Anything else, or an
     * unknown storage path, gives null.
     */
    fun getShortNameByFullName(fullName:String):String? {
        val storgPath = getStoragePath()
        if (storgPath != null) {
            if (fullName.startsWith(storgPath)) return fullName.substring(storgPath.length)
            if (fullName.startsWith("HOST#")) return fullName
        }
        return null
    }

    /**
     * Returns 2 for a map, 3 for a raster, 4 for a matrix, 5 for a project and 0 otherwise,
     * matching suffixes without case. The first matching group wins, e.g. "x.MAPZ" gives 2 and
     * "x.mptz" gives 5.
     */
    fun getFileTypeForName(absolutePath:String):Int {
        var res = 0
        for (item in MAP_SUFFIXES_ARRAY) {
            if (absolutePath.endsWith(item, true)) { res = 2; break; }
        }
        if (res==0) {
            for (item in RSW_SUFFIXES_ARRAY) {
                if (absolutePath.endsWith(item, true)) { res = 3; break; }
            }
        }
        if (res==0) {
            for (item in MTW_SUFFIXES_ARRAY) {
                if (absolutePath.endsWith(item, true)) { res = 4; break; }
            }
        }
        if (res==0) {
            for (item in PROJECTS_SUFFIXES_ARRAY) {
                if (absolutePath.endsWith(item, true)) { res = 5; break; }
            }
        }
        return res
    }

    /**
     * The result of delete is ignored, so a missing file or a non-empty directory is left as it
     * is, with no error.
     */
    fun deleteFile(toDeleteFullPath: String) {
        val fi = File(toDeleteFullPath)
        fi.delete()
    }

}

/*
 * Room DAO for the gis_connections table: read every row, insert one row with explicit SQL, and
 * delete rows matched by display name.
 */
package ru.jalleto.panandroid

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ConnectionDao {

    @Query("select * from gis_connections")
    fun getAll(): List<GisConnection>

    /**
     * uid is left out, so SQLite assigns the integer primary key; a display_name that already
     * exists breaks the unique index and the insert throws.
     */
    @Query("insert into gis_connections(display_name, host_name, host_port, user_name, passwordHash) values(:displayName,:hostName,:hostPort,:userName,:password)")
    fun addConnection(displayName: String, hostName: String, hostPort: Long, userName: String, password: String)

    @Query("delete from gis_connections where display_name = :displayName")
    fun deleteConnection(displayName: String, hostName: String, hostPort: Long, userName: String, password: String)

}

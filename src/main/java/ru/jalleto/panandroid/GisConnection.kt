/*
 * Room entity for one saved server connection in gis_connections, with a unique index on
 * display_name so no two rows share a name. The password property is stored in the passwordHash
 * column.
 */
package ru.jalleto.panandroid

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "gis_connections", indices = [Index(value = arrayOf("display_name"), unique = true)])
data class GisConnection(
        @PrimaryKey @ColumnInfo(name = "uid") val uid: Int,
        @ColumnInfo(name = "display_name") val displayName: String,
        @ColumnInfo(name = "host_name") val hostName: String,
        @ColumnInfo(name = "host_port") val hostPort: Long,
        @ColumnInfo(name = "user_name") val userName: String,
        @ColumnInfo(name = "passwordHash") val password: String
)

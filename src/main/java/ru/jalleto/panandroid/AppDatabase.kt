/*
 * Room database holding the gis_connections table, exposed through one cached instance in the
 * companion object. getInstance builds it on the first call and allows queries on the main thread;
 * destroyInstance clears the cache so the next call builds a new database.
 */
package ru.jalleto.panandroid

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [GisConnection::class], version = 1, exportSchema = false)
public abstract class AppDatabase : RoomDatabase() {

    abstract fun connectionDao(): ConnectionDao

    companion object {

        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                synchronized(AppDatabase::class) {
                    // The application context is used so the cached database never keeps an
                    // activity alive.
                    INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "gisconnections.db")
                            .allowMainThreadQueries()
                            .build()
                }
            }
            return INSTANCE
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }

}

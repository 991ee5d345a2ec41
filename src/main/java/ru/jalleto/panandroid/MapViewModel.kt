package ru.jalleto.panandroid

import android.content.Context

import ru.jalleto.panandroid.internals.MapAccess
import ru.jalleto.panandroid.internals.MapTaskManager

/**
 * Вьюмоделька для слоя бэкенда
 */
class MapViewModel : AppViewModelInterface {
    val mapAccess = MapAccess()
    val mapTaskManager = MapTaskManager(mapAccess)

    /**
     * MapAccess and MapTaskManager reference each other. Both are wired here, before getInstance
     * returns the instance.
     */
    init {
        mapAccess.setMapTaskManager(mapTaskManager)  //обратная связь с мэпа на наш уровень
    }

    override fun sendCommandToMainActivity(value: Int) {
        TODO("Not yet implemented")
    }

    fun setApplicationContext(applicationContext: Context) {
        mapTaskManager.setApplicationContext(applicationContext)
    }

    companion object {
        private var INSTANCE: MapViewModel? = null //по умолчанию инстанса нет.

        /**
         * Created on first call and kept for the whole process, so the activity and the fragment
         * share one MapTaskManager and MapAccess.
         */
        fun getInstance(): MapViewModel {
            if (INSTANCE == null) //если пока её не было (в рамках процесса)
                INSTANCE = MapViewModel()    //то делаем, потом отдаем
            return INSTANCE ?: throw IllegalStateException("Don't initialized MapViewModel")
        }
    }
}

package ru.jalleto.panandroid.internals

/**
 * Базовый класс для задач, выполняемых в [MapTaskManager]
 * Имеет признак continueTask == true, который указывает, что задача должна выполняться.
 * В случае вызова [cancelTask] продолжение выполнения задач не идет
 *
 */
open class MapRunnableTask: Runnable {

    /**
     * Only cancelTask changes this, setting it to false with no reset, so a cancelled task stays
     * cancelled.
     */
    @Volatile
    protected var continueTask: Boolean = true

    /**
     * Признак остановки выполнения задачи
     */
    fun cancelTask () {
        continueTask = false
    }

    /**
     * Empty by default. Subclasses supply the work.
     */
    override fun run() {
    }

}

package ru.jalleto.panandroid.ui.objectlist

import ru.jalleto.panandroid.internals.MapObject

/**
 * One row of the found objects list.
 */
class ObjectListElement {
    var mapObject: MapObject? = null
}

/*
 * Holds one point as two values, an optional height and an optional fourth value, tagged with a
 * coordinate type. The fourth value is kept either as a double or as a 64-bit integer. Each
 * constructor sets the presence flags to match the arguments it takes, and copy overwrites every
 * field from another instance.
 */
package ru.jalleto.panandroid.internals

import ru.jalleto.panandroid.JniMapAccess

class Coordinates {
    var xB = 0.0
    var yL = 0.0
    var H = 0.0
    var hasHeight = false
    var FourthDouble = 0.0
    var isFourthDouble = false
    /**
     * isFourthDouble picks which of FourthDouble or FourthInt64 holds the value; it only means
     * something when hasFourth is true.
     */
    var hasFourth = false
    var FourthInt64: Long = 0
    var coordinateType = 0

    constructor(XB: Double, YL: Double, type: Int) {
        this.xB = XB
        this.yL = YL
        // H stays 0.0 here, and hasHeight false marks it as unset.
        hasHeight = false
        hasFourth = false
        coordinateType = type
    }

    constructor(XB: Double, YL: Double, H: Double, type: Int) {
        this.xB = XB
        this.yL = YL
        this.H = H
        hasHeight = true
        hasFourth = false
        coordinateType = type
    }

    constructor(XB: Double, YL: Double, H: Double, Fourth: Double, type: Int) {
        this.xB = XB
        this.yL = YL
        this.H = H
        hasHeight = true
        FourthDouble = Fourth
        isFourthDouble = true
        hasFourth = true
        coordinateType = type
    }

    constructor(XB: Double, YL: Double, H: Double, Fourth: Long, type: Int) {
        this.xB = XB
        this.yL = YL
        this.H = H
        hasHeight = true
        FourthInt64 = Fourth
        isFourthDouble = false
        hasFourth = true
        coordinateType = type
    }

    constructor(coord: Coordinates) {
        // This type is overwritten at once by copy, which takes the source's coordinateType, so
        // the copy keeps the source's type.
        coordinateType = JniMapAccess.COORDINATE_TYPE_PP_PLANE
        copy(coord)
    }

    fun copy(coord: Coordinates) {
        xB = coord.xB
        yL = coord.yL
        H = coord.H
        hasHeight = coord.hasHeight
        FourthDouble = coord.FourthDouble
        FourthInt64 = coord.FourthInt64
        hasFourth = coord.hasFourth
        isFourthDouble = coord.isFourthDouble
        coordinateType = coord.coordinateType
    }
}

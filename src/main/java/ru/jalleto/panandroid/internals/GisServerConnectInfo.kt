/*
 * Connection settings for a GIS server, with port 2047 by default. isNeedPassword says when the
 * user must be asked for a password.
 */
package ru.jalleto.panandroid.internals

data class GisServerConnectInfo(var globalID : Int = 0,
                                val displayName : String,
                                val hostAddress : String,
                                val hostPort : Long = 2047,
                                val userName : String,
                                var password : String,
                                val savePass : Boolean,
                                var connectId : Long
) {
    /**
     * For example, connectId 0 with savePass false gives true, while any nonzero connectId gives
     * false.
     */
    fun isNeedPassword(): Boolean { return connectId == 0L && !savePass }
}

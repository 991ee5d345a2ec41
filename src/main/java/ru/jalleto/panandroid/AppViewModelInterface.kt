/*
 * Declares one callback that takes an integer command value.
 */
package ru.jalleto.panandroid

interface AppViewModelInterface {

    fun sendCommandToMainActivity(value: Int)

}

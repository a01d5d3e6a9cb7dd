/*
 * Declares a single back-press callback that returns a Boolean to its caller.
 */
package nl.ralrono.core.helper

interface OnBackPressedInterface {
    fun onBackPressed(): Boolean
}

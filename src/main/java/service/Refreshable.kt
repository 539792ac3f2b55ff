/*
 * Single-method contract for anything that can be told to refresh.
 */
package service

interface Refreshable {
    fun refresh()
}

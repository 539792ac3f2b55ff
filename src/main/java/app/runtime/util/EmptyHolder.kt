/*
 * An internal object with no members, holding no state or behavior.
 */
package app.runtime.util

internal object EmptyHolder {


}

/*
 * Contract for turning a base radius unit into a themed radius.
 */
package dyte.io.uikit.designtokens

interface BorderRadiusRepoType {
    fun getBorderRadius(radius: Int): Int
}

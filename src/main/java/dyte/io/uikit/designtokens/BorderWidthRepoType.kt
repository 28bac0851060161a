/*
 * Contract for turning a base bar size into a themed border width.
 */
package dyte.io.uikit.designtokens

interface BorderWidthRepoType {
    fun getBorderWidth(barSize: Int): Int
}

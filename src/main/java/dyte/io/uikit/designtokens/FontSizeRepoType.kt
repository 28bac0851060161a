/*
 * Exposes one font size as a Float, read through a property.
 */
package dyte.io.uikit.designtokens

interface FontSizeRepoType {
    val fontSize: Float
}

/*
 * Exposes one font style as an Int, read through a property.
 */
package dyte.io.uikit.designtokens

interface FontStyleRepoType {
    val fontStyle: Int
}

/*
 * Exposes one spacing value as an Int, read through a property.
 */
package dyte.io.uikit.designtokens

interface SpacingRepoType {
    val spacing: Int
}

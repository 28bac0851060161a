/*
 * Border thickness levels a design token selects, from none to double.
 */
package dyte.io.uikit.designtokens

enum class BorderWidthType {
    NONE,
    THIN,
    FAT
}

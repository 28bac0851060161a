/*
 * Tile shapes named by width and height; PeerHelper assigns one to each participant from the count
 * and orientation.
 */
package dyte.io.uikit.view.dytegrid

enum class GridViewType {
    FullWidthFullHeight,
    FullWidthHalfHeight,
    HalfWidthFullHeight,
    HalfWidthHalfHeight,
    HalfWidthThirdHeight,
    FullWidthThirdHeight,
    ThirdWidthThirdHeight,
    ThirdWidthFullHeight,
    FourthWidthFullHeight,
    ThirdWidthHalfHeight;
}

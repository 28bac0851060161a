/*
 * Turns an ordered list of joined participants into tile descriptors for the grid adapter, giving
 * each one a span, a GridViewType and the caller's forceRender flag. In horizontal mode every
 * participant gets span 1 and one shared shape chosen by orientation, whatever the count.
 * Otherwise the participant count picks a fixed layout out of the 12 columns set in
 * GridLayoutManagerFactory: spans of 12, 6 and 4 put one, two or three tiles in a row. Orientation
 * only matters for two, three and five participants. Output keeps input order, and
 * PeerAdapterDiffUtil later compares the shape and flag chosen here.
 */
package dyte.io.uikit.view.dytegrid

import io.dyte.core.models.DyteJoinedMeetingParticipant

/**
 * Holds no state, so one instance can serve any number of calls; each call builds and returns its
 * own list.
 */
class PeerHelper {

    /**
     * Builds one GridChildData per participant, in input order, with defaults of grid mode,
     * landscape and forceRender off. forceRender is copied unchanged into every tile, so passing
     * true makes PeerAdapterDiffUtil see each tile as changed against tiles built with false.
     * Outside horizontal mode only lists of one to nine participants produce tiles.
     */
    fun getChilds(
        data: List<DyteJoinedMeetingParticipant>,
        forHorizontal: Boolean = false,
        forceRender: Boolean = false,
        isPortrait: Boolean = false
    ): List<GridChildData> {
        // A new list on every call; nothing is cached between calls, so the caller owns the
        // result.
        val childs = arrayListOf<GridChildData>()
        // Horizontal mode never reaches the count table below, so lists of any length give tiles,
        // including empty ones and those with more than nine entries.
        if (forHorizontal) {
            // Portrait picks HalfWidthFullHeight and landscape FullWidthHalfHeight; that one shape
            // then goes to every tile in the strip.
            val gridViewType =
                if (isPortrait) GridViewType.HalfWidthFullHeight else GridViewType.FullWidthHalfHeight
            // Span is fixed at 1 whatever the count; e.g. four participants in portrait give four
            // HalfWidthFullHeight tiles with span 1 each.
            data.forEach {
                childs.add(
                    GridChildData(it, span = 1, gridViewType, forceRender)
                )
            }
        } else {
            // Within each branch the spans are chosen so that a full row sums to 12 columns. Sizes
            // with no branch, namely 0 and 10 or more, match nothing and leave the list empty.
            when (data.size) {
                // One participant takes all 12 columns with the FullWidthFullHeight shape, and
                // isPortrait is not read.
                1 -> {
                    childs.add(
                        GridChildData(
                            data[0],
                            span = 12,
                            type = GridViewType.FullWidthFullHeight,
                            forceRender
                        )
                    )
                }

                2 -> {
                    // Portrait gives each tile span 12, so the two stack on two rows as
                    // FullWidthHalfHeight; landscape gives span 6, so 6 + 6 = 12 puts them side by
                    // side in one row as HalfWidthFullHeight. The Pair keeps shape and span
                    // together so both tiles get the same ones.
                    val viewConfigPair = if (isPortrait) Pair(GridViewType.FullWidthHalfHeight, 12) else Pair(GridViewType.HalfWidthFullHeight, 6)
                    // Both tiles share span and shape, so only list position tells them apart, and
                    // data[0] comes first.
                    childs.add(
                        GridChildData(
                            data[0],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    // data[1] takes the second row in portrait, or the right half of the single
                    // row in landscape.
                    childs.add(
                        GridChildData(
                            data[1],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                }

                3 -> {
                    // Portrait uses span 6, giving rows of 6 + 6 and then 6, so six columns of the
                    // second row stay empty. Landscape uses span 4, and 4 + 4 + 4 = 12 fills one
                    // row with three ThirdWidthFullHeight tiles.
                    val viewConfigPair = if (isPortrait) Pair(GridViewType.HalfWidthHalfHeight, 6) else Pair(GridViewType.ThirdWidthFullHeight, 4)
                    childs.add(
                        GridChildData(
                            data[0],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    // The third participant always comes last, so in portrait it is the tile alone
                    // on the lower row.
                    childs.add(
                        GridChildData(
                            data[2],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                }

                4 -> {
                    // Four tiles always make a 2 x 2 block, two rows of 6 + 6 columns, in either
                    // orientation, which is why this branch does not read isPortrait.
                    val viewConfigPair = Pair(GridViewType.HalfWidthHalfHeight, 6)
                    childs.add(
                        GridChildData(
                            data[0],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    // data[3] closes the second row, completing its 12 columns.
                    childs.add(
                        GridChildData(
                            data[3],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                }

                5 -> {
                    // Portrait uses span 6 with HalfWidthThirdHeight, giving rows of 2, 2 and 1.
                    // Landscape uses span 4 with ThirdWidthHalfHeight: 4 + 4 + 4 fills the first
                    // row, and the last two tiles take 8 of the 12 columns in the second.
                    val viewConfigPair = if (isPortrait) Pair(GridViewType.HalfWidthThirdHeight, 6) else Pair(GridViewType.ThirdWidthHalfHeight, 4)
                    childs.add(
                        GridChildData(
                            data[0],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[3],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                    // data[4] is the odd tile out: alone on the third row in portrait, second of
                    // two on the lower row in landscape.
                    childs.add(
                        GridChildData(
                            data[4],
                            span = viewConfigPair.second,
                            type = viewConfigPair.first,
                            forceRender
                        )
                    )
                }

                // Six participants get a fixed three-row, two-column layout: span 6 and
                // HalfWidthThirdHeight for every tile, with no orientation check.
                6 -> {
                    childs.add(
                        GridChildData(
                            data[0],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[3],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                    // data[4] opens the third row, which data[5] then completes.
                    childs.add(
                        GridChildData(
                            data[4],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                    // data[5] finishes the third row, since 6 + 6 = 12 columns.
                    childs.add(
                        GridChildData(
                            data[5],
                            span = 6,
                            type = GridViewType.HalfWidthThirdHeight,
                            forceRender
                        )
                    )
                }

                // Seven, eight and nine participants share one layout: span 4 and
                // ThirdWidthThirdHeight, three tiles per row, with isPortrait not read. Seven
                // gives rows of 3, 3 and 1, leaving 8 columns of the last row empty.
                7 -> {
                    childs.add(
                        GridChildData(
                            data[0],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[3],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[4],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[5],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    // The seventh tile starts the third row and is the only tile on it.
                    childs.add(
                        GridChildData(
                            data[6],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                }

                // Eight tiles give rows of 3, 3 and 2, so the last row uses 8 of its 12 columns.
                8 -> {
                    childs.add(
                        GridChildData(
                            data[0],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[3],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[4],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[5],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[6],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    // data[7] is second on the third row, leaving the last third of that row
                    // empty.
                    childs.add(
                        GridChildData(
                            data[7],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                }

                // Nine tiles fill a full 3 x 3 grid of 4 + 4 + 4 = 12 columns per row, the largest
                // count that has a branch.
                9 -> {
                    childs.add(
                        GridChildData(
                            data[0],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[1],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[2],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[3],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[4],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[5],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[6],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    childs.add(
                        GridChildData(
                            data[7],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                    // data[8] fills the last cell of the 3 x 3 grid.
                    childs.add(
                        GridChildData(
                            data[8],
                            span = 4,
                            type = GridViewType.ThirdWidthThirdHeight,
                            forceRender
                        )
                    )
                }
            }
        }
        // Returns the filled list, or an empty list when no count branch matched.
        return childs
    }
}

package dyte.io.uikit.screens.chat

/** Space between consecutive messages. */
typealias ChatItemDecoration = dyte.io.uikit.utils.RVItemVerticalDecoration

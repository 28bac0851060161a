package dyte.io.uikit.screens.polls

/** Space between consecutive polls. */
typealias PollItemDecoration = dyte.io.uikit.utils.RVItemVerticalDecoration

/*
 * Tells DiffUtil when grid pages match: the page kind alone decides identity, and two peer pages
 * have equal contents only when their participant ids match in the same order.
 */
package dyte.io.uikit.view.dytegrid

import androidx.recyclerview.widget.DiffUtil

class GridPageDiffUtil : DiffUtil.ItemCallback<GridPage>() {
    override fun areItemsTheSame(oldItem: GridPage, newItem: GridPage): Boolean {
        // Any two auto pages, or any two peer pages, are the same item; pages of different kinds
        // never are.
        return if (oldItem is GridPage.GridAutoPage && newItem is GridPage.GridAutoPage) {
            true
        } else oldItem is GridPage.GridPeersPage && newItem is GridPage.GridPeersPage
    }

    override fun areContentsTheSame(oldItem: GridPage, newItem: GridPage): Boolean {
        // Auto pages skip this check and return true; e.g. ids [a, b] against [b, a] pass the size
        // check but still differ, so the result is false.
        if (oldItem is GridPage.GridPeersPage && newItem is GridPage.GridPeersPage) {
            val first = oldItem.participants
            val second = newItem.participants
            if (first.size != second.size) {
                return false
            }
            val firstIds = first.map { it.id }
            val secondIds = second.map { it.id }
            if (firstIds != secondIds) {
                return false
            }
        }
        return true
    }
}

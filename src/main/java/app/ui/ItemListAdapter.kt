/*
 * Backs a list view with one of three row layouts chosen by kind: titled pairs, search hits mixed
 * with Wikipedia entries, or article rows. Every row is drawn by UiHelper.bindTitledRow with a
 * title and a subtitle, and host is cast to the activity that kind expects.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.valnolio.AppsActivity
import app.valnolio.MainActivity
import app.valnolio.TopicActivity

/**
 * Items for kind 0 are Pairs whose first value is a CharSequence. Kind 1 holds Hit or WikiEntry, and
 * other kinds hold ArticleRow. host must be the activity matching kind.
 */
class ItemListAdapter(
    @JvmField var items: List<Any>,
    val host: BaseActivity,
    val kind: Int,
) : BaseAdapter() {
    /**
     * items is read on every call, so an assigned list takes effect once the list view re-queries
     * the adapter, for example after notifyDataSetChanged.
     */
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Kinds 0 and 1 use the position as the id; any other kind uses the ArticleRow's own id.
     */
    override fun getItemId(position: Int): Long = when (kind) {
        0, 1 -> position.toLong()
        else -> (items[position] as ArticleRow).id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = when (kind) {
        0 -> {
            // Kind 0 shows only the pair's first value, with an empty subtitle.
            val title = (items[position] as Pair<*, *>).first as CharSequence
            UiHelper.bindTitledRow(host as AppsActivity, convertView, title, "")
        }
        1 -> {
            val item = items[position]
            val context: Context = host as MainActivity
            if (item is Hit) {
                UiHelper.bindTitledRow(
                    context,
                    convertView,
                    item.title,
                    context.getString(UiHelper.topicTitleRes(item.topic)) + " · " + item.snippet,
                )
            } else {
                val wikiHit = item as WikiEntry
                UiHelper.bindTitledRow(context, convertView, wikiHit.title, "Wikipedia · " + wikiHit.description)
            }
        }
        else -> {
            val row = items[position] as ArticleRow
            UiHelper.bindTitledRow(host as TopicActivity, convertView, row.title, row.summary)
        }
    }

    /**
     * Starts empty in kind 1, so the MainActivity list shows nothing until items is assigned.
     */
    constructor(activity: MainActivity) : this(emptyList(), activity, 1)
}

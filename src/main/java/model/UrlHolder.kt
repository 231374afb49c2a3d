package model

import android.net.Uri

/** What the screen shows of the app's share: its links and how many files it holds. */
interface UrlHolder {
    /** The `pns://` link that peers open the page with. */
    fun getShareUrl(): Uri

    /** The link that the web view loads the page from. */
    fun getUrl(): Uri

    val count: Int
}

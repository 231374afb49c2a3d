package core

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import lite.peer.PeerAddress
import lite.peer.encodeLong
import lite.peer.multiaddr
import lite.peer.parsePeerIdString
import page.PageItem
import java.io.File
import java.math.BigInteger
import java.util.Base64

object Utils {
    private const val OCTET_STREAM = "application/octet-stream"

    private fun <T> query(context: Context, uri: Uri, column: String, read: (android.database.Cursor, Int) -> T): T? =
        runCatching {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) read(cursor, index) else null
            }
        }.getOrNull()

    /** The name the content has, or the last segment of its uri. */
    fun fileName(context: Context, uri: Uri): String =
        query(context, uri, OpenableColumns.DISPLAY_NAME) { c, i -> c.getString(i) } ?: uri.lastPathSegment ?: "file"

    fun mimeType(context: Context, uri: Uri): String = context.contentResolver.getType(uri)
        ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.toString().substringAfterLast('.', "").lowercase())
        ?: OCTET_STREAM

    /** The name, or with " (n)" before its extension when the names hold it already. */
    fun uniqueName(names: List<String>, name: String): String {
        if (name !in names) return name
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        var n = 1
        while (true) {
            val candidate = name.substring(0, dot) + " ($n)" + name.substring(dot)
            if (candidate !in names) return candidate
            n++
        }
    }

    /** The content type under which a file is shared. */
    fun encoding(mimeType: String?, displayName: String): String? = mimeType ?: OCTET_STREAM

    fun fileSize(context: Context, uri: Uri): Long =
        query(context, uri, OpenableColumns.SIZE) { c, i -> c.getLong(i) }
            ?: uri.path?.let { File(it).takeIf { file -> uri.scheme == "file" && file.exists() }?.length() } ?: -1L

    fun error(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message, throwable)
    }

    /** The file of the given name in the app's cache, where the upload lists are written. */
    fun getFile(context: Context, name: String) = File(context.cacheDir, name)

    fun odin(context: Context): Odin = Odin.get(context)

    /**
     * The link under which peers reach a block of this peer: pns://address@peer/block. A '/' of
     * the address's Base64 would end the authority, so it is escaped; URI.getUserInfo decodes it.
     */
    fun link(peerId: String, host: String, port: Int, cid: Long): String {
        val id = parsePeerIdString(peerId)
        val address = PeerAddress(id, java.net.InetAddress.getByName(host).address, port)
        return "pns://" + Base64.getEncoder().encodeToString(multiaddr(address)).replace("/", "%2F") + "@" +
                BigInteger(1, byteArrayOf(2) + id.toBytes()).toString(36) + "/" + encodeLong(cid)
    }

    /** The page that lists the shared files, each with its name, size and link, and the peer. */
    fun renderHtml(peerId: String, items: List<PageItem>, host: String, port: Int): String {
        val rows = items.joinToString("\n") { item ->
            "<tr><td><a href=\"${link(peerId, host, port, item.cid())}\">${escape(item.name())}</a></td>" +
                    "<td>${item.size()}</td><td>${escape(item.encoding())}</td></tr>"
        }
        return """<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>${escape(peerId)}</title></head>
<body><h1>${escape(peerId)}</h1><p>$host:$port</p>
<table>
$rows
</table></body></html>
"""
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}

/*
 * Builds the file list section for composition. invoke remembers a list builder keyed on files,
 * activity and viewModel, then passes it with refreshState and modifier to s.b_2.a. When the
 * builder runs, buildFileList reads one list from Activity.fileItems. It gives that same list to
 * the key adapter, the content type adapter and ItemContent, so an index names the same FileInfo
 * in all three. ItemContent hands each row to activity.renderFileItem.
 */
package threads.odin.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import I.y1_2

import U.i_2

import db.FileInfo


import s.B_2
import s.y_2

internal class FileListContent(
    private val refreshState: B_2,
    private val files: y1_2<*>,
    private val activity: Activity,
    private val viewModel: MainViewModel
) : Function3<r.c_2, Composer, Int, Unit> {
    override fun invoke(boxScope: r.c_2, composer: Composer, changed: Int) {
        // The body is skipped only when changed masked with 0x11 equals 0x10 and the composer is
        // skipping. For example, changed 0x10 can skip, while 0x11 or 0x00 always runs the body.
        if ((changed and 0x11) != 0x10 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1515750746,
                    changed,
                    -1,
                    "threads.odin.ui.Activity.MainView.<anonymous>.<anonymous>.<anonymous> (Activity.kt:505)"
                )
            }
            val modifier = androidx.compose.foundation.layout.p_2.f(i_2.a_5, 0.0f, 1, null)
            composer.startReplaceableGroup(1514314203)
            // The list builder is rebuilt when files, activity or viewModel change. The or keeps
            // all three checks running, so every slot is recorded.
            val invalid = composer.changed(this.files) or composer.changedInstance(this.activity) or composer.changedInstance(this.viewModel)
            var content = composer.rememberedValue()
            // On the first pass rememberedValue returns Composer.Empty, so a builder is always
            // made then. Later passes reuse the stored one unless one of the three inputs changed.
            if (invalid || content == Composer.Empty) {
                content = { lazyListScope: y_2 -> buildFileList(lazyListScope) }
                composer.updateRememberedValue(content)
            }
            composer.endReplaceableGroup()
            s.b_2.a(
                modifier,
                this.refreshState,
                null,
                false,
                null,
                null,
                null,
                false,
                content as Function1<y_2, Unit>,
                composer,
                0x06,
                0xFC
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * The remembered builder calls this, not invoke, so the file list is read each time the
     * builder runs rather than when it is remembered.
     */
    private fun buildFileList(lazyListScope: y_2) {
        val currentFiles = Activity.fileItems(this.files)
        // Items are keyed by fileItem.idx(), so rows keep their state when the list is reordered.
        lazyListScope.a(currentFiles.size,
            ItemKeyAdapter({ fileItem: FileInfo -> fileKey(fileItem) }, currentFiles),
            ItemContentTypeAdapter(
                NullKeySelector,
                currentFiles
            ),
            Q.c_2.b(
                -632812321,
                true,
                ItemContent(currentFiles, this.activity, this.viewModel)
            )
        )
    }

    // Key of a file item in the lazy list
    private fun fileKey(fileItem: FileInfo): Any? = fileItem.idx()

    /**
     * Returns null for every item, so in buildFileList each row reports the same null content
     * type.
     */
    object NullKeySelector : Function1<Any?, Void?> {
        override fun invoke(value: Any?): Void? = null
    }

    /**
     * Maps a row index to a key by looking up items at that index. An index at or beyond
     * items.size makes the lookup fail.
     */
    private class ItemKeyAdapter(
        private val keySelector: Function1<FileInfo, Any?>,
        private val items: List<FileInfo>
    ) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = keySelector(this.items[index])
    }

    /**
     * Same index lookup as ItemKeyAdapter. In buildFileList its keySelector is NullKeySelector,
     * which ignores the item it is given.
     */
    private class ItemContentTypeAdapter(
        private val keySelector: Function1<FileInfo, Any?>,
        private val items: List<FileInfo>
    ) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? = keySelector(this.items[index])
    }

    private class ItemContent(
        private val items: List<FileInfo>,
        private val activity: Activity,
        private val viewModel: MainViewModel
    ) :
        Function4<s.c_2, Int, Composer, Int, Unit> {
        override fun invoke(itemsScope: s.c_2, index: Int, composer: Composer, changed: Int) {
            var resolvedChanged = changed
            // Bits 0x06 of changed describe itemsScope and bits 0x30 describe index. When the
            // caller left either pair at 0, composer.changed decides: scope adds 0x04 or 0x02, and
            // index adds 0x20 or 0x10.
            if ((changed and 6) == 0) {
                resolvedChanged = resolvedChanged or if (composer.changed(itemsScope)) 0x04 else 0x02
            }
            if ((changed and 0x30) == 0) {
                resolvedChanged = resolvedChanged or if (composer.changed(index)) 0x20 else 0x10
            }
            // Example: changed 0x80 with scope and index unchanged becomes 0x92, which masked with
            // 0x93 stays 0x92, so the row skips if the composer is skipping. A new index adds 0x20
            // instead, giving 0xA2, which masks to 0x82, so the row runs again.
            if ((resolvedChanged and 0x93) != 0x92 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -632812321,
                        resolvedChanged,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                    )
                }
                val fileItem = this.items[index]
                composer.startReplaceableGroup(-1257821232)
                this.activity.renderFileItem(this.viewModel, fileItem, composer, 0)
                composer.endReplaceableGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    }

}

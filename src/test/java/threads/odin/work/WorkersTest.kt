package threads.odin.work

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import app.peer.tls.PnsConnector
import app.peer.tls.connect
import core.Utils
import lite.peer.KeyHolder
import lite.peer.PeerAddress
import lite.peer.buildTlsCertificate
import lite.peer.bytesToLong
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import threads.odin.data.Files
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Runs the app's jobs until none is left. */
    private fun awaitWork() {
        val open = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
        val deadline = System.currentTimeMillis() + 20_000
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        } while (WorkManager.getInstance(context).getWorkInfos(open).get().isNotEmpty() && System.currentTimeMillis() < deadline)
        assertTrue(WorkManager.getInstance(context).getWorkInfos(open).get().isEmpty())
    }

    private fun bytes(buffer: ByteBuffer) = ByteArray(buffer.remaining()).also { buffer.get(it) }

    private fun page() = String(Utils.odin(context).storage().getHead().data)

    @Test
    fun uploadDeleteAndThePageThatPeersRead() {
        val odin = Utils.odin(context)
        // with no files the page is still made
        InitPageWorker.enqueue(context)
        awaitWork()
        assertTrue(page().contains(odin.node().peerId().encoded()))
        assertTrue(page().contains("${odin.host()}:${odin.port()}"))

        val first = File(context.cacheDir, "a.txt").apply { writeText("first file") }
        val second = File(context.cacheDir, "b.txt").apply { writeText("second") }
        val list = Utils.getFile(context, "upload.list")
        // a.txt twice plus a missing file: the second copy becomes "a (1).txt" and the missing one
        // adds nothing, so three entries remain.
        list.writeText(listOf(first, first, second, File(context.cacheDir, "missing.txt")).joinToString("\n") { Uri.fromFile(it).toString() })
        UploadFilesWorker.enqueue(context, list)
        awaitWork()

        val files = Files.get(context)
        val infos = files.fileInfoDao().fileInfos()
        assertEquals(listOf("a.txt", "a (1).txt", "b.txt"), infos.map { it.name() })
        assertTrue(infos.all { it.cid() != 0L })
        // Both copies of a.txt keep its 10 bytes.
        assertEquals(listOf(10L, 10L, 6L), infos.map { it.size() })
        infos.forEach { assertTrue(page().contains(it.name())) }

        // a second peer reads the page and a file's blocks
        val connection = connect(PnsConnector(buildTlsCertificate(KeyHolder.generate())),
            PeerAddress(odin.node().peerId(), InetAddress.getLoopbackAddress().address, odin.port()))
        // Block 0 holds the number of the head block as a long.
        val head = bytesToLong(bytes(connection.request(0).data))
        assertEquals(page(), String(bytes(connection.request(head).data)))
        // A file's root block begins with the number of a content block; for these six bytes that
        // block holds the whole text.
        val root = ByteBuffer.wrap(bytes(connection.request(infos[2].cid()).data))
        assertEquals("second", String(bytes(connection.request(root.getLong()).data)))
        connection.close()

        // Deletes the copy, and the other names keep their order.
        DeleteFileWorker.enqueue(context, infos[1].idx())
        awaitWork()
        assertEquals(listOf("a.txt", "b.txt"), files.names())
    }
}

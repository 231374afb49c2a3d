package core

/** A content type. */
class MimeType(val mimeType: String) {
    companion object {
        fun textType() = MimeType("text/plain")

        fun allType() = MimeType("*/*")
    }
}

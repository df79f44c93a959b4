/*
 * Resolves a Uri to a storage path in steps. A file Uri gives its own path, and any scheme other
 * than content gives null. Document Uris from three providers are either answered from the
 * document id or rewritten into a query Uri, with an _id selection for media. The final step asks
 * the content resolver for the DATA column and returns the first row's value, or null when there
 * is no row or the query fails.
 */
package study.pedagogy.partner.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.net.URISyntaxException

/** Turns a picked file's Uri into a path on the device's storage, where one can be found. */
object PathUtil {

    /** null when the Uri does not lead to a file path. */
    @Throws(URISyntaxException::class)
    fun getPath(context: Context, uri: Uri?): String? {
        // A null Uri gives null before any scheme check.
        uri ?: return null
        if ("file".equals(uri.scheme, true)) {
            return uri.path
        }
        if (!"content".equals(uri.scheme, true)) {
            return null
        }
        var contentUri: Uri = uri
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // Document ids are split on ':'; for the media provider, "image:42" gives type "image"
            // and row id "42".
            val split = docId.split(":")
            when (uri.authority) {
                // Primary storage documents, e.g. "primary:Movies/clip.mp4"
                "com.android.externalstorage.documents" -> return if ("primary".equals(split[0], true) && split.size > 1) {
                    // Any volume other than primary, or an id with nothing after the colon, gives
                    // null.
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else null
                "com.android.providers.downloads.documents" -> {
                    // A "raw:" id already holds the path after the prefix.
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                    // A non-numeric id cannot be appended to the downloads Uri, so it gives null.
                    val id = docId.toLongOrNull() ?: return null
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                }
                "com.android.providers.media.documents" -> {
                    contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    selection = "_id=?"
                    // An id with no part after the colon queries _id with an empty string.
                    selectionArgs = arrayOf(split.getOrElse(1) { "" })
                }
            }
        }
        // Document Uris from other authorities, and plain content Uris, are queried unchanged with
        // no selection.
        return try {
            context.contentResolver.query(contentUri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
                }
        } catch (e: Exception) {
            // Any failure of the query, including a missing DATA column from
            // getColumnIndexOrThrow, becomes null.
            e.printStackTrace()
            null
        }
    }
}

/*
 * Checks that FileUtils.getImageNameAndPath gives null when the content query for the image finds
 * no row. It does this by registering an in-test content provider whose queries always come back
 * empty.
 */
package dyte.io.uikit.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    /**
     * Each query returns an empty MatrixCursor with whatever columns were asked for, so the lookup
     * sees zero rows. Every other operation changes nothing and returns null or 0.
     */
    class NoImages : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(projection)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun anImageTheQueryDoesNotFindGivesNull() {
        // Registers the provider under the authority "test.images", so the content URI below
        // resolves to it.
        Robolectric.buildContentProvider(NoImages::class.java).create("test.images")
        val uri = Uri.parse("content://test.images/1")
        assertNull(FileUtils.getImageNameAndPath(RuntimeEnvironment.getApplication(), uri))
    }
}

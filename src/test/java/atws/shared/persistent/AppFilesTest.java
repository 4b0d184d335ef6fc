package atws.shared.persistent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;

public class AppFilesTest extends StorageTestBase {

    @Test
    public void webAppFileIsSavedReadAndIndexed() throws Exception {
        shared().saveTextFile("page.html", "text/html", "<p>hi</p>");

        assertEquals("<p>hi</p>", shared().getWebAppFileContent("page.html"));
        // A name that was never saved reads as null, and so does the image URL of a missing file.
        assertNull(shared().getWebAppFileContent("other.html"));
        assertTrue(shared().getWebAppImageUrl("page.html").startsWith("file://"));
        assertNull(shared().getWebAppImageUrl("missing.png"));
        // The URI is built by hand from the web-app storage folder, so isWebAppUri is checked on a
        // path the storage did not hand out itself.
        Uri uri = Uri.fromFile(new File(SharedPersistentStorage.getStorageDir(context(), "atws.app.web_app_storage"), "page.html"));
        assertTrue(shared().isWebAppUri(uri));
        // restart first waits for queued background saves, so this read goes through a new
        // instance to the file on disk.
        assertEquals("<p>hi</p>", restart().getWebAppFileContent("page.html"));
    }

    @Test
    public void pathThatEscapesItsFolderIsRefused() throws Exception {
        // saveWebAppFile throws nothing here; the write is just not made, as the next two lines
        // check.
        shared().saveWebAppFile("../escaped.html", "text/html", new byte[] {1});
        assertFalse(new File(context().getFilesDir(), "escaped.html").exists());
        assertNull(shared().getWebAppImageUrl("../escaped.html"));
        // cacheImage reports the refused path with an IOException instead; fail runs only if the
        // write went through.
        try {
            shared().cacheImage("../../x.png", new byte[] {1});
            fail("written outside the image cache");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cachedImageIsReadAndDeleted() throws Exception {
        shared().cacheImage("logo", new byte[] {7, 8});
        assertArrayEquals(new byte[] {7, 8}, shared().readCachedImage("logo"));
        // deleteCachedImage returns true only when a file was removed, so deleting the same key
        // twice gives true, then false.
        assertTrue(shared().deleteCachedImage("logo"));
        assertFalse(shared().deleteCachedImage("logo"));
    }

    @Test
    public void sharedImageGetsAContentUriOfTheFileProvider() {
        Uri uri = shared().saveSocialSharedImage("data:image/jpeg;base64,AAEC");

        assertEquals("content", uri.getScheme());
        assertEquals("atws.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpeg"));
        // This URI differs only in lacking ";base64" and gets null instead of a saved file.
        assertNull("no type", shared().saveSocialSharedImage("data:image/png,AAEC"));
    }

    @Test
    public void newsTempFilesAreDeletedAndAMissingFileIsReported() throws Exception {
        // Both files go straight into the files folder, so deleteNewsTempFiles has only their
        // names to tell them apart.
        SharedPersistentStorage.writeFile(new byte[] {1}, new File(context().getFilesDir(), "atws_news_1.pdf"));
        SharedPersistentStorage.writeFile(new byte[] {1}, new File(context().getFilesDir(), "keep.txt"));

        PersistentFileUtils.deleteNewsTempFiles(context());

        assertFalse(new File(context().getFilesDir(), "atws_news_1.pdf").exists());
        assertTrue(new File(context().getFilesDir(), "keep.txt").exists());
        File missing = new File(context().getFilesDir(), "gone.pdf");
        PersistentFileUtils.openFile(missing, context(), "application/pdf");
        assertEquals("File not found: " + missing, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFileIntentGrantsReadOnAContentUri() throws Exception {
        File dir = SharedPersistentStorage.getStorageDir(context(), "atws.app.web_app_storage");
        File file = new File(dir, "doc.pdf");
        SharedPersistentStorage.writeFile(new byte[] {1}, file);

        Intent intent = PersistentFileUtils.createOpenFileIntent(context(), file, "application/pdf");

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("atws.fileprovider", intent.getData().getAuthority());
        // assertEquals on the whole flag set fails if any flag besides the read grant is set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }
}

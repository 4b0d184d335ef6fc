/*
 * Helpers for files in the app's private storage. They delete the names an ItemFilter accepts,
 * remove news temp files by prefix, and open a file in another app through a FileProvider content
 * URI, reporting failures with a toast.
 */
package atws.shared.persistent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import atws.shared.ui.table.ItemFilter;

import java.io.File;

import resources.StringResources;
import resources.StringIds;
import utils.AppLogger;

public class PersistentFileUtils {
    public static void deleteFilesMatching(Context ctx, ItemFilter<String> matcher) {
        String[] files = new String[0];
        // If listing fails, the error is logged and files stays empty, so nothing is deleted; a
        // failed single deletion is logged and the loop goes on.
        try {
            files = ctx.fileList();
        } catch (Throwable t) {
            AppLogger.error("Failed to delete temp files !", t);
        }
        if (files != null && files.length != 0) {
            int i = 0;
            for (int length = files.length; i < length; ++i) {
                String file = files[i];
                boolean shouldBeDeleted = matcher.accept(file);
                if (shouldBeDeleted && !ctx.deleteFile(file)) {
                    AppLogger.warn("Failed to delete file '" + file + "'");
                }
            }
        }
    }

    /**
     * cleans all temp files in the News category
     */
    public static void deleteNewsTempFiles(Context ctx) {
        deleteFilesMatching(ctx, new ItemFilter<String>() {
            @Override
            public boolean accept(String fileName) {
                return fileName.startsWith("atws_news_");
            }
        });
    }

    public static void openFile(File tmpFile, Context ctx, String mimeType) {
        // A missing file shows the not-found toast. Any exception while building or starting the
        // intent, such as no app handling the type, shows the open-failed toast with the MIME
        // type.
        if (tmpFile.exists()) {
            // try to open
            try {
                ctx.startActivity(createOpenFileIntent(ctx, tmpFile, mimeType));
            } catch (Exception e) {
                AppLogger.error("Failed to open file '" + tmpFile + "'", e);
                Toast.makeText(ctx, StringResources.getString(StringIds.openFileFailed, mimeType), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(ctx, StringResources.getString(StringIds.fileNotFound, tmpFile.toString()), Toast.LENGTH_LONG).show();
        }
    }

    public static Intent createOpenFileIntent(Context ctx, File file, String mimeType) {
        // The authority must match a FileProvider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(ctx, "atws.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, mimeType);
        // Grants the receiving app temporary read access to the content URI; setFlags replaces any
        // other flags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

package atws.shared.logos;

import java.util.Locale;

import atws.shared.app.IconCache;
import control.Record;
import remotefileloader.RemoteFileLoader;

/**
 * Loads the logos of the contracts' companies from the server into the icon cache.
 */
public class CompanyLogoLoader extends RemoteFileLoader {
    private static final CompanyLogoLoader INSTANCE = new CompanyLogoLoader();

    /**
     * The logo's colours: for a light or a dark background.
     */
    public enum CompanyLogoType {
        WHITE, ORIGINAL
    }

    public static CompanyLogoLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The logo's file on the server: "logos/white/265598.png".
     */
    static String fileName(String conid, CompanyLogoType type) {
        return "logos/" + type.name().toLowerCase(Locale.US) + "/" + conid + ".png";
    }

    public void loadLogo(Record record, CompanyLogoType type) {
        load(fileName(record.conid(), type));
    }

    /**
     * Loads the conid's logo; the callback gets it on the UI thread when it comes, at once when it
     * was cached. The key names the view the load is for.
     */
    public void load(String conid, CompanyLogoType type, int key, java.util.function.Consumer<android.graphics.Bitmap> callback) {
        String fileName = fileName(conid, type);
        android.graphics.Bitmap cached = IconCache.getInstance().get(fileName);
        if (cached != null) {
            callback.accept(cached);
            return;
        }
        addCallback(new Callback() {
            @Override
            public void onFileLoaded(String name, byte[] data) {
                if (name.equals(fileName)) {
                    removeCallback(this);
                    callback.accept(IconCache.getInstance().get(fileName));
                }
            }
        });
        load(fileName);
    }

    @Override
    protected void onFileLoaded(String fileName, byte[] data) {
        IconCache.getInstance().put(fileName, data);
    }

    /**
     * The record's logo, if it came.
     */
    public static android.graphics.Bitmap logo(Record record, CompanyLogoType type) {
        return IconCache.getInstance().get(fileName(record.conid(), type));
    }

    public static CompanyLogoLoader instance() {
        return INSTANCE;
    }
}

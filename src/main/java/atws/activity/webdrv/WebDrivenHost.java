package atws.activity.webdrv;

/**
 * What loads a web app's page.
 */
public interface WebDrivenHost {
    void loadUrl(String url);
}

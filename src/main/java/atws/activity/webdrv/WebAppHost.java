package atws.activity.webdrv;

/**
 * The screen part that hosts a web app's page.
 */
public interface WebAppHost extends WebAppConsumer {
}

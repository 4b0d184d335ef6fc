package atws.activity.webdrv;

/**
 * What shows a web app's page: it takes the app's answers to the page's messages.
 */
public interface WebAppConsumer {
    void sendToWebApp(String message);
}

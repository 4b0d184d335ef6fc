package webdrv;

/**
 * How a web app's page is loaded.
 */
public enum WebAppType {
    RestApi_SSO, RestApi, IServer_AccountSupport_SSO
}

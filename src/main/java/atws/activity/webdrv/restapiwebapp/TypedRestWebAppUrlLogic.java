package atws.activity.webdrv.restapiwebapp;

import ssoserver.RestWebAppSsoParamsMgr;
import utils.AppLogger;
import webdrv.RestWebAppType;

/**
 * The address of a web app of a type, for the data of its subscription; its parameters may fail to
 * compose, and the address is then the app's own.
 */
public class TypedRestWebAppUrlLogic extends BaseRestWebAppUrlLogic {

    public TypedRestWebAppUrlLogic(RestWebAppUrlLogic.UrlLogicContext context, RestWebAppType type) {
        super(context, type, context.getWebAppData());
    }

    public StringBuilder composeUrlParams(RestWebAppSsoParamsMgr.SsoParams ssoParams) throws RestWebAppUrlLogic.URLComposeException {
        return super.composeURL(ssoParams);
    }

    @Override
    public StringBuilder composeURL(RestWebAppSsoParamsMgr.SsoParams ssoParams) {
        try {
            return composeUrlParams(ssoParams);
        } catch (RestWebAppUrlLogic.URLComposeException e) {
            AppLogger.error("TypedRestWebAppUrlLogic.composeURL: " + e.getMessage());
            return new StringBuilder(getBaseUrl());
        }
    }
}

package handlers;

import message.ResponseMessage;

/**
 * Handles the server's answer to a request.
 */
public interface ResponseHandler {
    void onResponse(ResponseMessage response);
}

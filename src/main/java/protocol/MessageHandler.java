package protocol;

import message.ResponseMessage;

/**
 * Handles the messages the server sends on its own, not as answers.
 */
public interface MessageHandler {
    void onMessage(ResponseMessage message);
}

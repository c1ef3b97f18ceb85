package com.syvavia.eko.Utils;

/**
 * success is true with a null error, or false with a message that can be shown to the user.
 */
public abstract class CallbackWithError {
    public abstract void run(boolean success, String error);
}

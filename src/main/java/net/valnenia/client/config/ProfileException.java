package net.valnenia.client.config;

/** A profile or share code that can't be used; the message is shown to the user. */
public class ProfileException extends Exception {
    public ProfileException(String message) {
        super(message);
    }
}

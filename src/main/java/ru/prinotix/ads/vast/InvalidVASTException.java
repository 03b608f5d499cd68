/*
 * Raised when a VAST response cannot be parsed; the cause may be null.
 */
package ru.prinotix.ads.vast;

public class InvalidVASTException extends Exception {

    public InvalidVASTException(String message, Throwable cause) {
        super(message, cause);
    }
}

package ru.prinotix.ads.vast;

/**
 * A tracking element without a url.
 */
public class EmptyUrlException extends Exception {
}

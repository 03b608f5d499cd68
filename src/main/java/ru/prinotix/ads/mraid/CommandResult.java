/*
 * Outcome of one command: whether it succeeded and an error text, both fixed when built.
 */
package ru.prinotix.ads.mraid;

public class CommandResult {
    public final boolean success;
    public final String error;

    public CommandResult(boolean success, String error) {
        this.success = success;
        this.error = error;
    }
}

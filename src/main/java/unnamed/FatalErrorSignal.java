/*
 * Defines a bare Error subclass; being an Error, it passes through catch blocks written for
 * Exception.
 */
package unnamed;

public final class FatalErrorSignal extends Error { }

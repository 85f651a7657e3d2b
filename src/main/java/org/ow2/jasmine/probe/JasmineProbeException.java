package org.ow2.jasmine.probe;

/**
 * Thrown by the {@link JasmineProbeManager} when it cannot carry out a request.
 */
public class JasmineProbeException extends Exception {

    /**
     * Exception is Serializable, so the class declares its own version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message Why the request failed
     */
    public JasmineProbeException(String message) {
        super(message);
    }
}

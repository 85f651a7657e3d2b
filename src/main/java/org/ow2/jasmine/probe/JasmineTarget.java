package org.ow2.jasmine.probe;

/**
 * A target: a server the probe can watch, with the JMX service URL that reaches it.
 */
public class JasmineTarget {

    private final String name;

    private final String url;

    /**
     * @param name The name of the target
     * @param url The JMX service URL of the target
     */
    public JasmineTarget(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The shell prints this as is, and the tests match its exact layout.
        return "JasmineTarget " + name + "\n  url: " + url;
    }
}

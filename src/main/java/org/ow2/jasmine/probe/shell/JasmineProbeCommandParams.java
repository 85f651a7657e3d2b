package org.ow2.jasmine.probe.shell;

/**
 * The base of the parameters of the JASMINe probe shell commands.
 */
public abstract class JasmineProbeCommandParams {

    /**
     * Return the parameters to their unparsed state, so the next command line starts clean.
     */
    public abstract void reset();
}

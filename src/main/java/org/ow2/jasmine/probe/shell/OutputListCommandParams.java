package org.ow2.jasmine.probe.shell;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters accepted by the {@link OutputListCommand} shell command.
 */
public class OutputListCommandParams extends JasmineProbeCommandParams {
    /**
     * JCommander gathers all positional arguments here. Only the first is used.
     */
    @Parameter(description = "Name of the output to show", required = false)
    public List<String> names = new ArrayList<String>();
    /**
     * A flag with no value: giving it sets true.
     */
    @Parameter(names = {"-v", "--verbose"}, description = "If true, print details about outputs", required = false)
    private boolean verbose = false;
    @Parameter(names = {"-t", "--types"}, description = "If true, list the available output types", required = false)
    private boolean types = false;

    /**
     * null when no positional argument was given, which makes the command list all outputs.
     */
    public String getName() {
        if (names.size() > 0) {
            return names.get(0);
        }
        return null;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isTypes() {
        return types;
    }

    /**
     * This must match the field initializers, so a reset object parses a line like a new one.
     */
    public void reset() {
        names = new ArrayList<String>();
        verbose = false;
        types = false;
    }
}

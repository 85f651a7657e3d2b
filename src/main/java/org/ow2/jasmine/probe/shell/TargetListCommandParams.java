/*
 * Parsed options for listing targets: optional positional names and a -v/--verbose switch, both
 * returned to their defaults by reset.
 */
package org.ow2.jasmine.probe.shell;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

public class TargetListCommandParams extends JasmineProbeCommandParams {
    @Parameter(description = "Name of the target to show", required = false)
    public List<String> names = new ArrayList<String>();
    @Parameter(names = {"-v", "--verbose"}, description = "If true, print details about targets", required = false)
    private boolean verbose = false;

    /**
     * Returns the first name, or null when none was given, which the command treats as list all.
     */
    public String getName() {
        if (names.size() > 0) {
            return names.get(0);
        }
        return null;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public void reset() {
        // Assigns a fresh list rather than clearing the old one.
        names = new ArrayList<String>();
        verbose = false;
    }
}

/*
 * Positional target names to remove; the annotation marks them required, and reset empties the
 * same list in place.
 */
package org.ow2.jasmine.probe.shell;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

public class TargetRemoveCommandParams extends JasmineProbeCommandParams {
    @Parameter(description = "Name of the targets to remove", required = true)
    public List<String> names = new ArrayList<String>();

    public void reset() {
        this.names.clear();
    }
}

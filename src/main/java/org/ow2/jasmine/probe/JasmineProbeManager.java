package org.ow2.jasmine.probe;

import java.util.Collection;
import java.util.Set;

/**
 * The probe manager: holds the outputs data is exported to and the targets the probe watches.
 */
public interface JasmineProbeManager {

    /**
     * Create a new output.
     * @param output The output to create
     * @throws JasmineProbeException The name is taken, or the type is not one of {@link #getOutputTypes()}
     */
    void createOutput(JasmineOutput output) throws JasmineProbeException;

    /**
     * @return The outputs created so far
     */
    Collection<JasmineOutput> getOutputs();

    /**
     * @return The output types that can be created
     */
    Set<String> getOutputTypes();

    /**
     * @return The targets held by the probe
     */
    Collection<JasmineTarget> getTargets();

    /**
     * Remove a target.
     * @param name The name of the target to remove
     * @throws JasmineProbeException There is no target of that name
     */
    void removeTarget(String name) throws JasmineProbeException;
}

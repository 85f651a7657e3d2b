package org.ow2.jasmine.probe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The probe manager, holding its outputs and targets in memory for the life of the framework.
 */
public class JasmineProbeManagerImpl implements JasmineProbeManager {

    /**
     * Outputs by name, in creation order.
     */
    private final Map<String, JasmineOutput> outputs = new LinkedHashMap<String, JasmineOutput>();

    /**
     * Targets by name, in the order they were given.
     */
    private final Map<String, JasmineTarget> targets = new LinkedHashMap<String, JasmineTarget>();

    private final Set<String> outputTypes;

    /**
     * @param targets The targets the probe starts with
     * @param outputTypes The output types it accepts, kept as given
     */
    public JasmineProbeManagerImpl(Collection<JasmineTarget> targets, Set<String> outputTypes) {
        for (JasmineTarget target : targets) {
            // A later target with the same name replaces the earlier one but keeps the earlier
            // position in the order.
            this.targets.put(target.getName(), target);
        }
        // The set is not copied, so later changes to it change what createOutput accepts.
        this.outputTypes = outputTypes;
    }

    /**
     * Every method locks this object, so the name check and the put happen as one step.
     */
    public synchronized void createOutput(JasmineOutput output) throws JasmineProbeException {
        if (outputs.containsKey(output.getName())) {
            throw new JasmineProbeException("There is already a JasmineOutput named " + output.getName());
        }
        // The name is checked first, so a taken name is reported even when the type is also
        // unknown.
        if (!outputTypes.contains(output.getType())) {
            throw new JasmineProbeException("Unknown JasmineOutput type " + output.getType() + ", expected one of " + outputTypes);
        }
        outputs.put(output.getName(), output);
    }

    public synchronized Collection<JasmineOutput> getOutputs() {
        // This is a copy taken under the lock, so callers can iterate it while other outputs are
        // created.
        return new ArrayList<JasmineOutput>(outputs.values());
    }

    public synchronized Set<String> getOutputTypes() {
        return new LinkedHashSet<String>(outputTypes);
    }

    public synchronized Collection<JasmineTarget> getTargets() {
        return new ArrayList<JasmineTarget>(targets.values());
    }

    public synchronized void removeTarget(String name) throws JasmineProbeException {
        if (targets.remove(name) == null) {
            throw new JasmineProbeException("There is no JasmineTarget named " + name);
        }
    }
}

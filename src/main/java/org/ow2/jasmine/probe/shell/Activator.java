package org.ow2.jasmine.probe.shell;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.felix.shell.Command;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.ow2.jasmine.probe.JasmineProbeManager;
import org.ow2.jasmine.probe.JasmineProbeManagerImpl;
import org.ow2.jasmine.probe.JasmineTarget;

/**
 * Starts the probe manager from the framework properties probe.targets (name=JMX service URL
 * pairs) and probe.output.types, and registers the shell commands that work on it. The framework
 * unregisters the commands when the bundle stops.
 */
public class Activator implements BundleActivator {

    public void start(BundleContext context) {
        List<JasmineTarget> targets = new ArrayList<JasmineTarget>();
        // Entries are separated by commas, so no URL can contain a comma.
        for (String target : split(context.getProperty("probe.targets"))) {
            // The entry is split at the first '=', so the URL may itself hold '='. Name and URL
            // are both trimmed.
            int indexEqual = target.indexOf("=");
            targets.add(new JasmineTarget(target.substring(0, indexEqual).trim(), target.substring(indexEqual + 1).trim()));
        }
        // A repeated type counts once. Types keep the order they were first given, which is the
        // order output-list --types shows.
        Set<String> outputTypes = new LinkedHashSet<String>(split(context.getProperty("probe.output.types")));
        JasmineProbeManager manager = new JasmineProbeManagerImpl(targets, outputTypes);

        // All four commands share one manager, so what output-create adds, output-list sees.
        OutputCreateCommand outputCreate = new OutputCreateCommand();
        outputCreate.probeManager = manager;
        OutputListCommand outputList = new OutputListCommand();
        outputList.probeManager = manager;
        TargetListCommand targetList = new TargetListCommand();
        targetList.probeManager = manager;
        TargetRemoveCommand targetRemove = new TargetRemoveCommand();
        targetRemove.probeManager = manager;
        for (Command command : new Command[] {outputCreate, outputList, targetList, targetRemove}) {
            context.registerService(Command.class.getName(), command, null);
        }
    }

    /**
     * Nothing to release here. The manager is reachable only through the registered commands.
     */
    public void stop(BundleContext context) {
    }

    /**
     * @return The comma-separated words of a property, none when it is not set
     */
    private static List<String> split(String property) {
        List<String> words = new ArrayList<String>();
        if (property != null) {
            for (String word : property.split(",")) {
                // Blank words are skipped, so "a,,b" and "a,b," both give a and b.
                if (!word.trim().isEmpty()) {
                    words.add(word.trim());
                }
            }
        }
        return words;
    }
}

/*
 * Drives the shell commands end to end, as the shell would. start runs the Activator against a
 * BundleContext proxy that answers getProperty from a map and captures each registered Command.
 * run finds the command by the first word of a line, executes it and keeps its printed text.
 * Because @Before runs before each test, each test gets its own manager with two targets and two
 * output types. Lines within one test share that manager, so later assertions depend on earlier
 * lines.
 */
package org.ow2.jasmine.probe.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.shell.Command;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * Starts the Activator on a test BundleContext and runs the registered commands as the shell does.
 */
public class ShellCommandsTest {

    /**
     * Filled only while start runs, keyed by Command.getName so run can look commands up by the
     * first word typed.
     */
    private final Map<String, Command> commands = new HashMap<String, Command>();

    private String out;

    private String err;

    @Before
    public void start() {
        final Map<String, String> properties = new HashMap<String, String>();
        // The space after the comma is harmless, since Activator trims each entry. The first URL
        // holds no '=', so the split at the first '=' keeps it whole.
        properties.put("probe.targets", "server1=service:jmx:rmi:///jndi/rmi://localhost:9999/jmxrmi, server2=url2");
        properties.put("probe.output.types", "console,file");
        // Every method other than getProperty returns null, including registerService's
        // ServiceRegistration.
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {BundleContext.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getProperty")) {
                        return properties.get(args[0]);
                    }
                    if (method.getName().equals("registerService") && args[0].equals(Command.class.getName())) {
                        commands.put(((Command) args[1]).getName(), (Command) args[1]);
                    }
                    return null;
                });
        new Activator().start(context);
    }

    private void run(String line) {
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        // An unregistered first word makes get return null, and execute then throws
        // NullPointerException.
        commands.get(line.split(" ")[0]).execute(line, new PrintStream(outBytes, true), new PrintStream(errBytes, true));
        // Line separators become "\n" so the expected strings match on any platform; out and err
        // hold only the last run.
        out = outBytes.toString().replace(System.lineSeparator(), "\n");
        err = errBytes.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void outputCreate() {
        // a=b=c passes validParam, which only needs an '=' after the first character, so its value
        // is "b=c".
        run("output-create -n out1 -t console level=INFO a=b=c");
        assertEquals("output-create out1 was successfull\n", out);
        assertEquals("", err);
        run("output-list -v");
        assertTrue(out, out.startsWith("JasmineOutput out1\n  type: console\n"));
        assertTrue(out, out.contains("level=INFO") && out.contains("a=b=c"));
    }

    @Test
    public void outputList() {
        run("output-list");
        assertEquals("There are no JasmineOutputs\n", out);
        run("output-create -n out1 -t console");
        run("output-create -n out2 -t file path=/tmp/x");
        run("output-list");
        // Names print in creation order because the manager keeps outputs in a LinkedHashMap.
        assertEquals("out1\nout2\n", out);
        run("output-list out2");
        assertEquals("JasmineOutput out2\n  type: file\n  properties: {path=/tmp/x}\n", out);
        run("output-list --types");
        // Types print in property order because Activator copies them into a LinkedHashSet.
        assertEquals("Available JasmineOutput types:\nconsole\nfile\n", out);
    }

    @Test
    public void targetList() {
        run("target-list");
        assertEquals("server1\nserver2\n", out);
        run("target-list -v");
        assertEquals("JasmineTarget server1\n  url: service:jmx:rmi:///jndi/rmi://localhost:9999/jmxrmi\n\n"
                + "JasmineTarget server2\n  url: url2\n\n", out);
        run("target-list server2");
        assertEquals("JasmineTarget server2\n  url: url2\n", out);
    }

    @Test
    public void targetRemove() {
        // Each name is removed on its own; the failure on nope does not stop server2 from being
        // removed.
        run("target-remove server1 nope server2");
        assertEquals("target-remove server1 was successfull\ntarget-remove server2 was successfull\n", out);
        assertTrue(err, err.startsWith("target-remove nope failed\n"));
        run("target-list");
        assertEquals("There are no JasmineTargets\n", out);
    }

    @Test
    public void missingRequiredOptionPrintsUsage() {
        run("output-create -t console");
        assertTrue(err, err.contains("Usage: output-create -n outputName -t outputType"));
        run("target-remove");
        assertTrue(err, err.contains("Usage: target-remove targetName"));
        // A line cut short leaves nothing behind for the next one.
        run("output-create x=1 -n");
        run("output-create -n out1 -t console");
        run("output-list -v");
        // "properties: null" shows the x=1 from the cut-short line was dropped by reset rather
        // than kept.
        assertEquals("JasmineOutput out1\n  type: console\n  properties: null\n\n", out);
    }

    @Test
    public void propertyWithoutEqualsCreatesNothing() {
        // One malformed property rejects the whole output, as the empty list below confirms.
        run("output-create -n out1 -t console level=INFO bad");
        assertTrue(err, err.startsWith("output-create out1 failed\nWrong properties format for bad\n"));
        run("output-list");
        assertEquals("There are no JasmineOutputs\n", out);
        // Here the '=' is at index 0, which validParam rejects.
        run("output-create -n out1 -t console =x");
        assertTrue(err, err.contains("Wrong properties format for =x"));
    }

    @Test
    public void duplicateNameAndUnknownTypeFail() {
        run("output-create -n out1 -t console");
        run("output-create -n out1 -t file");
        assertTrue(err, err.startsWith("output-create out1 failed\n"));
        // jdbc is not among the probe.output.types given in start.
        run("output-create -n out2 -t jdbc");
        assertTrue(err, err.startsWith("output-create out2 failed\n"));
        run("output-list");
        assertEquals("out1\n", out);
    }

    @Test
    public void unknownNames() {
        run("output-list nope");
        assertEquals("There is no JasmineOutput named nope\n", err);
        run("target-list nope");
        assertEquals("There is no JasmineTarget named nope\n", err);
    }
}

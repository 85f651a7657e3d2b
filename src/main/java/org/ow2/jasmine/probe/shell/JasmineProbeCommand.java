package org.ow2.jasmine.probe.shell;

import java.io.PrintStream;
import java.util.Arrays;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import org.ow2.jasmine.probe.JasmineProbeManager;

/**
 * The base of the JASMINe probe shell commands: holds the params object each command reuses,
 * parses the typed line into it and builds the usage text.
 */
public abstract class JasmineProbeCommand {

    /**
     * One object per command, reused for every line. parseOptions resets it only after a parse
     * error.
     */
    private JasmineProbeCommandParams params;

    public void setParams(JasmineProbeCommandParams params) {
        this.params = params;
    }

    public JasmineProbeCommandParams getParams() {
        return params;
    }

    public abstract String getName();

    public abstract JasmineProbeManager getProbeManager();

    /**
     * @return The options a line must give, shown in the usage text; null when there are none
     */
    public String getRequiredOptions() {
        return null;
    }

    /**
     * Parse the line typed at the shell, command name first, into the params.
     * @return false, after printing the reason to err, when the line does not fit the params
     */
    public boolean parseOptions(String line, PrintStream out, PrintStream err) {
        // Trimming keeps leading blanks from making an empty first word. For example, "
        // output-list  -v" gives ["output-list", "-v"], and the first word, the command name, is
        // skipped.
        String[] words = line.trim().split("\\s+");
        try {
            // A new JCommander is made for each line, but it fills the same params object.
            new JCommander(params).parse(Arrays.copyOfRange(words, 1, words.length));
            return true;
        } catch (ParameterException e) {
            err.println(e.getMessage());
            // Drops what was parsed before the error, so it does not carry into the next line.
            params.reset();
            return false;
        }
    }

    /**
     * @return The command's name, its required options, and its options as JCommander describes them
     */
    public String getUsage() {
        JCommander commander = new JCommander(params);
        String requiredOptions = getRequiredOptions();
        // For example "output-create -n outputName -t outputType", which the usage line then
        // shows.
        commander.setProgramName(requiredOptions == null ? getName() : getName() + " " + requiredOptions);
        StringBuilder usage = new StringBuilder();
        commander.getUsageFormatter().usage(usage);
        return usage.toString();
    }

    /**
     * @return Whether an output property has the name=value form
     */
    public boolean validParam(String param) {
        // The test is > 0, not >= 0, so "=x", which has no name, is rejected while "a=b=c" passes.
        return param.indexOf('=') > 0;
    }
}

package org.ow2.jasmine.probe.shell;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters accepted by the {@link OutputCreateCommand} shell command.
 */
public class OutputCreateCommandParams extends JasmineProbeCommandParams {
    
    /**
     * The parameter corresponding to the output properties (OutputParams).
     * Optional parameter.
     */
    @Parameter(description = "[properties]", required = false)
    public List<String> props = new ArrayList<String>();

    /**
     * The parameter corresponding to the name,
     * in the first instance.
     * Mandatory parameter.
     */
    @Parameter(names = {"-n", "--name"}, description = "Name of the output to create", required = true)
    public String name = null;

    /**
     * The parameter corresponding to the type of the output,
     * in the first instance.
     * Mandatory parameter.
     */
    @Parameter(names = {"-t", "--type"}, description = "Type of the output to create", required = true)
    public String type = null;



    /** Type getter.
     * @return The type of the output
     */
    public String getType() {
        return type;
    }

    /** Name getter.
     * @return The name of the output
     */
    public String getName() {
        return name;
    }

    /** Properties getter.
     * @return The properties (OutputParams) of the output
     */
    public List<String> getProps() {
        // Returns the list itself, so reset also empties any list obtained here earlier.
        return props;
    }

    /**
     * Reset these parameters. Must be called
     * after {@link OutputCreateCommand#execute}.
     */
    public void reset() {
        // Returns the params to their unparsed state so the next command line starts clean. props
        // is cleared in place, so the same list instance is kept.
        name = null;
        type = null;
        props.clear();
    }
}

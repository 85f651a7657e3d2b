/*
 * Implements the output-list shell command. Depending on the parsed options, it prints the
 * available output types, every JasmineOutput known to the JasmineProbeManager (names only, or
 * full descriptions when verbose), or a single output looked up by name. doExecute reads an
 * OutputListCommandParams holder after parseOptions and then calls exactly one of three helpers.
 * The types flag takes priority over a name, and with neither set all outputs are listed. Field
 * accesses and methods, including the private helpers, go through the InstanceManager's callbacks
 * when its registered sets name them, and straight to the fields and bodies otherwise.
 */
package org.ow2.jasmine.probe.shell;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.shell.Command;
import org.ow2.jasmine.probe.JasmineOutput;
import org.ow2.jasmine.probe.JasmineProbeManager;

/**
 * The Shell command used to list or view {@link JasmineOutput} outputs.
 */
@Component(name="OutputListCommand")
@Provides
public class OutputListCommand extends JasmineProbeCommand implements Command, Pojo {

    /**
     * Injected reference on a JasmineProbeManager implementation
     */
    @Requires
    JasmineProbeManager probeManager;

    // this is the instance manager which ease the management of the instances of this pojo
    private InstanceManager instanceManager;

    /**
     * Sets injection flags for the three managed fields and interception flags for seven methods,
     * each only when the manager's registered set contains the matching key. A null manager
     * returns early and leaves every flag false.
     */
    private void _setInstanceManager (InstanceManager manager)
    {
        if (manager == null)
        {
            return;
        }
        
        instanceManager = manager;
        Set registredFields = instanceManager.getRegistredFields();        
        if (registredFields != null)
        {
            if (registredFields.contains("probeManager"))
            {
                probeManagerInjected = true;
            }
            if (registredFields.contains("description"))
            {
                descriptionInjected = true;
            }
            if (registredFields.contains("name"))
            {
                nameInjected = true;
            }
        }
        Set registredMethods = instanceManager.getRegistredMethods();        
        if (registredMethods != null)
        {
            if (registredMethods.contains("getName"))
            {
                getNameIntercepted = true;
            }
            if (registredMethods.contains("getShortDescription"))
            {
                getShortDescriptionIntercepted = true;
            }
            if (registredMethods.contains("getProbeManager"))
            {
                getProbeManagerIntercepted = true;
            }
            if (registredMethods.contains("execute$java_lang_String$java_io_PrintStream$java_io_PrintStream"))
            {
                executeIntercepted = true;
            }
            // Private helper keys are matched as well, so listOutputs, listTypes and showOutput
            // can be intercepted even though callers never see them. A primitive parameter appears
            // in the key by its plain name, as with 'boolean' here.
            if (registredMethods.contains("listOutputs$boolean$java_io_PrintStream"))
            {
                listOutputsIntercepted = true;
            }
            if (registredMethods.contains("listTypes$java_io_PrintStream"))
            {
                listTypesIntercepted = true;
            }
            if (registredMethods.contains("showOutput$java_lang_String$java_io_PrintStream$java_io_PrintStream"))
            {
                showOutputIntercepted = true;
            }
        }
    }
    
    /**
     * Null when the instance was built through the public no-argument constructor.
     */
    public ComponentInstance getComponentInstance ()
    {
        return instanceManager;
    }
    
    // callback method
    String fetchName ()
    {
        // With the flag off, the value comes from the field itself. With it on, the manager
        // supplies it and the field is ignored.
        if (!nameInjected)
        {
            return name;
        }
        else
        {
            return (String)instanceManager.onGet(this, "name");
        }
    }
    
    // callback method
    void storeName (String name)
    {
        if (!nameInjected)
        {
            this.name = name;
        }
        else
        {
            // With the flag on, the write is handed to the manager and the local field is left as
            // it was.
            instanceManager.onSet(this, "name", name);
        }
    }
    
    // field injection flag
    private boolean nameInjected;

    // injected or initialized field
    private String name;

    // callback method
    String fetchDescription ()
    {
        if (!descriptionInjected)
        {
            return description;
        }
        else
        {
            return (String)instanceManager.onGet(this, "description");
        }
    }
    
    // callback method
    void storeDescription (String description)
    {
        if (!descriptionInjected)
        {
            this.description = description;
        }
        else
        {
            instanceManager.onSet(this, "description", description);
        }
    }
    
    // field injection flag
    private boolean descriptionInjected;

    // injected or initialized field
    private String description;

    // callback method
    JasmineProbeManager fetchProbeManager ()
    {
        if (!probeManagerInjected)
        {
            return probeManager;
        }
        else
        {
            // The manager's value is cast back to the service type, so the helpers that call
            // fetchProbeManager get whatever the manager holds for this key.
            return (JasmineProbeManager)instanceManager.onGet(this, "probeManager");
        }
    }
    
    // callback method
    void storeProbeManager (JasmineProbeManager probeManager)
    {
        if (!probeManagerInjected)
        {
            this.probeManager = probeManager;
        }
        else
        {
            instanceManager.onSet(this, "probeManager", probeManager);
        }
    }
    
    // field injection flag
    private boolean probeManagerInjected;

    /**
     * Passes a null manager, so all flags stay false and the defaults below go straight into the
     * fields.
     */
    public OutputListCommand ()
    {
        this(null);
    }
    
    private OutputListCommand(InstanceManager manager) 
    {
        // Must run before the store calls, because each of them consults the injection flags this
        // sets.
        _setInstanceManager(manager);
        storeName("output-list");
        storeDescription("List all JASMINe Outputs, or show a particular Output");
        // Starts with no probe manager. The three helpers call fetchProbeManager and need one in
        // place before they run.
        storeProbeManager(null);
        // Registers the holder that doExecute reads back through getParams once parseOptions has
        // filled it.
        setParams(new OutputListCommandParams());
    }
    
    // intercepted method
    private boolean getNameIntercepted; // flag
    
    public String getName ()
    {
        if (!getNameIntercepted)
        {
            return doGetName();
        }
        else
        {
            String result;
            try
            {
                // When intercepted, the manager is notified on entry and on exit with the result.
                // A throwable goes to onError and is then rethrown as-is.
                instanceManager.onEntry(this, "getName", new Object[0]);
                result = doGetName();
                instanceManager.onExit(this, "getName", result);
                return result;
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "getName", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private String doGetName ()
    {
        return fetchName();
    }
    
    // intercepted method
    private boolean getShortDescriptionIntercepted; // flag
    
    public String getShortDescription ()
    {
        if (!getShortDescriptionIntercepted)
        {
            return doGetShortDescription();
        }
        else
        {
            String result;
            try
            {
                instanceManager.onEntry(this, "getShortDescription", new Object[0]);
                result = doGetShortDescription();
                instanceManager.onExit(this, "getShortDescription", result);
                return result;
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "getShortDescription", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private String doGetShortDescription ()
    {
        return fetchDescription();
    }
    
    // intercepted method
    private boolean getProbeManagerIntercepted; // flag
    
    public JasmineProbeManager getProbeManager ()
    {
        if (!getProbeManagerIntercepted)
        {
            return doGetProbeManager();
        }
        else
        {
            JasmineProbeManager result;
            try
            {
                instanceManager.onEntry(this, "getProbeManager", new Object[0]);
                result = doGetProbeManager();
                instanceManager.onExit(this, "getProbeManager", result);
                return result;
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "getProbeManager", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private JasmineProbeManager doGetProbeManager ()
    {
        return fetchProbeManager();
    }
    
    // intercepted method
    private boolean executeIntercepted; // flag
    
    public void execute (String line, PrintStream out, PrintStream err)
    {
        if (!executeIntercepted)
        {
            doExecute(line, out, err);
        }
        else
        {
            try
            {
                // The line and both streams are passed to onEntry in declaration order. onExit
                // receives null because the method returns nothing.
                instanceManager.onEntry(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", new Object[] { line, out, err});
                doExecute(line, out, err);
                instanceManager.onExit(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", null);
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private void doExecute (String line, PrintStream out, PrintStream err)
    {
        // A parse failure prints the usage text on err and returns before any helper is called.
        boolean validOptions = this.parseOptions (line, out, err);
        if (!validOptions) {
            err.println (getUsage()); 
            return;
        }
    
        // Parse parameters
        OutputListCommandParams params = (OutputListCommandParams) getParams();
        String outputName = params.getName();
        boolean verbose = params.isVerbose();
        boolean types = params.isTypes();

        // With the types flag set, types are listed even if a name was also given. Otherwise a
        // missing name lists every output and a present one shows only that output, so exactly one
        // helper runs per call.
        if (types) {
            listTypes(out);
        } else if (outputName == null) {
            listOutputs(verbose, out);
        } else {
            showOutput(outputName, out, err);
        }
        // Runs after whichever helper was chosen, once its output has been printed.
        params.reset();
    }
    
    // intercepted method
    private boolean listOutputsIntercepted; // flag
    
    private void listOutputs (boolean verbose, PrintStream out)
    {
        if (!listOutputsIntercepted)
        {
            doListOutputs(verbose, out);
        }
        else
        {
            try
            {
                // The boolean argument is boxed so it can sit in the Object array handed to
                // onEntry.
                instanceManager.onEntry(this, "listOutputs$boolean$java_io_PrintStream", new Object[] { new Boolean(verbose), out});
                doListOutputs(verbose, out);
                instanceManager.onExit(this, "listOutputs$boolean$java_io_PrintStream", null);
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "listOutputs$boolean$java_io_PrintStream", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private void doListOutputs (boolean verbose, PrintStream out)
    {
        // Needs getOutputs to return a non-null collection. An empty one prints a single message
        // and stops. Otherwise verbose mode prints each output's toString followed by a blank
        // line, and plain mode prints one name per line.
        Collection<JasmineOutput> outputs = fetchProbeManager().getOutputs();
        if (outputs.isEmpty()) {
            out.println("There are no JasmineOutputs");
            return;
        }
        for (JasmineOutput output : outputs) {
            if (verbose) {
                out.println(output.toString());
                out.println();
            } else {
                out.println(output.getName());
            }
        }
    }
    
    // intercepted method
    private boolean listTypesIntercepted; // flag
    
    private void listTypes (PrintStream out)
    {
        if (!listTypesIntercepted)
        {
            doListTypes(out);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "listTypes$java_io_PrintStream", new Object[] { out});
                doListTypes(out);
                instanceManager.onExit(this, "listTypes$java_io_PrintStream", null);
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "listTypes$java_io_PrintStream", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private void doListTypes (PrintStream out)
    {
        // The header depends only on whether the set is empty. For an empty set the loop below
        // prints nothing, so only the 'no available types' line appears.
        Set<String> types = fetchProbeManager().getOutputTypes();
        if (types.isEmpty()) {
            out.println("There are no available JasmineOutput types");
        } else {
            out.println("Available JasmineOutput types:");
        }
        
        for (Iterator<String> itTypes = types.iterator(); itTypes.hasNext();) {
            out.println(itTypes.next());
        }
    }
    
    // intercepted method
    private boolean showOutputIntercepted; // flag
    
    /**
     * Called only from the branch where outputName is non-null, which doShowOutput relies on when
     * it calls equals on it.
     */
    private void showOutput (String outputName, PrintStream out, PrintStream err)
    {
        if (!showOutputIntercepted)
        {
            doShowOutput(outputName, out, err);
        }
        else
        {
            try
            {
                instanceManager.onEntry(this, "showOutput$java_lang_String$java_io_PrintStream$java_io_PrintStream", new Object[] { outputName, out, err});
                doShowOutput(outputName, out, err);
                instanceManager.onExit(this, "showOutput$java_lang_String$java_io_PrintStream$java_io_PrintStream", null);
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "showOutput$java_lang_String$java_io_PrintStream$java_io_PrintStream", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private void doShowOutput (String outputName, PrintStream out, PrintStream err)
    {
        // Searches the outputs in iteration order and compares names exactly. The first match is
        // printed and the method returns, so any later output with the same name is not shown.
        Collection<JasmineOutput> outputs = fetchProbeManager().getOutputs();
        for (JasmineOutput output : outputs) {
            if (outputName.equals(output.getName())) {
                out.println(output.toString());
                return;
            }
        }
        // Reached only when no name matched, and then the message goes to err instead of out.
        err.println("There is no JasmineOutput named " + outputName);        
    }
    
}

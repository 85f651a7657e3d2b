/*
 * Implements the output-create shell command. It reads a line with a name, a type and optional
 * trailing key=value words, turns those words into a property map, and asks the
 * JasmineProbeManager to create a JasmineOutput from them. Field reads and writes, and every
 * public method, take one of two paths chosen by flags that come from the InstanceManager. When a
 * field or method is registered, the access goes through the manager's onGet/onSet or
 * onEntry/onExit/onError callbacks; otherwise the plain field or method body is used. Parsed
 * values live in an OutputCreateCommandParams holder that doExecute reads and then clears.
 */
package org.ow2.jasmine.probe.shell;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.shell.Command;
import org.ow2.jasmine.probe.JasmineOutput;
import org.ow2.jasmine.probe.JasmineProbeException;
import org.ow2.jasmine.probe.JasmineProbeManager;

/**
 * The Shell command used to create new {@link JasmineOutput} which are used to export data.
 */
@Component(name="OutputCreateCommand")
@Provides
public class OutputCreateCommand extends JasmineProbeCommand implements Command, Pojo {

    /**
     * Injected reference on a JasmineProbeManager implementation
     */
    @Requires
    JasmineProbeManager probeManager;

    // this is the instance manager which ease the management of the instances of this pojo
    private InstanceManager instanceManager;

    /**
     * Records the manager and sets one flag for each field the manager has registered and one for
     * each method it intercepts. A null manager returns early and leaves every flag false, so all
     * accesses then use the plain fields and bodies.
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
            if (registredFields.contains("requiredOptions"))
            {
                requiredOptionsInjected = true;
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
            if (registredMethods.contains("getProperties"))
            {
                getPropertiesIntercepted = true;
            }
            if (registredMethods.contains("getRequiredOptions"))
            {
                getRequiredOptionsIntercepted = true;
            }
            if (registredMethods.contains("getProbeManager"))
            {
                getProbeManagerIntercepted = true;
            }
            // The execute key joins the method name and its parameter type names with '$', writing
            // '.' as '_'. It must match that spelling exactly or execute is never marked as
            // intercepted.
            if (registredMethods.contains("execute$java_lang_String$java_io_PrintStream$java_io_PrintStream"))
            {
                executeIntercepted = true;
            }
        }
    }
    
    /**
     * Returns the recorded manager, which stays null for an instance built through the public
     * no-argument constructor.
     */
    public ComponentInstance getComponentInstance ()
    {
        return instanceManager;
    }
    
    // callback method
    String fetchName ()
    {
        // With the flag off, the value comes straight from the field. With it on, the manager
        // supplies the value and the field is not read at all.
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
        // Mirrors fetchName: with the flag on, the write goes to the manager's onSet and the local
        // field keeps its old value.
        if (!nameInjected)
        {
            this.name = name;
        }
        else
        {
            instanceManager.onSet(this, "name", name);
        }
    }
    
    // field injection flag
    private boolean nameInjected;

    // injected or initialized field
    private String name;

    // callback method
    String fetchRequiredOptions ()
    {
        if (!requiredOptionsInjected)
        {
            return requiredOptions;
        }
        else
        {
            return (String)instanceManager.onGet(this, "requiredOptions");
        }
    }
    
    // callback method
    void storeRequiredOptions (String requiredOptions)
    {
        if (!requiredOptionsInjected)
        {
            this.requiredOptions = requiredOptions;
        }
        else
        {
            instanceManager.onSet(this, "requiredOptions", requiredOptions);
        }
    }
    
    // field injection flag
    private boolean requiredOptionsInjected;

    // injected or initialized field
    private String requiredOptions;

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
            // The manager's value is cast back to the service type, so whatever it returns for
            // this key must be a JasmineProbeManager or null.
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
     * Delegates with a null manager, so this instance keeps every injection and interception flag
     * false and stores its defaults directly into its own fields.
     */
    public OutputCreateCommand ()
    {
        this(null);
    }
    
    private OutputCreateCommand(InstanceManager manager) 
    {
        // Must come first, because each store call below tests the injection flags this sets. In
        // the other order, the defaults would land in the plain fields even when the manager
        // should own them.
        _setInstanceManager(manager);
        storeName("output-create");
        storeRequiredOptions("-n outputName -t outputType");
        storeDescription("Create an Output");
        // Starts with no probe manager. One must be in place before doExecute reaches
        // createOutput, which calls through fetchProbeManager.
        storeProbeManager(null);
        // Registers the holder that doExecute later reads back through getParams after
        // parseOptions has run.
        setParams(new OutputCreateCommandParams());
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
                // When intercepted, the manager is told on entry with no arguments and is given
                // the result on exit. Any throwable is first passed to onError and then rethrown
                // unchanged to the caller.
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
    private boolean getPropertiesIntercepted; // flag
    
    public String getProperties ()
    {
        if (!getPropertiesIntercepted)
        {
            return doGetProperties();
        }
        else
        {
            String result;
            try
            {
                instanceManager.onEntry(this, "getProperties", new Object[0]);
                result = doGetProperties();
                instanceManager.onExit(this, "getProperties", result);
                return result;
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "getProperties", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private String doGetProperties ()
    {
        // Fixed text that does not depend on the parsed options or the manager.
        return "  Properties: ....";
    }
    
    // intercepted method
    private boolean getRequiredOptionsIntercepted; // flag
    
    public String getRequiredOptions ()
    {
        if (!getRequiredOptionsIntercepted)
        {
            return doGetRequiredOptions();
        }
        else
        {
            String result;
            try
            {
                instanceManager.onEntry(this, "getRequiredOptions", new Object[0]);
                result = doGetRequiredOptions();
                instanceManager.onExit(this, "getRequiredOptions", result);
                return result;
            }
            catch (Throwable throwable)
            {
                instanceManager.onError(this, "getRequiredOptions", throwable);
                throw throwable;
            }
        }
    }
    
    // actual implementation of the intercepted method
    private String doGetRequiredOptions ()
    {
        return fetchRequiredOptions();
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
                // The call's three arguments are handed to the manager in declaration order,
                // inside an Object array.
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
        // On a parse failure only the usage text is printed, and nothing reaches the probe
        // manager.
        boolean validOptions = this.parseOptions (line, out, err);
        if (!validOptions) {
            err.println (getUsage()); 
            return;
        }
    
        // Retrieve command parameters
        OutputCreateCommandParams params = (OutputCreateCommandParams) getParams();
        String outputName = params.getName();
        String outputType = params.getType();
        List<String> outputParams = params.getProps();
        
        // Construct OutputParams map
        Map<String, String> properties = null;
        // The map is allocated only when there are extra words. An output created without
        // properties therefore receives a null map rather than an empty one.
        if (! outputParams.isEmpty()) {
            properties = new HashMap<String, String>();
        }

        for (String outputParam : outputParams) {
            if (validParam(outputParam)) {
                // Splits at the first '=', after validParam has accepted the word. For example,
                // 'url=a=b' gives name 'url' and value 'a=b', and 'key=' gives an empty value. A
                // repeated name keeps the last value put.
                int indexEqual = outputParam.indexOf("=");
                String outputParamName = outputParam.substring(0, indexEqual);
                String outputParamValue = outputParam.substring(indexEqual + 1, outputParam.length()); 
                properties.put(outputParamName, outputParamValue);
            } else {
                // A single rejected word aborts the whole command. The holder is cleared and no
                // output is created, even when the earlier words were valid.
                err.println(fetchName() + " " + outputName + " failed");
                err.println("Wrong properties format for " + outputParam);
                err.println("Expected format is paramName=paramValue");
                err.println(getUsage());
                params.reset();
                return;
            }
        }

        // reset command parameters object
        params.reset();

        // Create Output
        JasmineOutput newOutput = new JasmineOutput();
        // The output is built from the locals read before the reset, so clearing the holder above
        // does not affect the name, the type or the already-built map.
        newOutput.setName(outputName);
        newOutput.setType(outputType);
        newOutput.setProperties(properties);

        try {
            // A JasmineProbeException is printed on err together with the output name, and the
            // method returns early. Success is printed on out only when createOutput returns
            // normally.
            fetchProbeManager().createOutput(newOutput);
        } catch (JasmineProbeException e) {
            err.println(fetchName() + " " + outputName + " failed");
            err.println(e);
            return;
        } 
        out.println(fetchName() + " " + outputName + " was successfull");        
    }
    
}

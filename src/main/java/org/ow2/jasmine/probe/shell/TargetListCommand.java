/*
 * Shell command that either lists all targets known to the probe manager or prints one target
 * chosen by name. A call to execute parses the line into a reused TargetListCommandParams object.
 * It then calls listTargets when no name was given, or showTarget otherwise, and resets the params
 * afterwards. Every field read or write and every public or dispatch method first checks a flag.
 * When the flag is set, the access goes through the instance manager's onGet/onSet or
 * onEntry/onExit/onError hooks; otherwise the plain field or body is used. The flags are fixed
 * once, in the constructor, from the names the instance manager reports.
 */
package org.ow2.jasmine.probe.shell;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.shell.Command;
import org.ow2.jasmine.probe.JasmineProbeManager;
import org.ow2.jasmine.probe.JasmineTarget;

@Component(name = "TargetListCommand")
@Provides
public class TargetListCommand extends JasmineProbeCommand implements Command, Pojo {
    /**
     * Null when the instance is built through the public constructor; then every Managed flag
     * below stays false and getComponentInstance returns null.
     */
    private InstanceManager instanceManager;
    /**
     * Each field Managed flag is set only in _setInstanceManager and decides whether the matching
     * field is read and written directly or through instanceManager.
     */
    private boolean nameManaged;
    private String name;
    private boolean descriptionManaged;
    private String description;
    private boolean probeManagerManaged;
    @Requires
    JasmineProbeManager probeManager;
    /**
     * Method flags: when true, the matching public or dispatch method wraps its Internal body with
     * onEntry, onExit and onError calls on instanceManager.
     */
    private boolean getNameMethodManaged;
    private boolean getShortDescriptionMethodManaged;
    private boolean getProbeManagerMethodManaged;
    private boolean executeMethodManaged;
    private boolean listTargetsMethodManaged;
    private boolean showTargetMethodManaged;

    String getNameField() {
        if (!this.nameManaged) {
            return this.name;
        }
        // For a managed field the value comes from the instance manager, not from the local field,
        // which is then not read at all.
        return (String) this.instanceManager.onGet(this, "name");
    }

    void setNameField(String name) {
        if (!this.nameManaged) {
            this.name = name;
        } else {
            this.instanceManager.onSet(this, "name", name);
        }
    }

    String getDescriptionField() {
        if (!this.descriptionManaged) {
            return this.description;
        }
        return (String) this.instanceManager.onGet(this, "description");
    }

    void setDescriptionField(String description) {
        if (!this.descriptionManaged) {
            this.description = description;
        } else {
            this.instanceManager.onSet(this, "description", description);
        }
    }

    JasmineProbeManager getProbeManagerField() {
        if (!this.probeManagerManaged) {
            return this.probeManager;
        }
        return (JasmineProbeManager) this.instanceManager.onGet(this, "probeManager");
    }

    void setProbeManagerField(JasmineProbeManager probeManager) {
        if (!this.probeManagerManaged) {
            this.probeManager = probeManager;
        } else {
            this.instanceManager.onSet(this, "probeManager", probeManager);
        }
    }

    public TargetListCommand() {
        this(null);
    }

    /**
     * _setInstanceManager must run first, because each setter below consults its Managed flag.
     * With the flags still false, the initial values would land in the plain fields even for a
     * managed instance.
     */
    private TargetListCommand(InstanceManager manager) {
        _setInstanceManager(manager);
        setNameField("target-list");
        setDescriptionField("List all JASMINe Targets, or show a particular Target");
        // When unmanaged, the probe manager stays null until setProbeManagerField or a direct
        // write to probeManager replaces it, and both listing methods dereference it.
        setProbeManagerField(null);
        // One params object is created here and reused by every execute call, which is why
        // executeInternal resets it after use.
        setParams(new TargetListCommandParams());
    }

    @Override
    public String getName() {
        String result;
        if (!this.getNameMethodManaged) {
            return getNameInternal();
        }
        // Managed path: onEntry sees an empty argument array, onExit receives the returned name,
        // and any throwable is reported to onError and rethrown unchanged.
        try {
            this.instanceManager.onEntry(this, "getName", new Object[0]);
            result = getNameInternal();
            this.instanceManager.onExit(this, "getName", result);
            return result;
        } catch (Throwable e) {
            this.instanceManager.onError(this, "getName", e);
            throw e;
        }
    }

    private String getNameInternal() {
        return getNameField();
    }

    public String getShortDescription() {
        String result;
        if (!this.getShortDescriptionMethodManaged) {
            return getShortDescriptionInternal();
        }
        try {
            this.instanceManager.onEntry(this, "getShortDescription", new Object[0]);
            result = getShortDescriptionInternal();
            this.instanceManager.onExit(this, "getShortDescription", result);
            return result;
        } catch (Throwable e) {
            this.instanceManager.onError(this, "getShortDescription", e);
            throw e;
        }
    }

    private String getShortDescriptionInternal() {
        return getDescriptionField();
    }

    @Override
    public JasmineProbeManager getProbeManager() {
        JasmineProbeManager jasmineProbeManager;
        if (!this.getProbeManagerMethodManaged) {
            return getProbeManagerInternal();
        }
        try {
            this.instanceManager.onEntry(this, "getProbeManager", new Object[0]);
            jasmineProbeManager = getProbeManagerInternal();
            this.instanceManager.onExit(this, "getProbeManager", jasmineProbeManager);
            return jasmineProbeManager;
        } catch (Throwable e) {
            this.instanceManager.onError(this, "getProbeManager", e);
            throw e;
        }
    }

    private JasmineProbeManager getProbeManagerInternal() {
        return getProbeManagerField();
    }

    public void execute(String line, PrintStream out, PrintStream err) {
        if (!this.executeMethodManaged) {
            executeInternal(line, out, err);
            return;
        }
        try {
            // The method key encodes the parameter types and must match the string tested in
            // _setInstanceManager, or the flag never turns on; onExit gets null because execute
            // returns nothing.
            this.instanceManager.onEntry(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", new Object[]{line, out, err});
            executeInternal(line, out, err);
            this.instanceManager.onExit(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", null);
        } catch (Throwable e) {
            this.instanceManager.onError(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", e);
            throw e;
        }
    }

    private void executeInternal(String line, PrintStream out, PrintStream err) {
        // parseOptions comes from the base class. Only a true result leads to dispatch; otherwise
        // the usage text goes to err and the params are not reset.
        boolean parsed = parseOptions(line, out, err);
        if (parsed) {
            TargetListCommandParams commandParams = (TargetListCommandParams) getParams();
            String name = commandParams.getName();
            boolean verbose = commandParams.getVerbose();
            // Only the first positional name is used. With names ["a", "b"], getName returns "a"
            // and only target a is shown; with no names it returns null and all targets are
            // listed.
            if (name == null) {
                listTargets(verbose, out);
            } else {
                showTarget(name, out, err);
            }
            // Clears names and verbose so a following call without -v or a name does not inherit
            // this call's values.
            commandParams.reset();
            return;
        }
        err.println(getUsage());
    }

    private void listTargets(boolean verbose, PrintStream out) {
        if (!this.listTargetsMethodManaged) {
            listTargetsInternal(verbose, out);
            return;
        }
        try {
            // The primitive flag is boxed so it fits the Object[] argument array passed to
            // onEntry.
            this.instanceManager.onEntry(this, "listTargets$boolean$java_io_PrintStream", new Object[]{new Boolean(verbose), out});
            listTargetsInternal(verbose, out);
            this.instanceManager.onExit(this, "listTargets$boolean$java_io_PrintStream", null);
        } catch (Throwable e) {
            this.instanceManager.onError(this, "listTargets$boolean$java_io_PrintStream", e);
            throw e;
        }
    }

    private void listTargetsInternal(boolean verbose, PrintStream out) {
        Collection<JasmineTarget> targets = getProbeManagerField().getTargets();
        // An empty collection prints a single notice on out rather than nothing.
        if (targets.isEmpty()) {
            out.println("There are no JasmineTargets");
            return;
        }
        for (JasmineTarget target : targets) {
            // Verbose output prints the full toString of each target followed by a blank separator
            // line; otherwise it prints one name per line, in the collection's iteration order.
            if (verbose) {
                out.println(target.toString());
                out.println();
            } else {
                out.println(target.getName());
            }
        }
    }

    private void showTarget(String name, PrintStream out, PrintStream err) {
        if (!this.showTargetMethodManaged) {
            showTargetInternal(name, out, err);
            return;
        }
        try {
            this.instanceManager.onEntry(this, "showTarget$java_lang_String$java_io_PrintStream$java_io_PrintStream", new Object[]{name, out, err});
            showTargetInternal(name, out, err);
            this.instanceManager.onExit(this, "showTarget$java_lang_String$java_io_PrintStream$java_io_PrintStream", null);
        } catch (Throwable e) {
            this.instanceManager.onError(this, "showTarget$java_lang_String$java_io_PrintStream$java_io_PrintStream", e);
            throw e;
        }
    }

    private void showTargetInternal(String name, PrintStream out, PrintStream err) {
        // Linear scan with case-sensitive equals. If several targets share the name, the first in
        // iteration order is printed and the scan stops.
        for (JasmineTarget target : getProbeManagerField().getTargets()) {
            if (name.equals(target.getName())) {
                out.println(target.toString());
                return;
            }
        }
        // Reached only when no target matched; the message goes to err, not out.
        err.println("There is no JasmineTarget named " + name);
    }

    // Records which fields and methods the iPOJO instance manager intercepts.
    private void _setInstanceManager(InstanceManager manager) {
        // A null manager leaves every flag false, so the instance behaves as a plain object.
        if (manager != null) {
            this.instanceManager = manager;
            // A field flag turns on only if its field name appears in the registered set; a null
            // set leaves all field flags false.
            Set registredFields = this.instanceManager.getRegistredFields();
            if (registredFields != null) {
                if (registredFields.contains("probeManager")) {
                    this.probeManagerManaged = true;
                }
                if (registredFields.contains("description")) {
                    this.descriptionManaged = true;
                }
                if (registredFields.contains("name")) {
                    this.nameManaged = true;
                }
            }
            // Keys for methods with parameters join the type names with $, matching the strings
            // used in the wrapper methods.
            Set methods = this.instanceManager.getRegistredMethods();
            if (methods != null) {
                if (methods.contains("getName")) {
                    this.getNameMethodManaged = true;
                }
                if (methods.contains("getShortDescription")) {
                    this.getShortDescriptionMethodManaged = true;
                }
                if (methods.contains("getProbeManager")) {
                    this.getProbeManagerMethodManaged = true;
                }
                if (methods.contains("execute$java_lang_String$java_io_PrintStream$java_io_PrintStream")) {
                    this.executeMethodManaged = true;
                }
                if (methods.contains("listTargets$boolean$java_io_PrintStream")) {
                    this.listTargetsMethodManaged = true;
                }
                if (methods.contains("showTarget$java_lang_String$java_io_PrintStream$java_io_PrintStream")) {
                    this.showTargetMethodManaged = true;
                }
            }
        }
    }

    /**
     * Returns the manager passed at construction, or null for instances built with the public
     * constructor.
     */
    public ComponentInstance getComponentInstance() {
        return this.instanceManager;
    }
}

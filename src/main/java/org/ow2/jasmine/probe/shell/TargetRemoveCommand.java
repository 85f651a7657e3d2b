/*
 * Shell command that removes one or more target definitions through the probe manager. execute
 * parses the line into a reused TargetRemoveCommandParams and calls removeTarget once per given
 * name. It reports each result on out or err, then resets the params. Field reads and writes and
 * the public methods check flags fixed in the constructor. When a flag is set, the access goes
 * through the instance manager's onGet/onSet or onEntry/onExit/onError hooks instead of the plain
 * field or body.
 */
package org.ow2.jasmine.probe.shell;

import java.io.PrintStream;
import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.Requires;
import org.apache.felix.shell.Command;
import org.ow2.jasmine.probe.JasmineProbeException;
import org.ow2.jasmine.probe.JasmineProbeManager;

@Component(name = "TargetRemoveCommand")
@Provides
public class TargetRemoveCommand extends JasmineProbeCommand implements Command, Pojo {
	/**
	 * Null for instances built through the public constructor, in which case every Managed flag
	 * stays false.
	 */
	private InstanceManager instanceManager;
	private boolean nameManaged;
	private String name;
	/**
	 * Like the other Managed flags, this is set only in _setInstanceManager and decides whether
	 * requiredOptions is stored locally or through instanceManager.
	 */
	private boolean requiredOptionsManaged;
	private String requiredOptions;
	private boolean descriptionManaged;
	private String description;
	private boolean probeManagerManaged;
	@Requires
	JasmineProbeManager probeManager;
	private boolean getNameMethodManaged;
	private boolean getShortDescriptionMethodManaged;
	private boolean getRequiredOptionsMethodManaged;
	private boolean getProbeManagerMethodManaged;
	private boolean executeMethodManaged;

	String getNameField() {
		if (!this.nameManaged) {
			return this.name;
		}
		return (String) this.instanceManager.onGet(this, "name");
	}

	void setNameField(String name) {
		if (!this.nameManaged) {
			this.name = name;
		} else {
			this.instanceManager.onSet(this, "name", name);
		}
	}

	String getRequiredOptionsField() {
		if (!this.requiredOptionsManaged) {
			return this.requiredOptions;
		}
		return (String) this.instanceManager.onGet(this, "requiredOptions");
	}

	void setRequiredOptionsField(String requiredOptions) {
		if (!this.requiredOptionsManaged) {
			this.requiredOptions = requiredOptions;
		} else {
			this.instanceManager.onSet(this, "requiredOptions", requiredOptions);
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

	public TargetRemoveCommand() {
		this(null);
	}

	/**
	 * _setInstanceManager must run before the setters, since each setter checks its Managed flag
	 * to choose between the plain field and onSet.
	 */
	private TargetRemoveCommand(InstanceManager manager) {
		_setInstanceManager(manager);
		setNameField("target-remove");
		// The value "targetName" is what getRequiredOptions reports.
		setRequiredOptionsField("targetName");
		setDescriptionField("Remove a target definition");
		setProbeManagerField(null);
		// Created once and reused for every execute call, hence the reset at the end of
		// executeInternal.
		setParams(new TargetRemoveCommandParams());
	}

	@Override
	public String getName() {
		String result;
		if (!this.getNameMethodManaged) {
			return getNameInternal();
		}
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
	public String getRequiredOptions() {
		String result;
		if (!this.getRequiredOptionsMethodManaged) {
			return getRequiredOptionsInternal();
		}
		try {
			this.instanceManager.onEntry(this, "getRequiredOptions", new Object[0]);
			result = getRequiredOptionsInternal();
			this.instanceManager.onExit(this, "getRequiredOptions", result);
			return result;
		} catch (Throwable e) {
			this.instanceManager.onError(this, "getRequiredOptions", e);
			throw e;
		}
	}

	private String getRequiredOptionsInternal() {
		return getRequiredOptionsField();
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
			// The key lists the parameter types and must equal the string tested in
			// _setInstanceManager. onExit gets null since execute returns nothing, and any
			// throwable goes to onError before being rethrown.
			this.instanceManager.onEntry(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", new Object[] { line, out, err });
			executeInternal(line, out, err);
			this.instanceManager.onExit(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", null);
		} catch (Throwable e) {
			this.instanceManager.onError(this, "execute$java_lang_String$java_io_PrintStream$java_io_PrintStream", e);
			throw e;
		}
	}

	private void executeInternal(String line, PrintStream out, PrintStream err) {
		// When parsing fails, nothing is removed, the usage text goes to err and the params are
		// not reset.
		boolean parsed = parseOptions(line, out, err);
		if (parsed) {
			TargetRemoveCommandParams commandParams = (TargetRemoveCommandParams) getParams();
			// Each name is removed independently. With names ["a", "b"] and removal of a throwing
			// JasmineProbeException, err gets "target-remove a failed" and the exception. b is
			// still tried and, if it succeeds, out gets "target-remove b was successfull".
			for (String name : commandParams.names) {
				try {
					getProbeManagerField().removeTarget(name);
				} catch (JasmineProbeException e) {
					err.println(new StringBuilder().append(getNameField()).append(" ").append(name).append(" failed").toString());
					err.println(e);
					// Skips the success message for this name. Only JasmineProbeException is
					// caught, so any other exception leaves the loop and skips the reset.
					continue;
				}
				out.println(new StringBuilder().append(getNameField()).append(" ").append(name).append(" was successfull").toString());
			}
			// Empties the names list in place so the next call starts without this call's names.
			commandParams.reset();
		} else {
			err.println(getUsage());
		}
	}

	// Records which fields and methods the iPOJO instance manager intercepts.
	private void _setInstanceManager(InstanceManager manager) {
		// A null manager leaves all flags false, making every access direct.
		if (manager != null) {
			this.instanceManager = manager;
			Set registredFields = this.instanceManager.getRegistredFields();
			if (registredFields != null) {
				if (registredFields.contains("probeManager")) {
					this.probeManagerManaged = true;
				}
				if (registredFields.contains("requiredOptions")) {
					this.requiredOptionsManaged = true;
				}
				if (registredFields.contains("description")) {
					this.descriptionManaged = true;
				}
				if (registredFields.contains("name")) {
					this.nameManaged = true;
				}
			}
			Set methods = this.instanceManager.getRegistredMethods();
			if (methods != null) {
				if (methods.contains("getName")) {
					this.getNameMethodManaged = true;
				}
				if (methods.contains("getShortDescription")) {
					this.getShortDescriptionMethodManaged = true;
				}
				if (methods.contains("getRequiredOptions")) {
					this.getRequiredOptionsMethodManaged = true;
				}
				if (methods.contains("getProbeManager")) {
					this.getProbeManagerMethodManaged = true;
				}
				if (methods.contains("execute$java_lang_String$java_io_PrintStream$java_io_PrintStream")) {
					this.executeMethodManaged = true;
				}
			}
		}
	}

	/**
	 * Returns the construction-time manager, or null when the public constructor was used.
	 */
	public ComponentInstance getComponentInstance() {
		return this.instanceManager;
	}
}

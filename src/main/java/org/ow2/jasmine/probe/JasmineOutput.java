package org.ow2.jasmine.probe;

import java.util.Map;

/**
 * An output, used to export data: a name, a type, and the properties of that type.
 */
public class JasmineOutput {

    private String name;

    private String type;

    /**
     * Null when the line gave no name=value property; toString then prints "properties: null",
     * which the shell tests expect.
     */
    private Map<String, String> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        // The shell prints this text as is, and the tests compare it exactly.
        return "JasmineOutput " + name + "\n  type: " + type + "\n  properties: " + properties;
    }
}

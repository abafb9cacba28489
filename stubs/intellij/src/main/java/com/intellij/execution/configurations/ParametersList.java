// Stands in for IntelliJ's com.intellij.execution.configurations.ParametersList: an ordered list of command-line parameters.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ParametersList {
    private final List<String> parameters = new ArrayList<>();

    public List<String> getList() {
        return new ArrayList<>(parameters);
    }

    public String[] getArray() {
        return parameters.toArray(new String[0]);
    }

    public void add(String parameter) {
        parameters.add(parameter);
    }

    public void prepend(String parameter) {
        parameters.add(0, parameter);
    }

    public void addProperty(String name, String value) {
        parameters.add("-D" + name + "=" + value);
    }

    /** Parameters starting with the prefix give way to the replacement (an empty one removes them); none found, it is appended. */
    public void replaceOrAppend(String parameterPrefix, String replacement) {
        boolean replaced = false;
        for (ListIterator<String> it = parameters.listIterator(); it.hasNext(); ) {
            if (it.next().startsWith(parameterPrefix)) {
                if (replacement.isEmpty() || replaced) {
                    it.remove();
                } else {
                    it.set(replacement);
                    replaced = true;
                }
            }
        }
        if (!replaced && !replacement.isEmpty()) {
            parameters.add(replacement);
        }
    }

    /** Splits at blanks outside double quotes; the quotes are dropped. */
    public void addParametersString(String line) {
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inParameter = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inParameter = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inParameter) {
                    parameters.add(current.toString());
                }
                current.setLength(0);
                inParameter = false;
            } else {
                current.append(c);
                inParameter = true;
            }
        }
        if (inParameter) {
            parameters.add(current.toString());
        }
    }

    /** The parameters joined by blanks, those with blanks in double quotes. */
    public String getParametersString() {
        StringBuilder sb = new StringBuilder();
        for (String parameter : parameters) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(parameter.contains(" ") ? "\"" + parameter + "\"" : parameter);
        }
        return sb.toString();
    }
}

// Stand-in for the host's formula engine: the variables an expression reads.
package kd.bos.formula;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaEngine {
    private static final Pattern VARIABLE = Pattern.compile("[A-Za-z_]\\w*(\\.\\w+)*(?!\\w|\\s*\\()");

    /** Names outside quotes that are not called as functions. */
    public static String[] extractVariables(String expression) {
        Set<String> vars = new LinkedHashSet<>();
        Matcher m = VARIABLE.matcher(expression.replaceAll("'[^']*'|\"[^\"]*\"", " "));
        while (m.find()) {
            vars.add(m.group());
        }
        return vars.toArray(new String[0]);
    }
}

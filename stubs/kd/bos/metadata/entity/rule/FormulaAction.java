// Stand-in for the host's formula action: "field = expression".
package kd.bos.metadata.entity.rule;

import java.util.Map;

public class FormulaAction extends BizRuleAction {
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /** Adds the expression and, as "fieldkey", the field left of '='. */
    @Override
    public Map<String, Object> buildAction() {
        Map<String, Object> map = super.buildAction();
        map.put("expression", expression);
        int eq = expression.indexOf('=');
        map.put("fieldkey", eq < 0 ? null : expression.substring(0, eq).trim());
        return map;
    }
}

// Stand-in for the host's clear-value action: the fields to clear, joined by ':'.
package kd.bos.metadata.entity.rule;

public class ClearValueAction extends BizRuleAction {
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}

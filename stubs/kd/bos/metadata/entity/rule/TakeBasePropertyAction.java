// Stand-in for the host's take-basedata-property action: pairs of target and source, by key and by name.
package kd.bos.metadata.entity.rule;

import java.util.List;
import java.util.Set;

public class TakeBasePropertyAction extends BizRuleAction {
    private List<TakeValueId> expression;
    private List<TakeValueId> fieldName;

    public List<TakeValueId> getExpression() {
        return expression;
    }

    public void setExpression(List<TakeValueId> expression) {
        this.expression = expression;
    }

    public void setFieldName(List<TakeValueId> fieldName) {
        this.fieldName = fieldName;
    }

    /** The targets and each source's basedata field, the part of its key before the first '.'. */
    @Override
    public Set<String> getDependencyFields() {
        Set<String> fields = super.getDependencyFields();
        for (TakeValueId pair : expression) {
            fields.add(pair.getTargetField());
            fields.add(pair.getSrcField().split("\\.")[0]);
        }
        return fields;
    }
}

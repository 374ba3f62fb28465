// Stand-in for the host's business rule action.
package kd.bos.metadata.entity.rule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BizRuleAction {
    private String actionType;
    private String description;
    private int ret;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRET(int ret) {
        this.ret = ret;
    }

    /** The action as the rule engine reads it. */
    public Map<String, Object> buildAction() {
        Map<String, Object> map = new HashMap<>();
        map.put("actiontype", actionType);
        map.put("description", description);
        map.put("ret", ret);
        return map;
    }

    /** A new mutable set of the fields the action reads. */
    public Set<String> getDependencyFields() {
        return new HashSet<>();
    }
}

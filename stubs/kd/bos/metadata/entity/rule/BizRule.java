// Stand-in for the host's business rule: a condition with the actions run when it holds and when not.
package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class BizRule {
    private LocaleString description;
    private String preCondition;
    private String preDescription;
    private final List<BizRuleAction> trueActions = new ArrayList<>();
    private final List<BizRuleAction> falseActions = new ArrayList<>();

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public String getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(String preCondition) {
        this.preCondition = preCondition;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public List<BizRuleAction> getTrueActions() {
        return trueActions;
    }

    public List<BizRuleAction> getFalseActions() {
        return falseActions;
    }
}

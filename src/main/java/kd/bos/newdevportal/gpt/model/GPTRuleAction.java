/*
 * A mutable holder pairing one BizRuleAction with the entity id it depends on and a form-action
 * flag. Each setter stores its argument as given and each getter returns it, so entityId and
 * bizRuleAction stay null and formAction stays false until set.
 */
package kd.bos.newdevportal.gpt.model;

import kd.bos.metadata.entity.rule.BizRuleAction;

/**
 * GPT生成的规则动作：动作依赖的实体标识，以及是否表单动作
 */
public class GPTRuleAction {
    private String entityId;
    private BizRuleAction bizRuleAction;
    private boolean formAction;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public BizRuleAction getBizRuleAction() {
        return bizRuleAction;
    }

    public void setBizRuleAction(BizRuleAction bizRuleAction) {
        this.bizRuleAction = bizRuleAction;
    }

    public boolean isFormAction() {
        return formAction;
    }

    public void setFormAction(boolean formAction) {
        this.formAction = formAction;
    }
}

/*
 * A plain holder for what BizRuleBuilder.createRule returns, one per entity or form id. The
 * builder test reads the first element of rules as a BizRule and expects ruleType entitymeta.
 */
package kd.bos.newdevportal.gpt.model;

import java.util.List;

/**
 * GPT生成的规则：所属实体（或表单）的标识、规则列表和规则类型（formmeta/entitymeta）
 */
public class GPTRule {
    private String id;
    private List<Object> rules;
    private String ruleType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Object> getRules() {
        return rules;
    }

    public void setRules(List<Object> rules) {
        this.rules = rules;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }
}

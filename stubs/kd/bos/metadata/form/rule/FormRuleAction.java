// Stand-in for the host's form rule action: a rule action that works on the form, not on the entity.
package kd.bos.metadata.form.rule;

import kd.bos.metadata.entity.rule.BizRuleAction;

public class FormRuleAction extends BizRuleAction {
}

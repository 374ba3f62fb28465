/*
 * Tests how BizRuleBuilder turns a GPT rule description into business rules on a small order
 * model: a head with a basedata customer and a text field, and an entry with qty and amount.
 * createRules keys the results by entity id in a TreeMap, so the keys come sorted, and it checks
 * that every rule is of type entitymeta.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSON;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.entity.property.RefProp;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.ClearValueAction;
import kd.bos.metadata.entity.rule.TakeBasePropertyAction;
import kd.bos.metadata.entity.rule.TakeValueId;
import kd.bos.newdevportal.gpt.model.GPTRule;

class BizRuleBuilderTest {
    private final EntityMetadata customer = new EntityMetadata(new Entity<Object, Object>("c0", "bd_customer", "Customer", null, "t_customer"),
            new Field<Object>("c1", "name", "Name", "c0", "fname", Types.VARCHAR));
    /**
     * Items belong to whatever their parent id names: customer and customername to the head e0,
     * qty and amount to the entry e3.
     */
    private final EntityMetadata order = new EntityMetadata(new Entity<Object, Object>("e0", "order", "Order", null, "t_order"),
            new BasedataField("e1", "customer", "Customer", "e0", "fcustomerid", customer, new RefProp("name")),
            new Field<Object>("e2", "customername", "Customer name", "e0", "fcustomername", Types.VARCHAR),
            new EntryEntity("e3", "entryentity", "Lines", "e0", "t_orderentry"),
            new Field<Object>("e4", "qty", "Qty", "e3", "fqty", Types.DECIMAL),
            new Field<Object>("e5", "amount", "Amount", "e3", "famount", Types.DECIMAL));

    private Map<String, BizRule> createRules(String json) {
        Map<String, BizRule> rules = new TreeMap<>();
        for (GPTRule rule : new BizRuleBuilder().createRule(order, JSON.parseObject(json))) {
            assertEquals("entitymeta", rule.getRuleType());
            // Only the first rule of each GPTRule is kept, as a BizRule; a second GPTRule with the
            // same id would overwrite the first in the map.
            rules.put(rule.getId(), (BizRule) rule.getRules().get(0));
        }
        return rules;
    }

    @Test
    void actionsBecomeOneRulePerEntityHoldingTheirFields() {
        Map<String, BizRule> rules = createRules("{desc:'Amount',condition:'qty > 0',"
                + "trueaction:[{actiontype:'formula',action:'amount = qty * 2'},{actiontype:'takevalue',action:'customername=name'}],"
                + "falseaction:[{actiontype:'clearvalue',action:'amount,qty;amount'},{actiontype:'unknown',action:'x'}]}");
        // Exactly two entities get a rule: e0 for the take-value on head fields, e3 for the
        // actions on entry fields.
        assertEquals(Arrays.asList("e0", "e3"), Arrays.asList(rules.keySet().toArray()));
        BizRule entryRule = rules.get("e3");
        assertEquals("qty > 0", entryRule.getPreCondition());
        assertEquals("FormulaAction", entryRule.getTrueActions().get(0).getActionType());
        // Commas and semicolons both separate clear-value fields, which are joined with colons,
        // and a repeated field is kept: amount,qty;amount gives amount:qty:amount.
        assertEquals("amount:qty:amount", ((ClearValueAction) entryRule.getFalseActions().get(0)).getExpression());
        TakeValueId pair = ((TakeBasePropertyAction) rules.get("e0").getTrueActions().get(0)).getExpression().get(0);
        assertEquals("customername", pair.getTargetField());
        // The source name is resolved through the customer basedata field, so name becomes
        // customer.name, while the target customername stays as written.
        assertEquals("customer.name", pair.getSrcField());
    }

    @Test
    void takeValuePairsThatFailACheckAreSkippedAndAnEmptyTakeValueDropped() {
        BizRule rule = createRules("{trueaction:[{actiontype:'takevalue',"
                + "action:'customername=nosuch,customer=customername,customer=customer.name,customername=name'}]}").get("e0");
        TakeBasePropertyAction action = (TakeBasePropertyAction) rule.getTrueActions().get(0);
        // Of the four pairs only two are expected to remain, with sources customer and
        // customer.name, in that order.
        assertEquals(2, action.getExpression().size());
        assertEquals("customer", action.getExpression().get(0).getSrcField());
        assertEquals("customer.name", action.getExpression().get(1).getSrcField());

        // When its only pair fails, the take-value action is dropped, and with no action left no
        // rule is made for any entity.
        assertEquals(0, createRules("{trueaction:[{actiontype:'takevalue',action:'customername=nosuch'}]}").size());
    }
}

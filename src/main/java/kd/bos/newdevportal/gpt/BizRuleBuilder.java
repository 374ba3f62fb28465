/*
 * Converts an assistant's JSON rule description ("desc", "condition", "trueaction", "falseaction")
 * into business rules for an entity's metadata. Each action entry is built by its type (takevalue,
 * formula or clearvalue) into a BizRuleAction. The entity it belongs to is then derived from its
 * dependency fields. Actions are grouped by that entity id and by whether they are form actions,
 * one BizRule per group, all sharing the JSON's description and condition. Take-value actions get
 * their field keys checked and repaired against the metadata, including dotted keys that reach
 * into a basedata field's referenced entity.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.RefProp;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.rule.BizRuleAction;
import kd.bos.metadata.entity.rule.ClearValueAction;
import kd.bos.metadata.entity.rule.FormulaAction;
import kd.bos.metadata.entity.rule.TakeBasePropertyAction;
import kd.bos.metadata.entity.rule.TakeValueId;
import kd.bos.metadata.form.rule.FormRuleAction;
import kd.bos.newdevportal.gpt.model.GPTRule;
import kd.bos.newdevportal.gpt.model.GPTRuleAction;

public class BizRuleBuilder {
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    private static final Log logger = LogFactory.getLog(BizRuleBuilder.class);

    /**
     * Groups use the key "entityId|isFormAction", e.g. "entry1|false". True actions are added
     * before false actions into the same group, so a group reached only by false actions gets a
     * rule with no true actions. The result order follows the HashMap, not the JSON order.
     */
    public GPTRule[] createRule(EntityMetadata entityMetadata, JSONObject json) {
        Map<String, GPTRule> ruleMap = new HashMap<>(16);
        List<GPTRuleAction> ruleActions = createRuleActions(entityMetadata, json.getJSONArray("trueaction"));
        for (GPTRuleAction ruleAction : ruleActions) {
            GPTRule gptRule = ruleMap.computeIfAbsent(ruleAction.getEntityId() + "|" + ruleAction.isFormAction(), k -> createBizRule(k, json));
            ((BizRule) gptRule.getRules().get(0)).getTrueActions().add(ruleAction.getBizRuleAction());
        }
        ruleActions = createRuleActions(entityMetadata, json.getJSONArray("falseaction"));
        for (GPTRuleAction ruleAction : ruleActions) {
            GPTRule gptRule = ruleMap.computeIfAbsent(ruleAction.getEntityId() + "|" + ruleAction.isFormAction(), k -> createBizRule(k, json));
            ((BizRule) gptRule.getRules().get(0)).getFalseActions().add(ruleAction.getBizRuleAction());
        }
        return ruleMap.values().toArray(new GPTRule[0]);

    }

    /**
     * Splits the group key back apart: the entity id becomes the rule id, and "true" selects
     * ruleType formmeta, anything else entitymeta. The condition is stored as given, blank
     * included.
     */
    private GPTRule createBizRule(String key, JSONObject json) {
        BizRule bizRule = new BizRule();
        bizRule.setDescription(new LocaleString(json.getString("desc")));
        String condition = json.getString("condition");
        if (StringUtils.isNotBlank(condition)) {
            //预留检查字段和规则存在不
            FormulaEngine.extractVariables(condition);
        }
        bizRule.setPreCondition(condition);
        bizRule.setPreDescription(json.getString("desc"));
        GPTRule gptRule = new GPTRule();
        String[] parts = key.split("\\|");
        gptRule.setId(parts[0]);
        gptRule.setRules(Collections.singletonList(bizRule));
        gptRule.setRuleType("true".equals(parts[1]) ? "formmeta" : "entitymeta");
        return gptRule;
    }

    /**
     * A null array yields an empty list. Entries with a blank or unrecognised actiontype, or whose
     * builder returns null, are skipped without notice.
     */
    private List<GPTRuleAction> createRuleActions(EntityMetadata entityMetadata, JSONArray jsonArray) {

        if (jsonArray == null) {

            return Collections.emptyList();
        }
        List<GPTRuleAction> list = new ArrayList<>(16);

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject action = jsonArray.getJSONObject(i);
            String actionType = action.getString("actiontype");
            if (StringUtils.isNotBlank(actionType)) {
                BizRuleAction bizRuleAction = null;
                if ("takevalue".equalsIgnoreCase(actionType)) {
                    bizRuleAction = createTakeBaseProAction(entityMetadata, action);
                } else if ("formula".equalsIgnoreCase(actionType)) {
                    bizRuleAction = createFormulaAction(action);

                } else if ("clearvalue".equalsIgnoreCase(actionType)) {
                    bizRuleAction = createClearValueAction(action);
                }
                if (bizRuleAction != null) {
                    GPTRuleAction gptRuleAction = new GPTRuleAction();
                    Map<String, Object> mapAction = bizRuleAction.buildAction();
                    Set<String> dependencyFields = bizRuleAction.getDependencyFields();
                    // Clear-value expressions are stored as "a:b:c", so splitting on ":" adds each
                    // cleared key. Formula actions add the key named by "fieldkey" in their built
                    // map. These extra keys steer getDependEntityId.
                    if (bizRuleAction instanceof ClearValueAction) {
                        String[] exp = ((ClearValueAction) bizRuleAction).getExpression().split(":");
                        dependencyFields.addAll(Arrays.asList(exp));
                    } else if (bizRuleAction instanceof FormulaAction) {
                        dependencyFields.add((String) mapAction.get("fieldkey"));
                    }
                    String dependEntityId = getDependEntityId(entityMetadata, dependencyFields);

                    gptRuleAction.setEntityId(dependEntityId);
                    gptRuleAction.setBizRuleAction(bizRuleAction);
                    gptRuleAction.setFormAction(bizRuleAction instanceof FormRuleAction);

                    list.add(gptRuleAction);
                }

            }
        }
        return list;
    }

    /**
     * 依赖的属性所属的实体
     */
    private String getDependEntityId(EntityMetadata entityMetadata, Set<String> dependencyFields) {
        // Starts at the root entity, and each dependency field whose parent is an entry other than
        // the root moves the result to that entry. Unknown fields and header fields leave it
        // unchanged. Example: {"billno" in the header, "qty" in entry E} gives E. When fields span
        // two entries, the one visited last in set order wins.
        Entity<?, ?> entity = (Entity<?, ?>) entityMetadata.getRootEntity();
        for (String dependencyField : dependencyFields) {
            Field<?> field = entityMetadata.getFieldByKey(dependencyField);
            if (field != null) {
                String parentId = field.getParentId();
                EntryEntity entryEntity = entityMetadata.getEntryById(parentId);
                if (entryEntity != null && entryEntity != entity) {
                    entity = entryEntity;
                }
            }
        }
        return entity.getId();
    }

    /**
     * Blank input returns null, which drops the action. Commas and semicolons become ":", e.g.
     * "a,b;c" becomes "a:b:c", the form createRuleActions splits to find dependencies.
     */
    protected BizRuleAction createClearValueAction(JSONObject action) {
        ClearValueAction ruleAction = new ClearValueAction();
        ruleAction.setActionType("ClearValueAction");
        String actionValue = action.getString("action");
        if (StringUtils.isBlank(actionValue)) {
            return null;
        }
        //json是 ，或者；跟我们的格式保持一致
        Pattern pattern = Pattern.compile("[,;]");
        Matcher matcher = pattern.matcher(actionValue);
        String result = matcher.replaceAll(":");
        ruleAction.setExpression(result);
        ruleAction.setDescription(ResManager.loadKDString("清除字段", "BizRuleBuilder_0", BOS_DEVPORTAL_NEW_PLUGIN));
        ruleAction.setRET(0xFF);
        return ruleAction;
    }

    /**
     * The expression is copied unchecked; its target key reaches the dependency set through
     * buildAction's "fieldkey".
     */
    protected BizRuleAction createFormulaAction(JSONObject action) {
        FormulaAction formulaAction = new FormulaAction();
        formulaAction.setActionType("FormulaAction");
        formulaAction.setExpression(action.getString("action"));
        formulaAction.setDescription(ResManager.loadKDString("计算字段", "BizRuleBuilder_1", BOS_DEVPORTAL_NEW_PLUGIN));
        formulaAction.setRET(0xFF);
        return formulaAction;
    }

    /**
     * Input looks like "target1=src1,target2=src2". Each pair is kept only when both keys resolve
     * and their fields match. Skipped pairs are collected into one log line. Pieces without "="
     * are ignored. Returns null when no pair survives.
     */
    protected BizRuleAction createTakeBaseProAction(EntityMetadata entityMetadata, JSONObject jsonObject) {

        TakeBasePropertyAction takeBasePropertyAction = new TakeBasePropertyAction();
        takeBasePropertyAction.setActionType("TakeBaseProAction");
        takeBasePropertyAction.setRET(0xFF);
        takeBasePropertyAction.setDescription(ResManager.loadKDString("携带基础资料", "BizRuleBuilder_2", BOS_DEVPORTAL_NEW_PLUGIN));

        String actions = jsonObject.getString("action");

        if (actions == null)
            return null;
        String[] actionArray = actions.split(",");
        List<TakeValueId> listExpress = new ArrayList<>(16);
        List<TakeValueId> listFieldName = new ArrayList<>(16);
        // 如果targetKey和srcKey只有一个有效，万一异常，不是全部移除
        StringBuilder logInfo = new StringBuilder();
        for (String action : actionArray) {
            TakeValueId takeValueId = new TakeValueId();

            String[] fields = action.split("=");
            if (fields.length >= 2) {
                String targetKey = fields[0].trim();
                String srcKey = fields[1].trim();
                // A bare reference property such as "name" may come back prefixed as
                // "customer.name"; null means no field or reference property was found.
                srcKey = fixFieldKey(entityMetadata, srcKey);
                if (srcKey == null) {
                    logInfo.append(String.format("BizRuleBuilder,error srcKey is null,%s", action));
                    continue;
                }
                Field<?> targetField = entityMetadata.getFieldByKey(targetKey);
                Field<?> srcField = getField(entityMetadata, srcKey);
                if (targetField == null || srcField == null) {
                    logInfo.append(String.format(",field is null,%s", action));
                    continue;
                }
                if (!isMatchField(targetField, srcField)) {
                    //如果关联的字段匹配不上，就携带他的主键
                    if (!srcKey.contains(".")) {
                        logInfo.append(String.format(",field type not match,%s", action));
                        continue;
                    } else {
                        // On a type mismatch the last segment is dropped to carry the basedata
                        // field itself. Example: "customer.name" onto a basedata target is retried
                        // as "customer".
                        srcKey = srcKey.substring(0, srcKey.lastIndexOf('.'));
                        srcField = getField(entityMetadata, srcKey);
                        if (!isMatchField(targetField, srcField)) {
                            logInfo.append(String.format(",field type not match,%s", action));
                            continue;
                        }
                    }

                }
                takeValueId.setTargetField(targetKey);
                takeValueId.setSrcField(srcKey);
                listExpress.add(takeValueId);

                // A second list stores display names in the same order as the keys, so both lists
                // stay index-aligned.
                takeValueId = new TakeValueId();
                takeValueId.setTargetFieldName(getFieldName(entityMetadata, targetKey));
                takeValueId.setSrcFieldName(getFieldName(entityMetadata, srcKey));
                listFieldName.add(takeValueId);
            }
        }
        logger.info(logInfo.toString());
        if (!listExpress.isEmpty()) {
            takeBasePropertyAction.setExpression(listExpress);
            takeBasePropertyAction.setFieldName(listFieldName);
            return takeBasePropertyAction;
        } else {
            return null;
        }
    }

    //查看目标字段是否匹配
    private boolean isMatchField(Field<?> target, Field<?> src) {
        // Fields match when their classes are equal, when the source class is a subclass of the
        // target class, or else when their database types are equal.
        if (target == null || src == null) {
            return false;
        }
        if (target.getClass().equals(src.getClass())) {
            return true;
        }
        if (target.getClass().isAssignableFrom(src.getClass())) {
            return true;
        }
        return target.getFieldDBType() == src.getFieldDBType();

    }


    //如果只有引用属性名，纠正下引用属性，补上所属基础资料字段的标识
    private String fixFieldKey(EntityMetadata entityMetadata, String fields) {
        // Only the first segment of a dotted key is checked. If the key (or that segment) is a
        // field, it is returned unchanged. Otherwise the whole key is searched among reference
        // properties.
        Field<?> field = null;
        if (fields.contains(".")) {

            String[] segs = fields.split("\\.");
            //目前只是处理2层

            field = entityMetadata.getFieldByKey(segs[0]);

        } else {
            field = entityMetadata.getFieldByKey(fields);
        }
        if (field != null) {
            return fields;
        }
        field = findFieldByRefProp(entityMetadata, fields);
        if (field == null) {
            return null;
        }

        // Prefixes the owning basedata field's key, e.g. "name" becomes "customer.name".
        return field.getKey() + "." + fields;
    }

    /**
     * Resolves dotted keys recursively through each basedata field's referenced entity metadata,
     * e.g. "customer.group.number" is resolved as "group.number" in the customer entity. A first
     * segment that is missing or not a basedata field gives null.
     */
    private Field<?> getField(EntityMetadata entityMetadata, String fields) {
        Field<?> field = entityMetadata.getFieldByKey(fields.trim());
        if (field == null) {
            if (fields.contains(".")) {
                //携带辅助资料的属性
                String[] segs = fields.split("\\.");
                field = entityMetadata.getFieldByKey(segs[0].trim());
                if (!(field instanceof BasedataField)) {
                    return null;
                }
                BasedataField basedataField = (BasedataField) field;

                EntityMetadata refBaseEntityMeta = basedataField.getRefBaseEntityMeta();

                return getField(refBaseEntityMeta, fields.substring(segs[0].length() + 1));

            }
            return null;
        } else {
            return field;
        }
    }

    private Field<?> findFieldByRefProp(EntityMetadata entityMetadata, String key) {

        Field<?> field = null;
        // Returns the first basedata field, in item order, that has any reference property whose
        // name starts with the key. The match is by prefix, so "na" also finds "name".
        for (EntityItem<?> item : entityMetadata.getItems()) {
            if (item instanceof BasedataField)
                if (!((BasedataField) item).getRefProps().isEmpty()) {
                    for (RefProp refProp : ((BasedataField) item).getRefProps()) {
                        if (refProp.getName().startsWith(key)) {
                            field = (BasedataField) item;
                            break;
                        }
                    }
                }
            if (field != null) {
                break;
            }
        }
        return field;
    }

    //返回字段名称，多层时以 . 连接
    private String getFieldName(EntityMetadata entityMetadata, String fields) {
        // Follows the same walk as getField but builds display names joined by ".". An unresolved
        // key gives "". An unresolved tail still returns the parent's name alone.
        Field<?> field = entityMetadata.getFieldByKey(fields.trim());
        if (field == null) {
            if (fields.contains(".")) {
                //携带辅助资料的属性
                String[] segs = fields.split("\\.");
                field = entityMetadata.getFieldByKey(segs[0].trim());
                if (field == null) {
                    return "";
                }
                if (!(field instanceof BasedataField)) {
                    return "";
                }
                BasedataField basedataField = (BasedataField) field;

                EntityMetadata refBaseEntityMeta = basedataField.getRefBaseEntityMeta();
                String subName = getFieldName(refBaseEntityMeta, fields.substring(segs[0].length() + 1));
                if (StringUtils.isNotBlank(subName)) {
                    return field.getName().toString() + "." + subName;
                }
                return field.getName().toString();

            }
            return "";
        } else {
            return field.getName().toString();
        }
    }
}

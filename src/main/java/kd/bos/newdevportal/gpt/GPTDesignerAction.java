package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;

/**
 * Runs a GPT result as a designer action on the designer page's metadata ("current_metadata" in its
 * page cache, {formmeta:{Items:[...]}, entitymeta:{Items:[...]}}, the root form and entity first).
 */
public class GPTDesignerAction {
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    private static final Log logger = LogFactory.getLog(GPTDesignerAction.class);
    private static final String ITEMS = "Items";

    /**
     * CREATE_BILL, params "input": the header rows become fields of the bill head, the entry rows fields
     * of one new entry entity. Returns {"actionresult": the designer view's actions as JSON}, or null
     * when the page is gone, the action unknown or the input unusable.
     */
    public Map<String, String> invokeAction(String designerPageId, String action, Map<String, String> params) {
        // Only pages of the current session are found; an unknown id returns null before anything
        // changes.
        IFormView designerView = SessionManager.getCurrent().getViewNoPlugin(designerPageId);
        if (designerView == null) {
            logger.warn("designer page {} not exist.", designerPageId);
            return null;
        }
        // CREATE_BILL is the only action handled.
        if (!"CREATE_BILL".equals(action)) {
            logger.warn("unknown gpt designer action {}.", action);
            return null;
        }
        String metadataStr = designerView.getPageCache().get("current_metadata");
        if (StringUtils.isBlank(metadataStr)) {
            logger.warn("designer page {} has no current_metadata.", designerPageId);
            return null;
        }
        JSONObject metadata;
        JSONObject input;
        try {
            // Parse failures of either JSON come back as null. A missing "input" also lands here,
            // because parseObject throws on null text.
            metadata = JSONObject.parseObject(metadataStr);
            input = GPTMockUtil.parseObject(params.get("input"));
        } catch (RuntimeException e) {
            logger.error("gpt designer action input error.", e);
            return null;
        }
        // A reply without an object can parse to null.
        if (input == null) {
            logger.warn("gpt designer action input is empty.");
            return null;
        }
        // createBill changes metadata in place. The changed copy then goes to the page cache and,
        // as setMetadata, to the client, so both hold the same metadata.
        createBill(metadata, input);
        designerView.getPageCache().put("current_metadata", metadata.toJSONString());
        designerView.getService(IClientViewProxy.class).addAction("setMetadata", metadata);
        Map<String, String> result = new HashMap<>(1);
        // Includes any actions already queued on the designer view, not only setMetadata.
        result.put("actionresult", SerializationUtils.toJsonString(designerView.getActionResult()));
        return result;
    }

    private void createBill(JSONObject metadata, JSONObject input) {
        // Only parsing is guarded. A missing formmeta or entitymeta, or empty Items, throws here.
        JSONArray formItems = metadata.getJSONObject("formmeta").getJSONArray(ITEMS);
        JSONArray entityItems = metadata.getJSONObject("entitymeta").getJSONArray(ITEMS);
        // "$..Key" collects every Key in both trees, so new keys avoid form and entity keys alike.
        Set<String> keys = new HashSet<>((List<String>) JSONPath.eval(metadata, "$..Key"));
        String formId = formItems.getJSONObject(0).getString("Id");
        String entityId = entityItems.getJSONObject(0).getString("Id");
        addFields(input.getJSONArray("header"), "FieldAp", formId, entityId, formItems, entityItems, keys);

        JSONArray entryRows = input.getJSONArray("entry");
        // An entry entity is made only when there are entry rows. Header fields go under the root
        // entity and the root form.
        if (entryRows != null && !entryRows.isEmpty()) {
            String name = ResManager.loadKDString("单据体", "GPTDesignerAction_0", BOS_DEVPORTAL_NEW_PLUGIN);
            JSONObject entry = newItem("EntryEntity", uniqueKey("entryentity", keys), name, entityId);
            entityItems.add(entry);
            formItems.add(newAp(entry, "EntryAp", formId));
            String entryId = entry.getString("Id");
            // The entry's form item shares its Id, so the entry Id is the parent on both sides.
            addFields(entryRows, "EntryFieldAp", entryId, entryId, formItems, entityItems, keys);
        }
    }

    /**
     * One field a row, with its form item of the given type; both share the field's Id.
     */
    private void addFields(JSONArray rows, String apType, String formParentId, String entityParentId,
                           List<Object> formItems, List<Object> entityItems, Set<String> keys) {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String fieldType = FieldTypeFactory.getFieldType(row.getString("type"));
            // The key comes from the lowercased type. Two integer rows give integerfield1 and
            // integerfield2, because uniqueKey records each key it returns.
            JSONObject field = newItem(fieldType, uniqueKey(fieldType.toLowerCase(), keys), row.getString("name"), entityParentId);
            if ("BasedataField".equals(fieldType)) {
                // The basedata entity id is written as given, without being looked up.
                field.put("BaseEntityId", row.getString("basedata"));
            }
            entityItems.add(field);
            JSONObject fieldAp = newAp(field, apType, formParentId);
            fieldAp.put("FieldType", fieldType);
            formItems.add(fieldAp);
        }
    }

    private JSONObject newItem(String type, String key, String name, String parentId) {
        JSONObject item = new JSONObject();
        // A random UUID without dashes: 32 hex characters.
        item.put("Id", UUID.randomUUID().toString().replace("-", ""));
        item.put("Key", key);
        item.put("Name", name);
        item.put("_Type_", type);
        item.put("ParentId", parentId);
        return item;
    }

    /**
     * The form item of an entity item: the same Id, Key and Name.
     */
    private JSONObject newAp(JSONObject entityItem, String apType, String parentId) {
        JSONObject ap = newItem(apType, entityItem.getString("Key"), entityItem.getString("Name"), parentId);
        // Replaces the fresh Id, so a form item and its entity item pair up by Id.
        ap.put("Id", entityItem.getString("Id"));
        return ap;
    }

    /**
     * prefix followed by the first number that no item's key holds yet, e.g. textfield1
     */
    private String uniqueKey(String prefix, Set<String> keys) {
        // Numbering starts at 1. With textfield1 and textfield3 taken, the result is textfield2.
        int i = 1;
        while (keys.contains(prefix + i)) {
            i++;
        }
        keys.add(prefix + i);
        return prefix + i;
    }
}

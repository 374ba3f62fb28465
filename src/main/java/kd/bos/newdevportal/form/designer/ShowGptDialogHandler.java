/*
 * Handles a click in the form designer by updating the cached designer metadata with the clicked
 * selection, reducing that selection to a small control list, and passing it to an embedded
 * assistant form. The page cache links clicks: "current_metadata" holds the merged metadata as
 * JSON, and "gpt_gai_form_embed_pageid" holds the embedded form's page id. The first click opens
 * the form in the "embedgptpanel" container. Later clicks find that view and push an "initial"
 * action to its "gpt_gai" custom control. In both paths each selected control is tagged with group
 * ids read from "bos_emedctlconfig" records.
 */
package kd.bos.newdevportal.form.designer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * Bound to one designer view, whose page cache is the only state kept between clicks.
 */
public class ShowGptDialogHandler implements ClickListener {
    private static final Log logger = LogFactory.getLog(ShowGptDialogHandler.class);
    private final IFormView formView;
    /**
     * Key of the element list inside a formmeta or entitymeta node, searched by "Id" in mergeItem.
     */
    private static final String ITEMS = "Items"; // 元数据节点名称

    public ShowGptDialogHandler(IFormView view) {
        this.formView = view;

    }

    @Override
    public void click(EventObject evt) {
        // Any exception is logged and swallowed, so a failed click only leaves behind the cache
        // writes already made.
        try {
            ClickEvent clickEvent = (ClickEvent) evt;
            // Must run before convertToGPTMap: it needs the full formmeta/entitymeta of each
            // selection, which the converted map no longer carries.
            mergeToMetadata(clickEvent.getParamsMap());
            Map<String, Object> paramsMap = convertToGPTMap(clickEvent.getParamsMap());
            String pageId = formView.getPageCache().get("gpt_gai_form_embed_pageid");
            IFormView gptFormView = null;
            // A blank page id means no embedded form has been recorded yet; a null view from the
            // lookup also falls through to opening a new one.
            if (StringUtils.isNotBlank(pageId)) {
                gptFormView = formView.getViewNoPlugin(pageId);
            }
            if (gptFormView != null) {//如果已经打开嵌入的gpt表单
                CustomControl control = (CustomControl) gptFormView.getControl("gpt_gai");
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                // The payload sent to the control is {actionList:[{type:"initial", data:params}],
                // time:timestamp}, with the timestamp formatted to milliseconds.
                Map<String, Object> map = new HashMap<>(16);
                List<Map<String, Object>> list = new ArrayList<>(16);
                Map<String, Object> action = new HashMap<>(16);
                action.put("type", "initial");
                List<Map<String, Object>> selectControls = (List<Map<String, Object>>) paramsMap.get("selectionControls");
                fillProcessGroupIds(selectControls);
                paramsMap.put("switchSide", "true");
                action.put("data", paramsMap);
                list.add(action);
                map.put("actionList", list);
                map.put("time", sf.format(new Date()));
                control.setData(map);
                formView.sendFormAction(gptFormView);
            } else {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("gpt_gai_form_embedded");
                formShowParameter.getOpenStyle().setTargetKey("embedgptpanel");
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                paramsMap.forEach(formShowParameter::setCustomParam);
                formShowParameter.setCustomParam("switchSide", "true");
                List<Map<String, Object>> selectControls = (List<Map<String, Object>>) paramsMap.get("selectionControls");
                fillProcessGroupIds(selectControls);
                // The page id is cached before showForm, so the next click takes the first branch
                // and reuses this view.
                formView.getPageCache().put("gpt_gai_form_embed_pageid", formShowParameter.getPageId());
                formView.showForm(formShowParameter);
            }
        } catch (Exception e) {
            logger.error("start embed gpt assist form failed.", e);
        }
    }

    /**
     * 里面的属性是不全的，需要更新成最新的
     */
    private void mergeToMetadata(Map<String, Object> map) {

        // Returns without change when no metadata is cached. Otherwise each selection's formmeta
        // is merged into the cached formmeta, and its entitymeta only when present. The result is
        // written back as JSON.
        String currentMetadataStr = formView.getPageCache().get("current_metadata");
        if (StringUtils.isEmpty(currentMetadataStr)) {
            return;
        }
        Map<String, Object> currentMetadata = (Map<String, Object>) SerializationUtils.fromJsonString(currentMetadataStr, Map.class);
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("selectionControls");
        for (Map<String, Object> itemMap : list) {
            Map<String, Object> formmeta = (Map<String, Object>) itemMap.get("formmeta");
            mergeItem((Map<String, Object>) currentMetadata.get("formmeta"), formmeta);
            Map<String, Object> entitymeta = (Map<String, Object>) itemMap.get("entitymeta");
            if (entitymeta != null) {
                mergeItem((Map<String, Object>) currentMetadata.get("entitymeta"), entitymeta);
            }
        }
        formView.getPageCache().put("current_metadata", SerializationUtils.toJsonString(currentMetadata));
    }

    /**
     * Looks for the first cached item with an equal "Id" and overlays the incoming keys on it,
     * keeping cached keys the incoming map lacks. If none matches, it appends the incoming map.
     * Example: cached {Id:a, Name:x, Key:k} plus incoming {Id:a, Name:y} gives {Id:a, Name:y,
     * Key:k}.
     */
    private void mergeItem(Map<String, Object> meta, Map<String, Object> itemMap) {
        List<Object> items = (List<Object>) meta.get(ITEMS);
        for (Object item : items) {
            Map<String, Object> map = (Map<String, Object>) item;
            if (map.get("Id").equals(itemMap.get("Id"))) {
                map.putAll(itemMap);
                return;
            }
        }
        items.add(itemMap);
    }

    /**
     * Keeps only activeControlId and, per selection, id, name, key and type (taken from "_Type_").
     * It adds fieldType only when the formmeta has a "FieldType" key, which fillProcessGroupIds
     * uses to choose the lookup type.
     */
    private Map<String, Object> convertToGPTMap(Map<String, Object> map) {
        Map<String, Object> result = new HashMap<>(map.size());
        result.put("activeControlId", map.get("activeControlId"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("selectionControls");
        List<Map<String, Object>> targetList = new ArrayList<>(list.size());
        for (Map<String, Object> selectionControlMap : list) {
            Map<String, Object> formmeta = (Map<String, Object>) selectionControlMap.get("formmeta");
            Map<String, Object> targetSelectionControl = new HashMap<>(4);
            targetSelectionControl.put("id", formmeta.get("Id"));
            targetSelectionControl.put("name", formmeta.get("Name"));
            targetSelectionControl.put("key", formmeta.get("Key"));
            targetSelectionControl.put("type", formmeta.get("_Type_"));
            if (formmeta.containsKey("FieldType")) {
                targetSelectionControl.put("fieldType", formmeta.get("FieldType"));
            }
            targetList.add(targetSelectionControl);
        }
        result.put("selectionControls", targetList);
        return result;
    }

    /**
     * Each control's lookup type is its fieldType if present, else its type. All distinct lookup
     * types go into one cached query. Example: selections of TextField and DateField query type in
     * {TextField, DateField} plus isonly=false. With a single distinct type, records flagged
     * isonly are also accepted.
     */
    private void fillProcessGroupIds(List<Map<String, Object>> selectionControls) {
        //获取所有控件类型
        Set<String> controlType = new HashSet<>();
        for (Map<String, Object> control : selectionControls) {
            controlType.add(control.containsKey("fieldType") ? (String) control.get("fieldType") :
                    (String) control.get("type"));
        }

        QFilter qFilter = new QFilter("type", "in", controlType.toArray());
        if (controlType.size() > 1) {
            qFilter.and(new QFilter("isonly", "=", false));
        }

        DynamicObjectType configType = EntityMetadataCache.getDataEntityType("bos_emedctlconfig");
        Map<Object, DynamicObject> datas = BusinessDataReader.loadFromCache(configType, new QFilter[]{qFilter});
        for (Map<String, Object> control : selectionControls) {

            // The entry flag comes from "type", not fieldType, so a grid control is matched by its
            // fieldType but only against records whose isentry is true.
            String type = (String) control.get("type");
            //是否是表格控件
            boolean isEntryField = type.equals("EntryFieldAp") || type.equals("CardEntryFieldAp");

            String fieldType = control.containsKey("fieldType") ? (String) control.get("fieldType") :
                    (String) control.get("type");
            // Every selection gets a "groupIds" list, empty when no loaded record matches both
            // type and entry flag.
            List<String> groupIds = new ArrayList<>();
            for (Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
                if (entry.getValue().getString("type").equals(fieldType) && entry.getValue().getBoolean("isentry") == isEntryField) {
                    groupIds.add(String.valueOf(entry.getValue().getString("groupid")));
                }
            }
            control.put("groupIds", groupIds);
        }

    }
}

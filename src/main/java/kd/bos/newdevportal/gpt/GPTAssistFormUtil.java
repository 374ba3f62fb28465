package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Opens and toggles an AI chat panel, the form "bos_chat_ai_customcontrol", inside the designer's
 * "gptpanel" container. The panel's page id is kept in the designer page cache under
 * GPT_GAI_FORM_PAGEID, and every switch and visibility check starts from that entry. The
 * one-argument switchAssistForm opens the panel when no live panel exists. Otherwise it reverses
 * the panel's visibility, which it reads from the "control_visible_status" flag in the panel's own
 * page cache. showProcessList separately starts the "bos_openworkflow" gai process through the
 * "ai" dispatch service.
 */
public class GPTAssistFormUtil {
    private static Log logger = LogFactory.getLog(GPTAssistFormUtil.class);
    /**
     * key gpt_gai_form_pageid
     */
    private static final String GPT_GAI_FORM_PAGEID = "gpt_gai_form_pageid";

    /**
     * The caller's customParams are applied after the fixed ones, so a caller key such as
     * "switchSide" overrides the default. The switchSide argument sets both "showIcon" and
     * "switchSide".
     */
    public static void showAssistForm(IFormView designerView, Map<String,Object> customParams, boolean switchSide) {
        try {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("bos_chat_ai_customcontrol");
            fsp.setCustomParam("adapterWindow", Boolean.TRUE);
            fsp.setCustomParam("formId", "bos_devpn_formdesign");
            fsp.setCustomParam("showIcon", switchSide);
            fsp.setCustomParam("switchSide", switchSide);
            fsp.setCustomParam("slideEnv", "NEW_DEVDESIGNER");
            customParams.forEach((k,v)->fsp.setCustomParam(k,v));
            fsp.getOpenStyle().setTargetKey("gptpanel");
            fsp.getOpenStyle().setShowType(ShowType.InContainer);
            String pageId = fsp.getPageId();

            // The page id is cached before showForm. If opening throws, the catch removes the
            // entry, so switchAssistForm never tries to reach a panel that failed to open.
            designerView.getPageCache().put(GPT_GAI_FORM_PAGEID, pageId);
            designerView.showForm(fsp);

        } catch (Exception e) {
            //打开辅助窗异常时，需要移除该缓存
            designerView.getPageCache().remove(GPT_GAI_FORM_PAGEID);
            logger.error("start gpt assist form failed.",e);
        }
    }

    /**
     * 切换辅助窗显示和隐藏
     * @param designerView          设计器视图
     * @param showSlide             显示滑入图标辅助窗
     */
    public static void switchAssistForm(IFormView designerView, boolean showSlide) {
        String pageId = designerView.getPageCache().get(GPT_GAI_FORM_PAGEID);
        if (StringUtils.isBlank(pageId)) {
            return;
        }
        IFormView view = designerView.getViewNoPlugin(pageId);
        if (view == null) {
            logger.info("gpt_gai view not exist,pageId:{}", pageId);
            return;
        }
        CustomControl control = (CustomControl) view.getControl("customcontrolap");
        // The payload carries a millisecond timestamp in the pattern yyyyMMddHHmmssSSS. Because of
        // it, two calls with the same showSlide value still send different data, for example
        // {"switchSide":true,"time":"<formatted now>"}.
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Object data = JSONObject.parse("{\"switchSide\":"+showSlide+",\"time\":\""+sf.format(new Date())+"\"}");
        control.setData(data);
        // The panel's actions are forwarded through the designer's client proxy and tagged with
        // the panel's pageId, so the client applies them to the panel.
        sendFormAction(designerView, pageId, view.getActionResult());
    }

    /**
     * 切换辅助窗显示和隐藏
     * @param designerView          设计器视图
     */
    public static void switchAssistForm(IFormView designerView) {

        String pageId = designerView.getPageCache().get(GPT_GAI_FORM_PAGEID);
        // A missing id and a vanished panel view are treated alike: a fresh panel is opened with
        // switchSide true and no extra parameters.
        if (StringUtils.isBlank(pageId)
                || designerView.getViewNoPlugin(pageId) == null) {
            showAssistForm(designerView, new HashMap<>(16), true);
            return;
        }

        // A visible panel gives showSlide false, and a hidden one or a missing flag gives true.
        boolean showSlide = !isGPTControlVisible(designerView);
        switchAssistForm(designerView, showSlide);
    }

    private static void sendFormAction(IFormView designerView, String pageId, List<Object> acts) {
        Map<String, Object> arg = new HashMap<>(3);
        arg.put("pageId",pageId);
        arg.put("actions", acts);
        IClientViewProxy clientViewProxy = designerView.getService(IClientViewProxy.class);
        clientViewProxy.addAction("sendDynamicFormAction",arg);
    }

    public static boolean isGPTControlVisible(IFormView designerView) {
        // 获取辅助窗的页面id
        String pageId = designerView.getPageCache().get(GPT_GAI_FORM_PAGEID);
        if (StringUtils.isBlank(pageId)) {
            return false;
        }
        // Only the exact string "true" counts as visible; any other value, or no value, returns
        // false.
        IPageCache pageCache = SessionManager.getCurrent().getPageCache(pageId);
        //如果页面缓存中有标识辅助窗打开的标记，则直接返回true，否则返回false
        return "true".equals(pageCache.get("control_visible_status"));
    }

    /**
     * 启动流程
     * @param designerPageId 前端页面id
     */
    public static void showProcessList(String designerPageId){
        // Every failure is logged and swallowed, and a missing "bos_openworkflow" record only logs
        // a warning, so callers never see an exception.
        try {
            // 启动一个进程
            QFilter[] filters = new QFilter[]{
                    new QFilter("number", "=", "bos_openworkflow")
            };
            DynamicObject obj = BusinessDataServiceHelper
                    .loadSingleFromCache("gai_process", filters);
            if (obj == null){
                logger.warn("GaiService.startProcessInSideBar error, bos_openworkflow process not exists.");
                return;
            }
            // The process record id is passed with the designer page id and an empty map to
            // GaiService.startProcessInSideBar.
            long processId = obj.getLong("id");
            DispatchServiceHelper.invokeBizService("ai","gai",
                    "GaiService",
                    "startProcessInSideBar",
                    new Object[] {processId, designerPageId, new HashMap<>()}
            );
        } catch (Exception e){
            logger.error("GaiService.startProcessInSideBar error", e);
        }
    }
}

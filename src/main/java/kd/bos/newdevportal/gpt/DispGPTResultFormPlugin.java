/*
 * Shows the GPT-generated form structure for a designer page and lets the user turn it into a
 * layout. The designer page id comes from the "designerpageid" custom parameter, and both the
 * grids and the create action read one JSON result through getGptJsonResult. After new data is
 * created, the designer's animation is stopped and its actions are pushed to the client. The
 * "header" and "entry" arrays are then copied into the "billheader" and "billentry" entry grids.
 * The "createlayout" operation sends the same JSON to GPTDesignerAction as "CREATE_BILL" and
 * reports the outcome on the designer view.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;

/**
 * 展示GPT生成结果插件
 */
public class DispGPTResultFormPlugin extends AbstractFormPlugin {

	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
	private static final Log logger = LogFactory.getLog(DispGPTResultFormPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The designer view is fetched without plugins and can be null, so the designer steps are
		// skipped when that page is gone.
		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(getDesignerPageId());
		if(formView != null) {
			//取消动态效果
			IFrameUtil.stopOcrAnimate(formView);
			//发送消息
			IFrameUtil.sendFormActionByWS(formView.getPageId(), formView.getActionResult());
		}

		// A closed designer makes getGptJsonResult return "", so that case also ends in this
		// exception and the form does not initialise.
		String gptjsonresult = getGptJsonResult();
		if (StringUtils.isBlank(gptjsonresult)) {
			throw new KDBizException(ResManager.loadKDString("GPT生成结果为空，请检查。", "DispGPTResultFormPlugin_1", BOS_DEVPORTAL_NEW_PLUGIN));
		}
		JSONObject jsonObject = GPTMockUtil.parseObject(gptjsonresult);
		// The setValue calls sit between beginInit and endInit, and updateView at the end
		// refreshes the client once for all of them.
		getModel().beginInit();

		//表头
		JSONArray headerArray = jsonObject.getJSONArray("header");
		if(headerArray!= null && headerArray.size() > 0){
			// The rows are created in one batch, and then row i is filled from array element i: a
			// header array of 3 objects gives rows 0, 1 and 2. The raw "type" string is shown
			// through FieldTypeFactory.getDataTypeDisplay rather than as is.
			getModel().batchCreateNewEntryRow("billheader", headerArray.size());
			for(int i = 0; i < headerArray.size(); i++){
				JSONObject header = headerArray.getJSONObject(i);
				getModel().setValue("headername", header.getString("name"), i);
				getModel().setValue("headertype", FieldTypeFactory.getDataTypeDisplay(header.getString("type")), i);
				getModel().setValue("headerentityname", header.getString("basedata"), i);
			}
		}

		//单据体
		JSONArray entryArray = jsonObject.getJSONArray("entry");
		if(entryArray!= null && entryArray.size() > 0){
			getModel().batchCreateNewEntryRow("billentry", entryArray.size());
			for(int i = 0; i < entryArray.size(); i++){
				JSONObject entry = entryArray.getJSONObject(i);
				getModel().setValue("entryname", entry.getString("name"), i);
				getModel().setValue("entrytype",FieldTypeFactory.getDataTypeDisplay(entry.getString("type")), i);
				getModel().setValue("entryentityname", entry.getString("basedata"), i);
			}
		}

		getModel().endInit();
		getView().updateView();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		// Only the "createlayout" key is handled here; every other operation passes through
		// unchanged.
		if(operate.getOperateKey().equals("createlayout")) {
			createLayout();
		}
	}


	private void createLayout() {
		GPTDesignerAction gptDesignerAction = new GPTDesignerAction();
		Map<String, String> params = new HashMap<>(16);
		params.put("input",getGptJsonResult());
		// A null result means the designer action failed; the tip is shown on the designer view
		// and its actions are pushed over the websocket because this form is not that page;
		// with the designer closed the tip is shown on this form.
		Map<String,String> result = gptDesignerAction.invokeAction(getDesignerPageId(),"CREATE_BILL",params);
		if(result==null) {
			IFormView view = SessionManager.getCurrent().getViewNoPlugin(getDesignerPageId());
			if (view == null) {
				getView().showTipNotification(ResManager.loadKDString("布局创建失败。", "DispGPTResultFormPlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
				return;
			}
			view.showTipNotification(ResManager.loadKDString("布局创建失败。", "DispGPTResultFormPlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
			IFrameUtil.sendFormActionByWS(getDesignerPageId(), view.getActionResult());
		} else {
			IFormView view = SessionManager.getCurrent().getViewNoPlugin(getDesignerPageId());
			view.showTipNotification(ResManager.loadKDString("布局创建成功。", "DispGPTResultFormPlugin_2", BOS_DEVPORTAL_NEW_PLUGIN));
			// The "actionresult" string from the designer action is deserialized into a list and
			// pushed to the designer page. Disabling "btncreate" stops this form from creating a
			// layout from the same result again.
			IFrameUtil.sendFormActionByWS(getDesignerPageId(),
					SerializationUtils.fromJsonStringToList(result.get("actionresult"), Object.class));
			getView().setEnable(Boolean.FALSE,"btncreate");
		}
	}

	/**
	 * 读取设计器页面缓存中 gptjsonresult 的值（系统属性 debug_json 优先）
	 */
	private String getGptJsonResult() {
		// A non-blank debug_json system property replaces the designer page cache as the source.
		String debugJson = System.getProperty("debug_json");
		if (StringUtils.isNotBlank(debugJson)) {
			return debugJson;
		}
		String designerPageId = getDesignerPageId();
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(designerPageId);
		if (pageCache == null) {
			// An empty string is returned here instead of null, so callers see a blank result and
			// need no null check.
			logger.warn("designerPageId error {}. may be designer is closed.", designerPageId);
			return "";
		}
		return pageCache.get("gptjsonresult");
	}

	private String getDesignerPageId() {
		return (String) getView().getFormShowParameter().getCustomParam("designerpageid");
	}
}

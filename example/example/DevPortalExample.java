// The example: plays the host's part on the stand-in in stubs/ and runs the project's nine jobs from their starts.
package example;

import com.alibaba.fastjson.JSON;

import java.sql.Types;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.RefProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.instance.Instance;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.newdevportal.form.designer.ShowGptDialogHandler;
import kd.bos.newdevportal.gpt.BizRuleBuilder;
import kd.bos.newdevportal.gpt.DispGPTResultFormPlugin;
import kd.bos.newdevportal.gpt.GPTAssistFormUtil;
import kd.bos.newdevportal.gpt.model.GPTRule;
import kd.bos.newdevportal.table.DataDictExportTask;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.websocket.WebSocketChannel;

/**
 * Runs nine steps in order on one designer view, so later steps lean on the page cache and records
 * set up first and on what earlier steps left behind. For example, step 3 finds the assist page
 * through the designer's cache after step 2, and step 7 acts through the plugin that step 6 bound.
 */
public class DevPortalExample {
    public static void main(String[] args) {
        // the designer page, its metadata and the records that the jobs read
        IFormView designer = new FormView(new FormShowParameter());
        // The designer metadata has one root form item and one root entity item, both keyed
        // sal_order and listed first, the layout GPTDesignerAction reads; step 7 prints it again.
        designer.getPageCache().put("current_metadata", "{formmeta:{Items:[{Id:'f0',Key:'sal_order',_Type_:'BillFormAp'}]},"
                + "entitymeta:{Items:[{Id:'e0',Key:'sal_order',_Type_:'BillEntity'}]}}");
        // Two configs for TextField, the second with isonly true; the handler test expects one
        // selected type to get both group ids.
        BusinessDataReader.save("bos_emedctlconfig", "id", 1, "type", "TextField", "isonly", false, "isentry", false, "groupid", "g-text");
        BusinessDataReader.save("bos_emedctlconfig", "id", 2, "type", "TextField", "isonly", true, "isentry", false, "groupid", "g-textonly");
        // A gai_process record numbered bos_openworkflow, for step 4, which starts the
        // open-workflow process.
        BusinessDataReader.save("gai_process", "id", 1001L, "number", "bos_openworkflow");

        System.out.println("1. send the selection to the GPT form");
        // activeControlId f1 names the one selected control, a TextField remark whose form item
        // and entity item share the Id f1.
        String click = "{activeControlId:'f1',selectionControls:[{formmeta:{Id:'f1',Key:'remark',Name:'Remark',_Type_:'FieldAp',"
                + "FieldType:'TextField'},entitymeta:{Id:'f1',Key:'remark',Name:'Remark',_Type_:'TextField'}}]}";
        ShowGptDialogHandler handler = new ShowGptDialogHandler(designer);
        handler.click(new ClickEvent(designer, JSON.parseObject(click)));
        // The embedded form's page id is read back from the designer's page cache, and its view
        // gives the show parameter whose selectionControls are printed.
        IFormView gptForm = designer.getViewNoPlugin(designer.getPageCache().get("gpt_gai_form_embed_pageid"));
        System.out.println("   opened: " + designer.getActionResult());
        System.out.println("   its selectionControls: " + gptForm.getFormShowParameter().getCustomParam("selectionControls"));
        // Each click builds nothing new in the handler's state; a second click with the form open
        // is expected, per the handler test, to send the selection as a sendDynamicFormAction
        // instead of opening another form.
        handler.click(new ClickEvent(designer, JSON.parseObject(click)));
        System.out.println("   again: " + designer.getActionResult());

        System.out.println("2. open the chat assist form");
        // Opens the assist form with an empty parameter map.
        GPTAssistFormUtil.showAssistForm(designer, new HashMap<>(), false);
        System.out.println("   " + designer.getActionResult());

        System.out.println("3. toggle it, shown and then hidden");
        // the assist form's client reports whether it is shown
        IPageCache assistCache = SessionManager.getCurrent().getPageCache(designer.getPageCache().get("gpt_gai_form_pageid"));
        // false marks the form as hidden, so this switch is the one meant to show it; the next
        // switch, after true, is meant to hide it.
        assistCache.put("control_visible_status", "false");
        GPTAssistFormUtil.switchAssistForm(designer);
        System.out.println("   " + designer.getActionResult());
        assistCache.put("control_visible_status", "true");
        GPTAssistFormUtil.switchAssistForm(designer);
        System.out.println("   " + designer.getActionResult());

        System.out.println("4. start the open-workflow process");
        // Starts the process for this designer page by its id; getCalls then lists the service
        // calls that were dispatched.
        GPTAssistFormUtil.showProcessList(designer.getPageId());
        System.out.println("   service calls: " + DispatchServiceHelper.getCalls());

        System.out.println("5. GPT rule description to business rules");
        // Each item's fourth argument is its parent id: customer fields hang on c0, head fields on
        // e0, qty and amount on the entry e3. The basedata field refers to the customer metadata
        // through its name property.
        EntityMetadata customer = new EntityMetadata(new Entity<Object, Object>("c0", "bd_customer", "Customer", null, "t_bd_customer"),
                new Field<Object>("c1", "name", "Name", "c0", "fname", Types.VARCHAR));
        EntityMetadata order = new EntityMetadata(new Entity<Object, Object>("e0", "sal_order", "Order", null, "t_sal_order"),
                new BasedataField("e1", "customer", "Customer", "e0", "fcustomerid", customer, new RefProp("name")),
                new Field<Object>("e2", "customername", "Customer name", "e0", "fcustomername", Types.VARCHAR),
                new EntryEntity("e3", "entryentity", "Lines", "e0", "t_sal_orderentry"),
                new Field<Object>("e4", "qty", "Quantity", "e3", "fqty", Types.DECIMAL),
                new Field<Object>("e5", "amount", "Amount", "e3", "famount", Types.DECIMAL));
        // The condition and actions name both head and entry fields; the builder test expects one
        // rule on e0 for the take-value and one on e3 for the formula and clear-value, and the
        // clear-value fields joined as amount:qty.
        GPTRule[] rules = new BizRuleBuilder().createRule(order, JSON.parseObject("{desc:'Amount',condition:'qty > 0',"
                + "trueaction:[{actiontype:'formula',action:'amount = qty * 2'},{actiontype:'takevalue',action:'customername=name'}],"
                + "falseaction:[{actiontype:'clearvalue',action:'amount;qty'}]}"));
        for (GPTRule rule : rules) {
            System.out.println("   rule on " + rule.getId() + " (" + rule.getRuleType() + "): " + JSON.toJSONString(rule.getRules()));
        }

        System.out.println("6. show the GPT-generated bill fields");
        // The cached answer keeps the code-fence text around the JSON, the form
        // GPTMockUtil.parseObject accepts; it holds two header rows, a basedata Customer on
        // bd_customer and a date, and one integer entry row.
        designer.getPageCache().put("gptjsonresult", "```json\n{header:[{name:'Customer',type:'basedata',basedata:'bd_customer'},"
                + "{name:'Date',type:'date'}],entry:[{name:'Quantity',type:'integer'}]}\n```");
        FormShowParameter resultParam = new FormShowParameter();
        // The result form learns which designer page it belongs to through the designerpageid
        // custom parameter.
        resultParam.setCustomParam("designerpageid", designer.getPageId());
        designer.showForm(resultParam);
        designer.getActionResult();
        DispGPTResultFormPlugin plugin = new DispGPTResultFormPlugin();
        // The plugin is bound to the result form's view, found by the page id the parameter
        // carries after showForm, before afterCreateNewData fills the rows printed below.
        plugin.setView(designer.getViewNoPlugin(resultParam.getPageId()));
        plugin.afterCreateNewData(new EventObject(plugin));
        IDataModel model = plugin.getModel();
        for (int i = 0; i < model.getEntryRowCount("billheader"); i++) {
            System.out.println("   header: " + model.getValue("headername", i) + ", " + model.getValue("headertype", i)
                    + ", " + model.getValue("headerentityname", i));
        }
        System.out.println("   entry: " + model.getValue("entryname", 0) + ", " + model.getValue("entrytype", 0));
        // Shows what was pushed over the websocket to the designer page, the channel
        // IFrameUtil.sendFormActionByWS writes to.
        System.out.println("   pushed to the designer: " + WebSocketChannel.getPushes(designer.getPageId()));

        System.out.println("7. create the bill layout");
        // GPTDesignerAction's CREATE_BILL writes current_metadata back and queues setMetadata on
        // the designer view, the two things printed next.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate("createlayout")));
        System.out.println("   designer metadata: " + designer.getPageCache().get("current_metadata"));
        System.out.println("   designer tip: " + designer.getActionResult());
        System.out.println("   result form: " + plugin.getView().getActionResult());

        System.out.println("8. export the data dictionary as Excel");
        // The exporter reads metadata by app id, so both entities are saved under sal; the order
        // gives two tables, its head and its entry, and the customer gives one.
        MetadataDao.save("sal", order);
        MetadataDao.save("sal", customer);
        System.out.println("   " + export("1"));

        System.out.println("9. export it as HTML, then while another export holds the lock");
        System.out.println("   " + export("2"));
        // A lock named from the cluster, the account id and DataDictExportTask is held during the
        // third export, and try-with-resources releases it afterwards.
        try (DLock lock = DLock.create(Instance.getClusterName() + "_" + RequestContext.get().getAccountId() + "_DataDictExportTask")) {
            lock.tryLock(0);
            System.out.println("   " + export("2"));
        }
    }

    /**
     * Runs one data dictionary export of app sal in the given format and returns the task's custom
     * data, read once execute has returned.
     */
    private static Map<String, Object> export(String format) {
        Map<String, Object> params = new HashMap<>();
        params.put("appIds", Arrays.asList("sal"));
        params.put("exportFormat", format);
        DataDictExportTask task = new DataDictExportTask();
        task.execute(RequestContext.get(), params);
        return task.getCustomData();
    }
}

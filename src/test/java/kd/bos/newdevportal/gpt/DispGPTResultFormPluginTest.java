/*
 * Drives DispGPTResultFormPlugin the way the designer does: the answer is put in the designer's
 * page cache, the result form is opened with the designer's page id, and the plug-in's events are
 * fired by hand. The tests then check four things: the plug-in's data model, the metadata JSON in
 * the designer's page cache, the pushes on the designer's web socket channel, and the client
 * actions each view has queued. JUnit makes a new instance for each test method, so each test gets
 * its own designer view and plug-in.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.FormView;
import kd.bos.websocket.WebSocketChannel;

class DispGPTResultFormPluginTest {
    private final IFormView designer = new FormView(new FormShowParameter());
    private final DispGPTResultFormPlugin plugin = new DispGPTResultFormPlugin();

    /** Opens the result form from the designer, with the GPT answer in the designer's page cache. */
    private void openResultForm(String gptResult) {
        // The answer goes into the designer's cache, not the result form's. The result form only
        // gets the designer's page id, through the custom param, to reach it.
        designer.getPageCache().put("gptjsonresult", gptResult);
        FormShowParameter param = new FormShowParameter();
        param.setCustomParam("designerpageid", designer.getPageId());
        designer.showForm(param);
        // Drains the designer's queued actions, which are handed out once. Without this, the
        // showForm action would turn up in later getActionResult checks.
        designer.getActionResult();
        // The view must be set before any event fires, because getModel goes through the view. It
        // is looked up by the page id that param fixed when it was made.
        plugin.setView(designer.getViewNoPlugin(param.getPageId()));
        // This event reads the answer and fills the entry rows, so a blank answer throws from
        // here.
        plugin.afterCreateNewData(new EventObject(plugin));
    }

    private void createLayout() {
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(new FormOperate("createlayout")));
    }

    private String lastPush() {
        // Pushes are kept per designer page id and only the newest is returned. If nothing was
        // pushed, get(-1) throws.
        List<String> pushes = WebSocketChannel.getPushes(designer.getPageId());
        return pushes.get(pushes.size() - 1);
    }

    @Test
    void theGeneratedFieldsAreShownAndTheDesignerStopsItsAnimation() {
        // The JSON sits in a fenced block after some prose and uses unquoted keys and single
        // quotes. The test therefore expects the plug-in to find the block and parse this lenient
        // form.
        openResultForm("Here it is:\n```json\n{header:[{name:'Customer',type:'basedata',basedata:'bd_customer'},{name:'Note',type:'memo'}],"
                + "entry:[{name:'Qty',type:'integer'}]}\n```");
        IDataModel model = plugin.getModel();
        // Two header items give two billheader rows, and row 0 keeps its basedata entity name.
        // Each type is stored as a label rather than its raw name, as basedata on row 0 and memo
        // on row 1 show.
        assertEquals(2, model.getEntryRowCount("billheader"));
        assertEquals("Customer", model.getValue("headername", 0));
        assertEquals("基础资料", model.getValue("headertype", 0));
        assertEquals("bd_customer", model.getValue("headerentityname", 0));
        assertEquals("文本", model.getValue("headertype", 1));
        assertEquals("整数", model.getValue("entrytype", 0));
        assertTrue(lastPush().contains("stopOcrAnimate"));
    }

    @Test
    void createLayoutAddsTheFieldsToTheDesignerAndDisablesTheButton() {
        // The cached metadata already holds textfield1 under e0. The new text field must therefore
        // take textfield2, while the other kinds start at 1.
        designer.getPageCache().put("current_metadata", "{formmeta:{Items:[{Id:'f0',Key:'order'},{Id:'f1',Key:'textfield1'}]},"
                + "entitymeta:{Items:[{Id:'e0',Key:'order'},{Id:'f1',Key:'textfield1'}]}}");
        openResultForm("{header:[{name:'Note',type:'text'},{name:'Customer',type:'basedata',basedata:'bd_customer'}],entry:[{name:'Qty',type:'integer'}]}");
        createLayout();

        Object metadata = JSON.parse(designer.getPageCache().get("current_metadata"));
        // Header fields hang off the root entity e0, while the integer field's parent is the new
        // entry entity, whatever id that gets.
        assertEquals("e0", JSONPath.eval(metadata, "$.entitymeta.Items[Key='textfield2'][0].ParentId"));
        assertEquals("bd_customer", JSONPath.eval(metadata, "$.entitymeta.Items[Key='basedatafield1'][0].BaseEntityId"));
        assertEquals(JSONPath.eval(metadata, "$.entitymeta.Items[Key='entryentity1'][0].Id"),
                JSONPath.eval(metadata, "$.entitymeta.Items[Key='integerfield1'][0].ParentId"));
        assertEquals("IntegerField", JSONPath.eval(metadata, "$.formmeta.Items[_Type_='EntryFieldAp'][0].FieldType"));
        // The push is passed as the message, so a failure shows it.
        assertTrue(lastPush().contains("setMetadata") && lastPush().contains("integerfield1"), lastPush());
        // The success tip is queued on the designer, while disabling btncreate is queued on the
        // result form's own view.
        assertTrue(JSON.toJSONString(designer.getActionResult()).contains("布局创建成功。"));
        String resultActions = JSON.toJSONString(plugin.getView().getActionResult());
        assertTrue(resultActions.contains("setEnable") && resultActions.contains("btncreate")
                && resultActions.contains("\"enable\":false"), resultActions);
    }

    @Test
    void aBlankResultThrowsAndADesignerWithoutMetadataOrClosedGetsTheFailureTip() {
        assertThrows(KDBizException.class, () -> openResultForm(" "));

        // Nothing is cached under current_metadata for this designer, so creating the layout
        // pushes the failure tip instead.
        openResultForm("{header:[{name:'Note',type:'text'}]}");
        createLayout();
        assertTrue(lastPush().contains("布局创建失败。"), lastPush());

        // When the designer page id matches no open view, the tip comes back on the result form's
        // own view instead of as a push.
        plugin.getView().getFormShowParameter().setCustomParam("designerpageid", "closed");
        createLayout();
        assertTrue(JSON.toJSONString(plugin.getView().getActionResult()).contains("布局创建失败。"));
    }
}

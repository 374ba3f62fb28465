/*
 * Tests the form designer's GPT dialog handler through its click event on a fresh designer view.
 * Each test starts from the same four bos_emedctlconfig records and designer metadata, clicks with
 * one or more control JSON strings as the selection, and checks the embedded GPT form found
 * through the page id the designer caches under gpt_gai_form_embed_pageid. Together they fix which
 * group ids each selected control receives and when a click opens a form instead of sending to an
 * open one.
 */
package kd.bos.newdevportal.form.designer;

import com.alibaba.fastjson.JSON;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.mvc.FormView;

class ShowGptDialogHandlerTest {
    private static final String FIELD = "{formmeta:{Id:'f1',Key:'remark',Name:'Note',_Type_:'FieldAp',FieldType:'TextField'},"
            + "entitymeta:{Id:'f1',Key:'remark',Name:'Note',_Type_:'TextField'}}";
    /**
     * An entry field given only by its form item, an EntryFieldAp of DecimalField, with no
     * entitymeta part.
     */
    private static final String ENTRY_FIELD = "{formmeta:{Id:'f2',Key:'qty',Name:'Qty',_Type_:'EntryFieldAp',FieldType:'DecimalField'}}";
    private final IFormView designer = new FormView(new FormShowParameter());

    @BeforeEach
    void setUp() {
        // Clearing first means each test sees exactly these four configs: two for TextField, one
        // of them isonly, and two for DecimalField, one of them for entry fields.
        BusinessDataReader.clear();
        BusinessDataReader.save("bos_emedctlconfig", "id", 1, "type", "TextField", "isonly", false, "isentry", false, "groupid", "text");
        BusinessDataReader.save("bos_emedctlconfig", "id", 2, "type", "TextField", "isonly", true, "isentry", false, "groupid", "textonly");
        BusinessDataReader.save("bos_emedctlconfig", "id", 3, "type", "DecimalField", "isonly", false, "isentry", true, "groupid", "entrydecimal");
        BusinessDataReader.save("bos_emedctlconfig", "id", 4, "type", "DecimalField", "isonly", false, "isentry", false, "groupid", "decimal");
        // The metadata names f1 Remark while FIELD names it Note; the first test expects Note in
        // the cached metadata after the click.
        designer.getPageCache().put("current_metadata", "{formmeta:{Items:[{Id:'f1',Key:'remark',Name:'Remark'}]},entitymeta:{Items:[]}}");
    }

    /**
     * Every click builds a new handler on the same designer, so anything that must carry over to
     * the next click has to live in the designer's page cache or session.
     */
    private void click(String... selection) {
        Map<String, Object> params = JSON.parseObject("{activeControlId:'f1',selectionControls:[" + String.join(",", selection) + "]}");
        new ShowGptDialogHandler(designer).click(new ClickEvent(designer, params));
    }

    private String gptPageId() {
        return designer.getPageCache().get("gpt_gai_form_embed_pageid");
    }

    @Test
    void firstClickOpensTheEmbeddedFormAndTheNextSendsItTheSelection() {
        click(FIELD);
        FormShowParameter param = designer.getViewNoPlugin(gptPageId()).getFormShowParameter();
        assertEquals("gpt_gai_form_embedded", param.getFormId());
        assertEquals("embedgptpanel", param.getOpenStyle().getTargetKey());
        assertEquals("true", param.getCustomParam("switchSide"));
        Map<String, Object> control = ((List<Map<String, Object>>) param.getCustomParam("selectionControls")).get(0);
        assertEquals("remark", control.get("key"));
        // With one selected type both TextField groups apply, the isonly one included.
        assertEquals(Arrays.asList("text", "textonly"), control.get("groupIds"));
        assertTrue(designer.getPageCache().get("current_metadata").contains("Note"));

        designer.getActionResult();
        click(FIELD);
        String sent = JSON.toJSONString(designer.getActionResult());
        // With the embedded form already open, the second click is expected to send it a
        // sendDynamicFormAction with key gpt_gai, type initial and the same group ids.
        assertTrue(sent.contains("\"a\":\"sendDynamicFormAction\""), sent);
        assertTrue(sent.contains("\"key\":\"gpt_gai\"") && sent.contains("\"type\":\"initial\""), sent);
        assertTrue(sent.contains("\"groupIds\":[\"text\",\"textonly\"]"), sent);
    }

    @Test
    void severalTypesLeaveOutIsonlyConfigsAndEntryFieldsGetOnlyEntryConfigs() {
        click(FIELD, ENTRY_FIELD);
        List<Map<String, Object>> controls = (List<Map<String, Object>>) designer.getViewNoPlugin(gptPageId())
                .getFormShowParameter().getCustomParam("selectionControls");
        // Once a TextField and an entry DecimalField are selected together, the isonly text group
        // drops out, and the entry field gets only entrydecimal, not the head-level decimal group.
        assertEquals(Arrays.asList("text"), controls.get(0).get("groupIds"));
        assertEquals(Arrays.asList("entrydecimal"), controls.get(1).get("groupIds"));
    }

    @Test
    void aCachedPageWhoseViewIsGoneIsOpenedAgain() {
        // A cached page id whose view no longer exists must not be reused; the click is expected
        // to open a new embedded form and replace the id.
        designer.getPageCache().put("gpt_gai_form_embed_pageid", "closed");
        click(FIELD);
        assertNotEquals("closed", gptPageId());
        assertEquals("gpt_gai_form_embedded", designer.getViewNoPlugin(gptPageId()).getFormShowParameter().getFormId());
    }
}

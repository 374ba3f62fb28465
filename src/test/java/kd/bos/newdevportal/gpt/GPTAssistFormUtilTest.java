/*
 * Checks GPTAssistFormUtil against a bare designer view in three cases: opening the chat form in
 * the designer's gptpanel, switching it between hidden and shown, and starting the gai_process
 * numbered bos_openworkflow through a dispatched service call. The assist form's page id is read
 * back from the designer's page cache under gpt_gai_form_pageid, which the util fills when it
 * opens the form.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSON;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataReader;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

class GPTAssistFormUtilTest {
    private final IFormView designer = new FormView(new FormShowParameter());

    private String assistPageId() {
        return designer.getPageCache().get("gpt_gai_form_pageid");
    }

    @Test
    void showAssistFormOpensTheChatFormInItsPanel() {
        GPTAssistFormUtil.showAssistForm(designer, Collections.singletonMap("switchSide", "custom"), false);
        FormShowParameter param = designer.getViewNoPlugin(assistPageId()).getFormShowParameter();
        assertEquals("bos_chat_ai_customcontrol", param.getFormId());
        assertEquals("gptpanel", param.getOpenStyle().getTargetKey());
        assertEquals("custom", param.getCustomParam("switchSide"));
    }

    @Test
    void switchAssistFormOpensItThenFlipsItsVisibility() {
        GPTAssistFormUtil.switchAssistForm(designer);
        // No assist form is open yet, so the first switch opens it with switchSide set to true.
        assertEquals(true, designer.getViewNoPlugin(assistPageId()).getFormShowParameter().getCustomParam("switchSide"));
        // Drains queued actions, so the next check sees only what the second switch sent.
        designer.getActionResult();

        // The control is marked visible in the assist page's own cache. The second switch then
        // sends switchSide false to customcontrolap through the designer, with the assist page id,
        // instead of reopening the form.
        SessionManager.getCurrent().getPageCache(assistPageId()).put("control_visible_status", "true");
        GPTAssistFormUtil.switchAssistForm(designer);
        String sent = JSON.toJSONString(designer.getActionResult());
        assertTrue(sent.contains("\"a\":\"sendDynamicFormAction\"") && sent.contains("\"pageId\":\"" + assistPageId()), sent);
        assertTrue(sent.contains("\"key\":\"customcontrolap\"") && sent.contains("\"switchSide\":false"), sent);
    }

    @Test
    void showProcessListStartsTheOpenWorkflowProcessOnlyWhenItExists() {
        // The shared record store is emptied first. With no matching process no dispatch is made,
        // so the test compares the call count before and after rather than the list itself.
        BusinessDataReader.clear();
        List<List<Object>> calls = DispatchServiceHelper.getCalls();
        int before = calls.size();
        GPTAssistFormUtil.showProcessList("page1");
        assertEquals(before, calls.size());

        BusinessDataReader.save("gai_process", "id", 7L, "number", "bos_openworkflow");
        GPTAssistFormUtil.showProcessList("page1");
        // Each recorded call starts with four names for the service and method, and its fifth
        // entry is the argument list: the process id, the page id and an empty map.
        assertEquals(Arrays.asList("ai", "gai", "GaiService", "startProcessInSideBar"), calls.get(before).subList(0, 4));
        assertEquals(Arrays.asList(7L, "page1", Collections.emptyMap()), calls.get(before).get(4));
    }
}

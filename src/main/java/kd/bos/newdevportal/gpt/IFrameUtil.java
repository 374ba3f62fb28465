/*
 * Sends instructions to the designer front end in two ways: stopOcrAnimate queues an action on a
 * view's client proxy, and sendFormActionByWS serializes a list of actions to JSON and pushes it
 * to a page id over the websocket channel.
 */
package kd.bos.newdevportal.gpt;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.websocket.WebSocketChannel;

/**
 * 与设计器页面前端的交互
 */
public class IFrameUtil {

    /**
     * 在视图上加入停止生成动画的指令
     */
    public static void stopOcrAnimate(IFormView view) {
        view.getService(IClientViewProxy.class).addAction("stopOcrAnimate", null);
    }

    /**
     * 通过websocket把指令推送到该页面的前端
     */
    public static void sendFormActionByWS(String pageId, List<Object> actions) {
        WebSocketChannel.push(pageId, SerializationUtils.toJsonString(actions));
    }
}

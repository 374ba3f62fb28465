// Stand-in for the host's websocket channel: what is pushed to a page's client is kept by page id.
package kd.bos.websocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketChannel {
    private static final Map<String, List<String>> PUSHES = new HashMap<>();

    public static void push(String pageId, String message) {
        PUSHES.computeIfAbsent(pageId, k -> new ArrayList<>()).add(message);
    }

    public static List<String> getPushes(String pageId) {
        return PUSHES.getOrDefault(pageId, new ArrayList<>());
    }
}

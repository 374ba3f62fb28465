/*
 * Parses a GPT answer into a JSON object. When no '{' comes before a '}', the whole text is parsed
 * as it is; a null text throws at indexOf.
 */
package kd.bos.newdevportal.gpt;

import com.alibaba.fastjson.JSONObject;

/**
 * GPT返回结果的解析
 */
public class GPTMockUtil {

    /**
     * GPT的回答可能在JSON对象前后带有文字（如代码块标记），取第一个'{'到最后一个'}'之间的内容解析
     */
    public static JSONObject parseObject(String text) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        return JSONObject.parseObject(start >= 0 && end > start ? text.substring(start, end + 1) : text);
    }
}

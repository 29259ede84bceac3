package com.tencent.component.webview.parser;

/**
 * A jsbridge://&lt;business&gt;/&lt;method&gt;?p=&lt;arg0&gt;&amp;p=&lt;arg1&gt;... request: the
 * plugin's business name, the method and the decoded arguments in order.
 */
public class JsBridgeParserResult extends ParserResult {
    public String businessName;
    public String methodName;
    public String[] args;

    public JsBridgeParserResult(String url, String businessName, String methodName, String[] args) {
        this.url = url;
        this.businessName = businessName;
        this.methodName = methodName;
        this.args = args;
    }
}

/*
 * Turns a mail body into a full HTML page for a web view, and adds helpers for converting between
 * Android spans and HTML and for checking address syntax. getEmailHtmlContent builds the markup
 * itself. The other conversion helpers call android.text.Html and pick the call by API level.
 */
package com.meltano.eamp.mail.utils;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

/**
 * Desc: 邮件相关自定义工具类
 * <p>
 * ================================================
 */

public class EmailHtmlContentUtils {


    /**
     * 根据邮件正文字段 生成 HTMl样式的正文信息
     *
     * @param mContent
     * @return
     */
    public static String getEmailHtmlContent(String mContent) {

        final String mainStyle = "\n" +
                "body {\n" +
                "font-family: Helvetica;\n" +
                "font-size: 14px;\n" +
                "word-wrap: break-word;\n" +
                "-webkit-text-size-adjust:none;\n" +
                "-webkit-nbsp-mode: space;\n" +
                "}\n" +
                "\n" +
                "pre {\n" +
                "white-space: pre-wrap;\n" +
                "}\n" +
                ";";

        // These functions are defined but never called here, so the host must run them.
        // findCIDImageURL sends every cid: or x-mailcore-image: source to window.stub.jsMethod.
        // replaceImageSrc gets an object whose URLKey prefix picks the first matching img and
        // whose LocalPathKey becomes that image's new src.
        final String mainJavascript = "var imageElements = function() {\n" +
                "var imageNodes = document.getElementsByTagName('img');\n" +
                "return [].slice.call(imageNodes);\n" +
                "};\n" +
                "\n" +
                "var findCIDImageURL = function() {\n" +
                "var images = imageElements();\n" +
                "\n" +
                "var imgLinks = [];\n" +
                "for (var i = 0; i < images.length; i++) {\n" +
                "var url = images[i].getAttribute('src');\n" +
                "if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)\n" +
                "imgLinks.push(url);\n" +
                "}\n" +
                "window.stub.jsMethod(imgLinks);\n" +
                "};\n" +
                "\n" +
                "var replaceImageSrc = function(info) {\n" +
                "var images = imageElements();\n" +
                "\n" +
                "for (var i = 0; i < images.length; i++) {\n" +
                "var url = images[i].getAttribute('src');\n" +
                "if (url.indexOf(info.URLKey) == 0) {\n" +
                "images[i].setAttribute('src', info.LocalPathKey);\n" +
                "break;\n" +
                "}\n" +
                "}\n" +
                "};\n" +
                "";

        // 只运行本页自带的脚本（带一次性nonce），邮件正文里发件人写的脚本不运行，也不能用框架、插件或表单载入别处的页面
        final String htmlFormat = "<html><head><meta http-equiv='Content-Security-Policy' content=\"script-src 'nonce-@@nonce@@'; frame-src x-mailcore-msgviewloaded:; object-src 'none'; form-action 'none'\"><script nonce='@@nonce@@'>@@js@@</script><style>@@mainStyle@@</style></head><body>@@body@@</body><iframe src='x-mailcore-msgviewloaded:' style='width: 0px; height: 0px; border: none;'></iframe></html>";
        // Each call uses a fresh UUID as the nonce. The body is inserted last, so placeholder text
        // inside a mail's own content stays as it is. A null mContent makes String.replace throw
        // NullPointerException.
        return htmlFormat.replace("@@nonce@@", java.util.UUID.randomUUID().toString()).replace("@@js@@", mainJavascript)
                .replace("@@mainStyle@@", mainStyle).replace("@@body@@", mContent);
    }

    public static String toHtml(String text) {

        SpannableString spannableString = new SpannableString(text);
        String htmlString;
        // From API 24, each line of the text becomes its own paragraph. Older versions only have
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            htmlString = Html.toHtml(spannableString, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        } else {
            htmlString = Html.toHtml(spannableString);
        }
        return htmlString;
    }

    public static Spanned fromHtml(String source) {
        Spanned result;
        // FROM_HTML_MODE_LEGACY on API 24 and later keeps the parsing of the older single-argument
        // call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }
        return result;
    }

    // 正则校验是否为邮箱地址
    public static boolean  isMailFormat(String str){
        String rule = "^([a-zA-Z0-9_\\.\\-])+@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
        return str.matches(rule);
    }
}

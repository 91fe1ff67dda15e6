/*
 * Failure kinds for image picking, each carrying the message text passed to takeFail.
 */
package core.eamp.cc.base.takephoto.model;

/**
 * 取图失败的原因
 */
public enum TExceptionType {
    TYPE_NO_IMAGE("没有取到图片"),
    TYPE_NO_CAMERA("没有可用的相机"),
    TYPE_NO_PERMISSION("没有相机或存储权限"),
    TYPE_COMPRESS_FAIL("图片压缩失败");

    private final String stringValue;

    TExceptionType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}

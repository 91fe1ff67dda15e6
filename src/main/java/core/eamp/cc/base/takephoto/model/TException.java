/*
 * Checked exception whose message and getDetailMessage() both come from the given TExceptionType's
 * string value.
 */
package core.eamp.cc.base.takephoto.model;

/**
 * 异常
 */
public class TException extends Exception {
    String detailMessage;

    public TException(TExceptionType exceptionType) {
        super(exceptionType.getStringValue());
        this.detailMessage = exceptionType.getStringValue();
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}

/*
 * Receives a cloud request's command, its ResponeseMap result and the caller's opaque data object.
 */
package core.eamp.cc.net.upload;

/**
 * 云引擎请求的回调
 */
public interface CloudCallback {
    void cloudCallback(String cmd, ResponeseMap response, Object data);
}

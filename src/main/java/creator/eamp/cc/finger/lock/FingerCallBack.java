package creator.eamp.cc.finger.lock;

/**
 * 指纹认证结果：code 为 0 表示通过
 */
public interface FingerCallBack {
    void printCallBack(int code, String desc);
}

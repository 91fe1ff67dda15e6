/*
 * Holds one nested permission class with a single constant naming a push-message permission.
 */
package eamp.cc.com.eamp;

public final class Manifest {
  public static final class permission {
    /**
     * 小米推送-消息透传的权限
     */
    public static final java.lang.String MIPUSH_RECEIVE = "com.meltano.msc.mobilechinacreator.emp.test.permission.MIPUSH_RECEIVE";
  }
}

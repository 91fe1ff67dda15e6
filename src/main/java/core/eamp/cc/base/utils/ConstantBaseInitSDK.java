/*
 * Sets the global flag that BasicFragment.setImageToolbar checks before styling the app bar.
 */
package core.eamp.cc.base.utils;

import core.eamp.cc.base.constant.Constant;

/**
 * Description:常量初始化工具类
 */

public class ConstantBaseInitSDK {

    public static void setIsNeedImagebac(boolean isNeedImagebac){
        Constant.IS_NEED_IMAGEBAC = isNeedImagebac;
    }
}

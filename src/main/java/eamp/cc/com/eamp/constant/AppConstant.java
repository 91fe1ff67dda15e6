/*
 * Declares an app-level subclass of Constant that adds no members of its own.
 */
package eamp.cc.com.eamp.constant;

import core.eamp.cc.base.constant.Constant;

public class AppConstant extends Constant {
}

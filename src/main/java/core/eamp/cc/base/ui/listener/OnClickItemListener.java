package core.eamp.cc.base.ui.listener;

/**
 * 列表条目点击的监听（只作字段类型）
 */
public interface OnClickItemListener {
}

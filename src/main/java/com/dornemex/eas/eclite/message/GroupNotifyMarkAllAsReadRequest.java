/*
 * Keeps everything from GroupMarkAllAsReadRequest except genMetaData, which points to the
 * updateNotifyState action.
 */
package com.dornemex.eas.eclite.message;

/**
 * 批量更新消息未读状态请求
 *
 */
public class GroupNotifyMarkAllAsReadRequest extends
		GroupMarkAllAsReadRequest {
	@Override
    public void genMetaData() {
        setTypeAndAction(1,"ecLite/convers/updateNotifyState.action");
    }
}

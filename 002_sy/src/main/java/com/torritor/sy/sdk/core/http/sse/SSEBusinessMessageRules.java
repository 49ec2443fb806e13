/*
 * Holds the stateless rules for SSE business messages. It checks whether a decoded
 * SSEBusinessMsgBean is meant for the current user and app key, reads the message's nested event,
 * maps that event to an EventAction and decides when a traceId should be skipped. Every method
 * copes with a null bean or missing nested parts by returning false, null or DISCARD_UNKNOWN
 * instead of throwing.
 */
package com.torritor.sy.sdk.core.http.sse;

/**
 * SSE 业务消息规则集中定义。
 *
 * <p>将魔法字符串、校验逻辑和类型分发判断抽取为具名常量与具名方法。
 */
public final class SSEBusinessMessageRules {

    /**
     * Private, so the class only serves its static members.
     */
    private SSEBusinessMessageRules() {
    }

    /**
     * 本客户端关注的 SSE 消息类型：业务消息。
     */
    public static final String MSG_TYPE_BUSINESS = "business";

    /**
     * 服务端下发 event：客户端内嵌功能发生变化。
     */
    public static final String EVENT_CLIENT_EMBED_FEATURE_CHANGE = "CLIENT_EMBED_FEATURE_CHANGE";

    /**
     * 服务端下发 event：支付成功。
     */
    public static final String EVENT_PAY_SUCCESS = "PAY_SUCCESS";

    /**
     * event 在客户端的处理策略。
     */
    public enum EventAction {
        /**
         * 刷新内嵌功能状态。
         */
        REFRESH_CLIENT_EMBED_FEATURE,
        /**
         * 通知支付成功。
         */
        NOTIFY_PAY_SUCCESS,
        /**
         * 未匹配任何已知 event。
         */
        DISCARD_UNKNOWN
    }

    /**
     * 当消息类型为 business 且必填字段齐全、属于当前用户和当前 AppKey 时判定为有效。
     *
     * <p>userId / appKey 优先取外层值，外层为 null 时回退到 {@code businessMessage} 内层取值。
     */
    public static boolean isValidBusinessMessage(SSEBusinessMsgBean msgBean,
                                                 Integer currentUserId,
                                                 String currentAppKey) {
        // The cheap rejections come first. Past this point, msgBean, currentUserId and
        // currentAppKey are all non-null.
        if (msgBean == null
                || !MSG_TYPE_BUSINESS.equals(msgBean.getMsgType())
                || isEmpty(msgBean.getTraceId())
                || currentUserId == null
                || isEmpty(currentAppKey)) {
            return false;
        }
        // Example: an outer userId of null with businessMessage.userId 42 yields 42. If both are
        // null the result is null, which never equals currentUserId.
        Integer messageUserId = firstNonNull(msgBean.getUserId(), getNestedUserId(msgBean));
        Integer messageAppKey = firstNonNull(msgBean.getAppkey(), getNestedAppKey(msgBean));
        // The message appkey is an Integer and the current one is a String, so both are compared
        // as text. An appkey of 1001 matches only "1001", not " 1001" or "01001".
        return currentUserId.equals(messageUserId)
                && currentAppKey.equals(String.valueOf(messageAppKey));
    }

    /**
     * 安全获取消息内部 extraData 中的 event 字段。
     */
    public static String eventOf(SSEBusinessMsgBean msgBean) {
        SSEBusinessMsgBean.BusinessMessageDTO.ExtraDataDTO extraData = extraDataOf(msgBean);
        return extraData == null ? null : extraData.getEvent();
    }

    /**
     * 根据 event 名解析客户端应执行的动作。
     */
    public static EventAction resolveEventAction(String event) {
        // Matching is exact and case-sensitive. A null or unrecognised event gives
        // DISCARD_UNKNOWN.
        if (EVENT_CLIENT_EMBED_FEATURE_CHANGE.equals(event)) {
            return EventAction.REFRESH_CLIENT_EMBED_FEATURE;
        }
        if (EVENT_PAY_SUCCESS.equals(event)) {
            return EventAction.NOTIFY_PAY_SUCCESS;
        }
        return EventAction.DISCARD_UNKNOWN;
    }

    public static SSEBusinessMsgBean.BusinessMessageDTO.ExtraDataDTO extraDataOf(
            SSEBusinessMsgBean msgBean) {
        // Returns null instead of throwing when either level is absent. eventOf and the popup text
        // builder both rely on this.
        if (msgBean == null || msgBean.getBusinessMessage() == null) {
            return null;
        }
        return msgBean.getBusinessMessage().getExtraData();
    }

    private static Integer getNestedUserId(SSEBusinessMsgBean msgBean) {
        return msgBean.getBusinessMessage() == null ? null : msgBean.getBusinessMessage().getUserId();
    }

    private static Integer getNestedAppKey(SSEBusinessMsgBean msgBean) {
        return msgBean.getBusinessMessage() == null ? null : msgBean.getBusinessMessage().getAppkey();
    }

    /**
     * Checks length only, so a string of spaces counts as present.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static Integer firstNonNull(Integer primary, Integer fallback) {
        return primary != null ? primary : fallback;
    }

    /**
     * 判断当前消息是否需要跳过上报：messageStatus 为 1 或 processing 为 true 时跳过。
     *
     * @param messageStatus 该 traceId 已保存的消息状态（1 为已确认消费）
     * @param processing    该 traceId 是否正在处理中
     * @return 是否跳过上报
     */
    public static boolean shouldSkipTrace(int messageStatus, boolean processing) {
        // Example: a status of 1 skips whatever processing is. A status of 0 skips only while
        // processing is true.
        return messageStatus == 1 || processing;
    }
}

/*
 * Maps one SSE message from JSON through Gson in three layers. The outer envelope carries routing,
 * retry and timing fields. A nested BusinessMessageDTO repeats several of those fields, and an
 * innermost ExtraDataDTO holds the event and its payload. Every field is a boxed or reference
 * type, so any key missing from the JSON leaves null rather than 0 or false.
 * SSEBusinessMessageRules reads traceId and msgType at this level, and takes userId and appkey
 * from here before falling back to the nested copies. All three classes implement Serializable,
 * which Java serialization needs for every non-transient field type reachable from the outer
 * object.
 */
package com.torritor.sy.sdk.core.http.sse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSEBusinessMsgBean implements Serializable {

    /**
     * appkey
     */
    @SerializedName("appkey")
    private Integer appkey;

    /**
     * A boxed Integer like every other numeric field here, so an absent key gives null and any
     * unboxing must check for that first.
     */
    @SerializedName("direction")
    private Integer direction;

    @SerializedName("sendMode")
    private String sendMode;

    /**
     * 批次号
     */
    @SerializedName("batchNo")
    private String batchNo;

    /**
     * 追踪 id
     */
    @SerializedName("traceId")
    private String traceId;

    /**
     * 消息类型
     */
    @SerializedName("msgType")
    private String msgType;

    /**
     * messageCode
     */
    @SerializedName("messageCode")
    private String messageCode;

    /**
     * businessMessage
     */
    @SerializedName("businessMessage")
    private BusinessMessageDTO businessMessage;

    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    private Long updateTime;

    /**
     * 最大重试次数
     */
    @SerializedName("maxRetryCount")
    private Integer maxRetryCount;

    /**
     * 用户id
     */
    @SerializedName("userId")
    private Integer userId;

    /**
     * 重试次数
     */
    @SerializedName("systemRetryCount")
    private Integer systemRetryCount;

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    private Long createTime;

    /**
     * 发送时间
     */
    @SerializedName("sendTime")
    private Long sendTime;

    /**
     * 发送类型
     */
    @SerializedName("sendType")
    private Integer sendType;

    /**
     * SSEBusinessMessageRules.isValidBusinessMessage rejects the message when this value is null
     * or empty.
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    /**
     * Must equal "business" exactly for isValidBusinessMessage to accept the message.
     */
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * An absent key leaves this Long timestamp null. The time unit is not fixed by this class.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(Integer maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * isValidBusinessMessage prefers this value over businessMessage.userId. The nested value is
     * used only when this one is null.
     */
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getSystemRetryCount() {
        return systemRetryCount;
    }

    public void setSystemRetryCount(Integer systemRetryCount) {
        this.systemRetryCount = systemRetryCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Null when the key is absent. Check for null before unboxing.
     */
    public Integer getSendType() {
        return sendType;
    }

    public void setSendType(Integer sendType) {
        this.sendType = sendType;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * This value is numeric while the current app key is held as a String, so the rules compare
     * them through String.valueOf. When the field is absent, the popup text shows "null".
     */
    public Integer getAppkey() {
        return appkey;
    }

    public void setAppkey(Integer appkey) {
        this.appkey = appkey;
    }

    /**
     * May be null. SSEBusinessMessageRules.extraDataOf and the nested getters there check for null
     * before going deeper.
     */
    public BusinessMessageDTO getBusinessMessage() {
        return businessMessage;
    }

    public void setBusinessMessage(BusinessMessageDTO businessMessage) {
        this.businessMessage = businessMessage;
    }

    public String getSendMode() {
        return sendMode;
    }

    public void setSendMode(String sendMode) {
        this.sendMode = sendMode;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    /**
     * Inner business part of the message. Its userId and appkey serve as fallbacks for the outer
     * ones. batchNo, maxRetryCount, sendType, messageCode and sendMode repeat outer keys but are
     * stored separately, and nothing here reconciles the two copies.
     */
    public static class BusinessMessageDTO implements Serializable {
        /**
         * 批次号
         */
        @SerializedName("batchNo")
        private String batchNo;

        /**
         * 内部 业务数据
         */
        @SerializedName("extraData")
        private ExtraDataDTO extraData;

        /**
         * 最大重试次数
         */
        @SerializedName("maxRetryCount")
        private Integer maxRetryCount;

        /**
         * userId
         */
        @SerializedName("userId")
        private Integer userId;

        /**
         * 发送类型
         */
        @SerializedName("sendType")
        private Integer sendType;

        /**
         * messageCode
         */
        @SerializedName("messageCode")
        private String messageCode;

        /**
         * appkey
         */
        @SerializedName("appkey")
        private Integer appkey;

        /**
         * businessType
         */
        @SerializedName("businessType")
        private String businessType;

        /**
         * customBusinessType
         */
        @SerializedName("customBusinessType")
        private String customBusinessType;

        /**
         * sendMode
         */
        @SerializedName("sendMode")
        private String sendMode;

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        /**
         * Null when the JSON has no extraData object. In that case eventOf yields null and the
         * event resolves to DISCARD_UNKNOWN.
         */
        public ExtraDataDTO getExtraData() {
            return extraData;
        }

        public void setExtraData(ExtraDataDTO extraData) {
            this.extraData = extraData;
        }

        public Integer getMaxRetryCount() {
            return maxRetryCount;
        }

        public void setMaxRetryCount(Integer maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }

        /**
         * Read by the rules only when the outer userId is null.
         */
        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public Integer getSendType() {
            return sendType;
        }

        public void setSendType(Integer sendType) {
            this.sendType = sendType;
        }

        public String getMessageCode() {
            return messageCode;
        }

        public void setMessageCode(String messageCode) {
            this.messageCode = messageCode;
        }

        /**
         * Read by the rules only when the outer appkey is null.
         */
        public Integer getAppkey() {
            return appkey;
        }

        public void setAppkey(Integer appkey) {
            this.appkey = appkey;
        }

        public String getBusinessType() {
            return businessType;
        }

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public String getCustomBusinessType() {
            return customBusinessType;
        }

        public void setCustomBusinessType(String customBusinessType) {
            this.customBusinessType = customBusinessType;
        }

        public String getSendMode() {
            return sendMode;
        }

        public void setSendMode(String sendMode) {
            this.sendMode = sendMode;
        }

        public static class ExtraDataDTO implements Serializable {
            /**
             * version
             */
            @SerializedName("version")
            private Integer version;

            /**
             * appkey
             */
            @SerializedName("appkey")
            private Integer appkey;

            /**
             * type
             */
            @SerializedName("type")
            private String type;

            /**
             * userId
             */
            @SerializedName("userId")
            private Integer userId;

            /**
             * 报警弹窗信息
             */
            @SerializedName("alarm_msg")
            private String alarmMsg;

            /**
             * 报警弹窗类型
             */
            @SerializedName("alarm_type")
            private Integer alarmType;

            /**
             * event
             */
            @SerializedName("event")
            private String event;

            /**
             * orderSn
             */
            @SerializedName("orderSn")
            private String orderSn;

            /**
             * payTime
             */
            @SerializedName("payTime")
            private String payTime;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getAlarmMsg() {
                return alarmMsg;
            }

            public void setAlarmMsg(String alarmMsg) {
                this.alarmMsg = alarmMsg;
            }

            public Integer getAlarmType() {
                return alarmType;
            }

            public void setAlarmType(Integer alarmType) {
                this.alarmType = alarmType;
            }

            /**
             * Drives dispatch. "CLIENT_EMBED_FEATURE_CHANGE" and "PAY_SUCCESS" map to actions, and
             * any other value or null is discarded. "PAY_SUCCESS" also delays the debug popup by
             * one second.
             */
            public String getEvent() {
                return event;
            }

            public void setEvent(String event) {
                this.event = event;
            }

            public String getOrderSn() {
                return orderSn;
            }

            public void setOrderSn(String orderSn) {
                this.orderSn = orderSn;
            }

            /**
             * Held as a String, so the server's text is kept as it arrives and is not parsed into
             * a time.
             */
            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public Integer getVersion() {
                return version;
            }

            public void setVersion(Integer version) {
                this.version = version;
            }

            /**
             * Only read back by its own getter here. The rules take appkey from the outer or
             * businessMessage level, never from extraData.
             */
            public Integer getAppkey() {
                return appkey;
            }

            public void setAppkey(Integer appkey) {
                this.appkey = appkey;
            }

            /**
             * Likewise for userId: the rules read the outer or businessMessage copy and never this
             * one.
             */
            public Integer getUserId() {
                return userId;
            }

            public void setUserId(Integer userId) {
                this.userId = userId;
            }
        }
    }
}

/*
 * Forwards events to SDKCore.sendEvent as strings. A raw object is sent through its toString,
 * while a named event is wrapped in a BaseEvent and serialized to JSON by GsonUtil.
 */
package com.sy.core.lib;

import com.plugin.sy.base.model.BaseEvent;
import com.sy.core.lib.ext.SDKCore;
import com.sy.core.lib.utils.GsonUtil;

/**
 * 插件与宿主之间交互的事件管理器
 *
 */



public class
SdkEventManager {

  /**
   * A null eventModel throws NullPointerException before anything is sent.
   */
  public static void  pluginMessage(Object eventModel) {
    SDKCore.sendEvent(eventModel.toString());
  }


  public static void onCommonEvent(String eventName){
    BaseEvent baseEvent = new BaseEvent<>();
    baseEvent.setEventName(eventName);
    SDKCore.sendEvent(GsonUtil.beanToJSONString(baseEvent));
  }

  public static void onCommonDataEvent(String eventName,Object data){
    BaseEvent baseEvent = new BaseEvent<>();
    baseEvent.setEventName(eventName);
    baseEvent.setData(data);
    SDKCore.sendEvent(GsonUtil.beanToJSONString(baseEvent));
  }

}

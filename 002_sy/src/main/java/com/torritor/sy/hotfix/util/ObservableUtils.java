/*
 * Connects the plugin to the host's event channel by getting a HostObservable, either directly or
 * through a reflective getEventObservable() call, and registering one Observer on it. Each JSON
 * string notification becomes a BaseEvent, is resolved through ObservableEventFactory, gets its
 * data and the stored activity reference, then runs.
 */
package com.torritor.sy.hotfix.util;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.event.factory.ObservableEventFactory;
import com.plugin.sy.base.HZObservable;
import com.plugin.sy.base.HostObservable;
import com.plugin.sy.base.Observer;
import com.plugin.sy.base.model.BaseEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ObservableUtils {
    /**
     * Read at each notification rather than at registration, so a reference set later still
     * reaches later events. It is held weakly so the activity can be collected.
     */
    private WeakReference<Activity> activityWeakReference;
    private ObservableUtils() {
    }

    public static ObservableUtils getInstance() {
        return Single.INSTANCE.instance;
    }

    /**
     * Enum holder: the JVM initialises Single once, under its class-initialisation lock, on the
     * first getInstance() call.
     */
    enum Single {
        INSTANCE;

        public final ObservableUtils instance = new ObservableUtils();
    }

    /**
     * A non-null context wins, and the observable argument is then ignored even if the reflective
     * lookup fails. With both null, nothing is registered.
     */
    public void setEventObservable(Object context, HostObservable observable) {
        if (context != null) {
            setEventObservable(context);
        } else if (observable != null) {
            setObservable(observable);
        }
    }
    /**
     * getMethod finds a public no-argument getEventObservable, inherited ones included. Any
     * failure leaves no observer registered, including a null context or a return value that is
     * not a HostObservable.
     */
    public void setEventObservable(Object context) {
        try {
            Method getEventObservable = context.getClass().getMethod("getEventObservable");
            Log.e("sy-sdk-hotfix", "ObservableUtils getEventObservable-->" + getEventObservable);
            HostObservable observable = (HostObservable)getEventObservable.invoke(context);
            setObservable(observable);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            Log.e("sy-sdk-hotfix", "ObservableUtils Observable error:" + e.getMessage());
            e.printStackTrace();
        }
    }


    private void setObservable(HostObservable observable) {
        Log.e("sy-sdk-hotfix", "ObservableUtils observable-->" + observable);
        if (observable == null)
            return;
        // Clearing first means a repeated registration leaves one dispatcher instead of running
        // each event twice.
        observable.deleteObservers();
        observable.addObserver(new Observer() {
            @Override
            public void update(HZObservable hzObservable, Object arg) {
                if (arg instanceof String) {
                    BaseEvent baseEvent = GsonUtil.parseJsonToBean((String) arg, BaseEvent.class);
                    if (baseEvent != null && baseEvent.getEventName() != null) {
                        Log.e("sy-sdk-hotfix", "ObservableUtils getEventName-->"  + baseEvent.getEventName());
                        ObservableEvent observableEvent = ObservableEventFactory.getObservableEvent(baseEvent.getEventName());
                        if (observableEvent != null) {
                            Object data = baseEvent.getData();
                            if (data != null) {
                                // The data is passed on as a JSON string re-serialized from
                                // whatever getData returned, so each event class can parse it into
                                // its own type. When there is no data, setData is skipped.
                                observableEvent.setData(GsonUtil.beanToJSONString(data));
                            }
                            //保存页面的弱引用
                            if (activityWeakReference != null){
                                observableEvent.setActivityWeakReference(activityWeakReference);
                            }
                            observableEvent.run();
                            Log.e("sy-sdk-hotfix", "ObservableUtils 执行事件:" + baseEvent.getEventName()  + " ActivityWeakReference-->" + activityWeakReference);
                        }
                    }
                } else {
                    Log.e("sy-sdk-hotfix", "ObservableUtils error-->" + arg);
                }
            }
        });
    }

    public void setActivityWeakReference(WeakReference<Activity> activityWeakReference) {
        this.activityWeakReference = activityWeakReference;
    }
}

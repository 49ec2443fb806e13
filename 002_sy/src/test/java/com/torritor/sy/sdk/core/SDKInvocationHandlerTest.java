package com.torritor.sy.sdk.core;

import static org.junit.Assert.assertEquals;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKInvocationHandlerTest {

    @Test
    public void callGoesToTheFactoryThenEveryModuleOfItsInterfaceUnlessSyFunctionException() {
        AbstractSDKFactory wx = (AbstractSDKFactory) Proxy.getInvocationHandler(WxSDK.getInstance());
        List<String> calls = new ArrayList<>();
        RuntimeException[] factoryThrows = {null};
        SdkFactory factory = Auto.proxy(SdkFactory.class, (p, m, a) -> {
            calls.add("factory");
            if (factoryThrows[0] != null) {
                throw factoryThrows[0];
            }
            return null;
        });
        SdkInfoModel first = call -> calls.add("first");
        SdkInfoModel second = call -> calls.add("second");
        SdkFactory sdk = Auto.proxy(SdkFactory.class, new SDKInvocationHandler.Builder(factory, wx, wx.syAutoInstance)
                .register(SdkInfoModel.class, first)
                .register(SdkInfoModel.class, second)
                .build());

        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory", "first", "second"), calls);

        calls.clear();
        factoryThrows[0] = new SyFunctionException("stop");
        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory"), calls);

        // Any other failure of the factory is only printed; the modules still run
        calls.clear();
        factoryThrows[0] = new IllegalStateException("other");
        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory", "first", "second"), calls);
    }
}

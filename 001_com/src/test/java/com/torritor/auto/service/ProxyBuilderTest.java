/*
 * Checks the proxy that Auto.proxyBuilder builds for an interface made of several parents. Calls
 * go to every implementation registered for the declaring interface, and calls with no
 * implementation go to the throw listener.
 */
package com.torritor.auto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProxyBuilderTest {

    public interface Named {
        String name();
    }

    public interface Counter {
        int count();
    }

    public interface Thing extends Named, Counter {
        boolean ready();
    }

    @Test
    public void registeredCallsReachEveryImplementationAndOthersGoToTheThrowListener() {
        List<String> calls = new ArrayList<>();
        List<AutoException> thrown = new ArrayList<>();
        // Two implementations are registered for Named; Counter and Thing's own ready have none.
        Thing thing = Auto.proxyBuilder(Thing.class)
                .registerThrowListener(thrown::add)
                .register(Named.class, (Named) () -> {
                    calls.add("first");
                    return null;
                })
                .register(Named.class, (Named) () -> {
                    calls.add("second");
                    return "second";
                })
                .build();

        // Both Named implementations run, first then second, and the call returns the second's
        // value with no exception raised.
        assertEquals("second", thing.name());
        assertEquals(2, calls.size());
        assertTrue(thrown.isEmpty());

        // Unregistered methods return their type's default, 0 and false, and each sends one
        // AutoException to the listener; the second one names ready.
        assertEquals(0, thing.count());
        assertFalse(thing.ready());
        assertEquals(2, thrown.size());
        assertTrue(thrown.get(1).getMessage().contains("ready"));
    }
}

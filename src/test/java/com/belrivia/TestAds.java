package com.belrivia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support: waits while running the main looper, and records listener calls as "method arg". */
public final class TestAds {

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(calls, args);
            Object a = args == null ? null : args[0];
            String call = method.getName() + (a == null ? "" : " " + (a instanceof String ? a : a.getClass().getSimpleName()));
            System.out.println(type.getSimpleName() + "." + call);
            calls.add(call);
            return null;
        });
    }
}

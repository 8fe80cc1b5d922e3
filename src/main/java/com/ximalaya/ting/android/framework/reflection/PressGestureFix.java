/*
 * Keeps exceptions from a runnable inside the decor view's press gesture detector from escaping on
 * Android 5.1 through 6.0. It reads two private fields through FieldAccessor and collects every
 * interface of the runnable's class and its superclasses through ClassHierarchy. It then stores a
 * java.lang.reflect.Proxy over those interfaces back into the same field. The proxy's handler
 * holds the original runnable and forwards each call to it.
 */
package com.ximalaya.ting.android.framework.reflection;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class PressGestureFix {

    /**
     * Does nothing outside API 22 to 23 or for a null window; any exception from the reflective
     * reads, the interface lookup or the field write is printed and the method returns.
     */
    public static void fixPressGestureDetector(@NonNull Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                && window != null) {
            try {
                Object pressGestureDetector = FieldAccessor.getFieldValue(window.getDecorView(), "mPressGestureDetector");
                Object mImageBoomRunnable = FieldAccessor.getFieldValue(pressGestureDetector, "mImageBoomRunnable");

                List<Class<?>> interfaces = ClassHierarchy.getAllInterfaces(mImageBoomRunnable.getClass());
                // An empty interface list yields an empty array, so the proxy then implements no
                // interfaces.
                Class<?>[] interArr = interfaces != null && interfaces.size() > 0
                        ? interfaces.toArray(new Class[interfaces.size()]) : new Class[0];
                // Wrap the runnable in a proxy that swallows exceptions thrown while it runs
                FieldAccessor
                        .setFieldValue(pressGestureDetector, "mImageBoomRunnable",
                                Proxy.newProxyInstance(mImageBoomRunnable.getClass().getClassLoader(),
                                        interArr,
                                        new InvocationHandler() {
                                            @Override
                                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                                // Stays null for void methods such as run, and
                                                // whenever the forwarded call throws, because that
                                                // failure is printed rather than rethrown.
                                                Object retVal = null;
                                                try {
                                                    retVal = method.invoke(mImageBoomRunnable, args);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return retVal;
                                            }
                                        }));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package com.zenlefen.putian.applys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.PenRequest;
import com.syvovik.huiban.penlibrary.db.DbManager;
import com.syvovik.huiban.penlibrary.util.PenInitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import homework.HomeworkServer;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * React Native's part, whose engine is native and can't run here, as the host example and the
 * tests share it: on the MainApplication that Robolectric creates from the manifest it makes the
 * ReactApplicationContext with a CatalystInstance stand-in whose device-event emitter prints each
 * event, builds the modules through AppReactPackage, gives the library an Activity (MainActivity's
 * part on a device), starts the homework server stand-in and points updateUrl at it. call() makes
 * a call as JavaScript would and prints each callback's arguments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowArguments.class, Host.ShadowReactBridge.class}, instrumentedPackages = "com.facebook.react.bridge")
public abstract class Host {
    protected final List<String> events = new ArrayList<>();
    protected final List<String> results = new ArrayList<>();
    protected final Map<String, NativeModule> modules = new HashMap<>();
    protected MainApplication application;
    protected ReactApplicationContext context;
    protected Activity activity;
    protected HomeworkServer server;
    protected File apkDir;

    /**
     * The bridge's native arrays can't be made here: JavaScript gets a Java-only one.
     */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    /**
     * Nor can its native libraries be loaded.
     */
    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        public static void staticInit() {
        }
    }

    @Before
    public void startHost() throws Exception {
        application = (MainApplication) RuntimeEnvironment.getApplication();
        String apks = System.getProperty("apks");
        apkDir = apks != null ? new File(apks) : Files.createTempDirectory("apks").toFile();
        server = new HomeworkServer(0, apkDir);
        server.start();
        PenLibraryInit.updateUrl(server.getUrl());
        context = new ReactApplicationContext(application);
        context.initializeWithInstance(catalystInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PenLibraryInit.getInstance().setmActivity(activity);
        for (NativeModule module : new AppReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
    }

    /**
     * The app's singletons outlive a test here, as they would a process: each test starts anew.
     */
    @After
    public void stopHost() throws Exception {
        server.stop();
        MainApplication.stopFailTimer();
        MainApplication.setReactApplicationContext(null);
        PenLibraryInit.getInstance().initLoginBean("", null);
        DbManager.getInstance(application).close();
        for (Class<?> type : new Class<?>[]{PenLibraryInit.class, PenInitUtils.class, DbManager.class, PenRequest.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private CatalystInstance catalystInstance() {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("emit")) {
                    String event = args[0] + " " + args[1];
                    System.out.println("event " + event);
                    events.add(event);
                    return null;
                }
                Class<?> type = method.getName().equals("getJSModule") ? (Class<?>) args[0] : method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                return type.isInterface() ? Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this) : null;
            }
        };
        return (CatalystInstance) Proxy.newProxyInstance(CatalystInstance.class.getClassLoader(), new Class<?>[]{CatalystInstance.class}, handler);
    }

    /**
     * Calls "Module.method [JSON arguments]" as JavaScript would, a printing Callback in place of
     * each Callback parameter, then runs the app's main thread a little. Returns the last
     * callback's arguments, or null.
     */
    protected String call(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        String[] name = parts[0].split("\\.");
        JsonArray args = parts.length > 1 ? JsonParser.parseString(parts[1]).getAsJsonArray() : new JsonArray();
        NativeModule module = modules.get(name[0]);
        int resultsBefore = results.size();
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name[1]) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        values[i] = (Callback) callbackArgs -> {
                            String result = Arrays.deepToString(callbackArgs);
                            System.out.println(parts[0] + " -> " + result);
                            results.add(result);
                        };
                    } else if (types[i] == ReadableMap.class) {
                        List<Object> keysAndValues = new ArrayList<>();
                        new Gson().<Map<String, Object>>fromJson(args.get(next++), Map.class).forEach((key, value) -> {
                            keysAndValues.add(key);
                            keysAndValues.add(value);
                        });
                        values[i] = JavaOnlyMap.of(keysAndValues.toArray());
                    } else {
                        values[i] = new Gson().fromJson(args.get(next++), types[i]);
                    }
                }
                method.invoke(module, values);
            }
        }
        await(() -> false, 300);
        return results.size() > resultsBefore ? results.get(results.size() - 1) : null;
    }

    /**
     * Makes a PenRequest call and hands back the server's answer, or "failure" and why.
     */
    protected static String request(Consumer<retrofit2.Callback<ResponseBody>> request) throws InterruptedException {
        String[] answer = new String[1];
        request.accept(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    answer[0] = response.body().string();
                } catch (IOException e) {
                    answer[0] = "failure " + e;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                answer[0] = "failure " + t;
            }
        });
        await(() -> answer[0] != null, 5000);
        return answer[0];
    }

    /**
     * Runs the main thread until the condition holds or the time is up; says whether it holds.
     */
    protected static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}

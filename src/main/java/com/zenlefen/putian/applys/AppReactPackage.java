/*
 * Registers the app's native modules with React Native. createNativeModules builds a new instance
 * of each of the five modules for the given React context. createViewManagers returns an empty
 * list because the package adds no native views.
 */
package com.zenlefen.putian.applys;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenlefen.putian.applys.module.CheckUpdateModule;
import com.zenlefen.putian.applys.module.CheckVideoModule;
import com.zenlefen.putian.applys.module.PenCommitModule;
import com.zenlefen.putian.applys.module.PenConnectModule;
import com.zenlefen.putian.applys.module.ScanPenModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 注册应用的原生模块
 */
public class AppReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new CheckUpdateModule(reactContext), new CheckVideoModule(reactContext),
                new PenConnectModule(reactContext), new PenCommitModule(reactContext), new ScanPenModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

/*
 * Exposes LocationOpenApi's shipping-note location calls to React Native JavaScript. Each bridge
 * method forwards credentials and, except auth, a note list parsed from a JSON string, then
 * reports through the JS callback. Results share one shape: a map with JSON text under data when
 * the SDK returns notes, a plain string when it returns none, and a map with errorCode and
 * errorMsg on failure, to which send adds errorData. start, send and stop pass null in the token
 * position, while pause and restart pass the caller's access_token.
 */
package com.norbenia.xjzc.provincialapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.List;

/**
 * description：省平台对接的通信模块
 */

public class ProvincialModule extends ReactContextBaseJavaModule{

    private final ReactApplicationContext reactContext;

    public ProvincialModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * JavaScript looks the module up under this name, so renaming it breaks every JS caller.
     */
    @Override
    public String getName() {
        return "RCTProvincialApi";
    }

    @ReactMethod
    public void ProvincialAuth(String appId, String secret, String access_token, String uniqueId, final Callback callback) {
        // The SDK receives the Android application context, not the React context itself.
        LocationOpenApi.auth(getReactApplicationContext().getApplicationContext(), appId, secret, access_token, uniqueId, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                // A null or empty list falls through to a plain string, so JS must check whether
                // the argument is an object or a string.
                if (shippingNoteInfos != null && shippingNoteInfos.size() > 0) {
                    String shipArray = JSON.toJSONString(shippingNoteInfos);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    // A React Native Callback can be invoked only once, and each branch here makes
                    // exactly one invoke call.
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！sdk授权调用成功");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                // The failure keys differ from the success key data, so JS can tell the two maps
                // apart by which keys are present.
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", message);
                callback.invoke(params);
            }
        });
    }

    @ReactMethod
    public void ProvincialStart(String appId, String secret, String ShippingNotes, final Callback callback) {
        // ShippingNotes must be a JSON array of note objects; malformed text makes parseObject
        // throw here, before the SDK is called, so the callback is never invoked.
        ShippingNoteInfo[] shipNotes = JSON.parseObject(ShippingNotes, new TypeReference<ShippingNoteInfo[]>() {});
        // The fourth argument is null here, whereas pause and restart forward an access token in
        // this position.
        LocationOpenApi.start(getReactApplicationContext().getApplicationContext(), appId, secret, null, shipNotes, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                if (list != null && list.size() > 0) {
                    String shipArray = JSON.toJSONString(list);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！运单起运成功");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", msg);
                callback.invoke(params);
            }
        });
    }


    @ReactMethod
    public void ProvincialSend(String appId, String secret, String ShippingNotes, final Callback callback) {
        ShippingNoteInfo[] shipNotes = JSON.parseObject(ShippingNotes, new TypeReference<ShippingNoteInfo[]>() {});
        // Its listener differs from the others: failure also carries a note list.
        LocationOpenApi.send(getReactApplicationContext().getApplicationContext(), appId, secret, null, shipNotes, new OnSendResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                if (list != null && list.size() > 0) {
                    String shipArray = JSON.toJSONString(list);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！运单定位发送成功");
                }
            }

            @Override
            public void onFailure(String code, String msg, List<ShippingNoteInfo> list) {
                // The failure list is serialized into errorData so JS also receives the notes
                // handed back with the failure.
                String shipArray = JSON.toJSONString(list);
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", msg);
                params.putString("errorData", shipArray);
                callback.invoke(params);
            }
        });
    }

    /**
     * Unlike start, send and stop, this takes an access_token and forwards it to the SDK.
     */
    @ReactMethod
    public void ProvincialPause(String appId, String secret, String access_token, String ShippingNotes, final Callback callback) {
        ShippingNoteInfo[] shipNotes = JSON.parseObject(ShippingNotes, new TypeReference<ShippingNoteInfo[]>() {});
        LocationOpenApi.pause(getReactApplicationContext().getApplicationContext(), appId, secret, access_token, shipNotes, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                if (list != null && list.size() > 0) {
                    String shipArray = JSON.toJSONString(list);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！运单暂停成功");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", msg);
                callback.invoke(params);
            }
        });
    }

    /**
     * Same flow as pause, calling LocationOpenApi.restart; only the empty-list message differs.
     */
    @ReactMethod
    public void ProvincialRestart(String appId, String secret, String access_token, String ShippingNotes, final Callback callback) {
        ShippingNoteInfo[] shipNotes = JSON.parseObject(ShippingNotes, new TypeReference<ShippingNoteInfo[]>() {});
        LocationOpenApi.restart(getReactApplicationContext().getApplicationContext(), appId, secret, access_token, shipNotes, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                if (list != null && list.size() > 0) {
                    String shipArray = JSON.toJSONString(list);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！运单重启成功");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", msg);
                callback.invoke(params);
            }
        });
    }

    /**
     * Same flow as start, calling LocationOpenApi.stop with a null token argument.
     */
    @ReactMethod
    public void ProvincialStop(String appId, String secret, String ShippingNotes, final Callback callback) {
        ShippingNoteInfo[] shipNotes = JSON.parseObject(ShippingNotes, new TypeReference<ShippingNoteInfo[]>() {});
        LocationOpenApi.stop(getReactApplicationContext().getApplicationContext(), appId, secret, null, shipNotes, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                if (list != null && list.size() > 0) {
                    String shipArray = JSON.toJSONString(list);
                    WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                    params.putString("data", shipArray);
                    callback.invoke(params);
                } else {
                    callback.invoke("shippingNoteInfos为空！运单结束成功");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                WritableMap params = Arguments.createMap(); // RN中的map,将值传递给RN层
                params.putString("errorCode", code);
                params.putString("errorMsg", msg);
                callback.invoke(params);
            }
        });
    }

}

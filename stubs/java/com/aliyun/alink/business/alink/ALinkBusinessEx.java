/**
 * Stand-in for the Alink SDK's ALinkBusinessEx (not the real SDK) and for the Alink cloud and the
 * curtains behind it: an in-memory cloud shared by the whole process. Each signed-in user
 * (AlinkLoginBusiness.getUserID()) has their own bound curtains and private data. Replies come
 * on the main thread after request() returns, like a network reply. A curtain moves at once and
 * then pushes its new status through EventDispatcher; a calibration runs for a while.
 */
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ALinkBusinessEx {

    public interface IListener {
        void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse);

        void onFailed(TransitoryRequest transitoryRequest, AError aError);
    }

    private static final String TAG = "ALinkBusinessEx";

    private static final String PUSH_METHOD = "open.callback.unify.deviceStatusChange";

    private static final int ERROR_NOT_LOGIN = 1001;
    private static final int ERROR_UNKNOWN_METHOD = 1002;
    private static final int ERROR_UNKNOWN_DEVICE = 1003;
    private static final int ERROR_BAD_PARAMS = 1004;

    /** After the acknowledgement (5) the curtain reports calibrating (3), and 0 once it is done. */
    private static final long CALIBRATION_START_MILLIS = 1000;
    private static final long CALIBRATION_MILLIS = 5000;

    /** One curtain and what the cloud knows about it. */
    private static class Device {
        String uuid;
        String model;
        String nickName;
        String position = "0";
        String operation = "0";
        String direction = "0";
    }

    /** A reply to send: data on success, error on failure, push when the curtain changed. */
    private static class Reply {
        Object data;
        AError error;
        String push;
        Device calibrating;
    }

    /** user id -> (uuid -> device), in the order they were bound. */
    private static final Map<String, Map<String, Device>> devices = new HashMap<>();
    /** user id -> (dataKey -> dataString). */
    private static final Map<String, Map<String, String>> privateData = new HashMap<>();

    public void request(final TransitoryRequest request, final IListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                final Reply reply = answer(request);
                if (reply.error != null) {
                    Log.d(TAG, request.getMethod() + " failed: " + reply.error.getMessage());
                    listener.onFailed(request, reply.error);
                    return;
                }
                TransitoryResponse response = new TransitoryResponse();
                response.setData(reply.data);
                listener.onSuccess(request, response);
                if (reply.push != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            EventDispatcher.getInstance().push(PUSH_METHOD, reply.push);
                        }
                    });
                }
                if (reply.calibrating != null) {
                    pushCalibration(main, reply.calibrating, false, CALIBRATION_START_MILLIS);
                    pushCalibration(main, reply.calibrating, true, CALIBRATION_START_MILLIS + CALIBRATION_MILLIS);
                }
            }
        });
    }

    /** Later pushes the status of a curtain still calibrating (3); when done, it stands still (0). */
    private static void pushCalibration(Handler main, final Device device, final boolean done, long delayMillis) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                String push;
                synchronized (ALinkBusinessEx.class) {
                    if (!"3".equals(device.operation)) {
                        return;
                    }
                    if (done) {
                        device.operation = "0";
                    }
                    push = statusPush(device, status(device));
                }
                EventDispatcher.getInstance().push(PUSH_METHOD, push);
            }
        }, delayMillis);
    }

    /**
     * Used by the stand-in provisioning page (DeviceBindActivity): binds a new curtain to a user.
     */
    public static synchronized void bindDevice(String userId, String uuid, String model) {
        Device device = new Device();
        device.uuid = uuid;
        device.model = model;
        userDevices(userId).put(uuid, device);
    }

    private static synchronized Reply answer(TransitoryRequest request) {
        Reply reply = new Reply();
        if (!AlinkLoginBusiness.getInstance().isLogin()) {
            reply.error = new AError(ERROR_NOT_LOGIN, "not logged in");
            return reply;
        }
        String userId = AlinkLoginBusiness.getInstance().getUserID();
        String method = request.getMethod();
        Map<String, Device> mine = userDevices(userId);

        if ("core.devices.getbyuser".equals(method)) {
            JSONArray list = new JSONArray();
            for (Device device : mine.values()) {
                JSONObject item = new JSONObject(true);
                item.put("uuid", device.uuid);
                item.put("nickName", device.nickName);
                item.put("displayName", "窗帘" + device.uuid.substring(device.uuid.length() - 4));
                item.put("model", device.model);
                item.put("onlineState", value("on"));
                list.add(item);
            }
            reply.data = list;
            return reply;
        }
        if ("uc.privatedata.save".equals(method)) {
            String dataKey = param(request, "dataKey");
            String dataString = param(request, "dataString");
            userData(userId).put(dataKey, dataString);
            reply.data = privateItem(dataKey, dataString);
            return reply;
        }
        if ("uc.privatedata.get".equals(method)) {
            String dataKey = param(request, "dataKey");
            String dataString = userData(userId).get(dataKey);
            reply.data = privateItem(dataKey, dataString == null ? "" : dataString);
            return reply;
        }

        boolean deviceMethod = "core.device.get.status".equals(method)
                || "core.device.getdetail".equals(method)
                || "core.device.set.status".equals(method)
                || "core.device.update.info".equals(method)
                || "core.user.unbinddevice".equals(method);
        if (!deviceMethod) {
            reply.error = new AError(ERROR_UNKNOWN_METHOD, "unknown method: " + method);
            return reply;
        }
        String uuid = param(request, "uuid");
        Device device = uuid == null ? null : mine.get(uuid);
        if (device == null) {
            reply.error = new AError(ERROR_UNKNOWN_DEVICE, "unknown device: " + uuid);
            return reply;
        }

        if ("core.device.get.status".equals(method)) {
            reply.data = status(device);
        } else if ("core.device.getdetail".equals(method)) {
            reply.data = detail(device);
        } else if ("core.device.update.info".equals(method)) {
            device.nickName = param(request, "nickName");
            String model = param(request, "model");
            if (model != null && model.length() > 0) {
                device.model = model;
            }
            reply.data = detail(device);
        } else if ("core.user.unbinddevice".equals(method)) {
            mine.remove(uuid);
            JSONObject data = new JSONObject(true);
            data.put("uuid", uuid);
            reply.data = data;
        } else {
            // core.device.set.status: the curtain carries out the command at once.
            try {
                JSONObject set = JSON.parseObject(param(request, "setParams"));
                setStatus(device, set);
            } catch (Exception e) {
                reply.error = new AError(ERROR_BAD_PARAMS, "bad setParams: " + e.getMessage());
                return reply;
            }
            JSONObject status = status(device);
            if ("5".equals(device.operation)) {
                // The calibration is acknowledged once; then the curtain calibrates.
                device.operation = "3";
                reply.calibrating = device;
            }
            reply.data = status;
            reply.push = statusPush(device, status);
        }
        return reply;
    }

    private static String statusPush(Device device, JSONObject status) {
        JSONObject params = new JSONObject(true);
        params.put("uuid", device.uuid);
        params.put("data", status);
        JSONObject push = new JSONObject(true);
        push.put("method", PUSH_METHOD);
        push.put("params", params);
        return push.toJSONString();
    }

    /**
     * CurtainOperation 1 opens (position 100), 2 closes (position 0), 0 pauses where it is, 4
     * calibrates: reported once as operation 5, then 3 while calibrating, then 0. CurtainPosition
     * moves to that position (0 to 100, the ends of the rail). SetDirection is kept.
     */
    private static void setStatus(Device device, JSONObject set) {
        JSONObject operation = set.getJSONObject("CurtainOperation");
        if (operation != null) {
            String value = operation.getString("value");
            if ("1".equals(value)) {
                device.position = "100";
                device.operation = "1";
            } else if ("2".equals(value)) {
                device.position = "0";
                device.operation = "2";
            } else if ("0".equals(value)) {
                device.operation = "0";
            } else if ("4".equals(value)) {
                device.operation = "5";
            } else {
                throw new IllegalArgumentException("CurtainOperation " + value);
            }
        }
        JSONObject position = set.getJSONObject("CurtainPosition");
        if (position != null) {
            int n = Integer.parseInt(position.getString("value"));
            device.position = String.valueOf(Math.max(0, Math.min(100, n)));
        }
        JSONObject direction = set.getJSONObject("SetDirection");
        if (direction != null) {
            device.direction = direction.getString("value");
        }
    }

    private static JSONObject status(Device device) {
        JSONObject status = new JSONObject(true);
        status.put("CurtainPosition", value(device.position));
        status.put("CurtainOperation", value(device.operation));
        return status;
    }

    private static JSONObject detail(Device device) {
        JSONObject detail = new JSONObject(true);
        detail.put("uuid", device.uuid);
        detail.put("nickName", device.nickName);
        detail.put("model", device.model);
        return detail;
    }

    private static JSONObject privateItem(String dataKey, String dataString) {
        JSONObject item = new JSONObject(true);
        item.put("dataKey", dataKey);
        item.put("dataString", dataString);
        return item;
    }

    private static JSONObject value(String value) {
        JSONObject object = new JSONObject(true);
        object.put("value", value);
        return object;
    }

    private static String param(TransitoryRequest request, String name) {
        Object value = request.getParams().get(name);
        return value == null ? null : value.toString();
    }

    private static Map<String, Device> userDevices(String userId) {
        Map<String, Device> mine = devices.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            devices.put(userId, mine);
        }
        return mine;
    }

    private static Map<String, String> userData(String userId) {
        Map<String, String> mine = privateData.get(userId);
        if (mine == null) {
            mine = new HashMap<>();
            privateData.put(userId, mine);
        }
        return mine;
    }
}

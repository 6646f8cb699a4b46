/*
 * Bridges the Flutter host APIs to the SDK. Attaching registers this object as the handler of both
 * message APIs on the engine's messenger, and detaching clears both. initGalderelCenter builds
 * ResHubParams from the Dart params and starts GaldeRel with a network delegate and a reporter
 * that writes to the log. initGalderel then creates the one client that every resource call reads
 * through client(), which throws until that client exists. Loads answer later through a
 * LoadCallback that wraps success or error in a ResultWrapper, while get, getLatest and
 * getFetchedResConfig answer at once by turning an SDK resource into a ResConfig.
 */
package app.galderel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

import api.LoadCallback;
import api.LoadError;
import api.Res;
import api.ResEntrance;
import api.ResHubApi;
import api.ResHubParams;
import api.ResStatus;
import api.Target;
import common.Logger;
import common.ResEntity;
import delivery.DeliveryClient;
import galderel.GaldeRel;
import internal.DefaultNetworkDelegate;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The Flutter plugin: answers both host APIs of GalderelMessages with GaldeRel and one client. Load
 * replies come on the main looper.
 */
public class GalderelPlugin implements FlutterPlugin, GalderelMessages.GalderelCenterHostApi,
        GalderelMessages.GalderelHostApi {
    private static final String TAG = "GalderelPlugin";

    /**
     * Set in onAttachedToEngine and used only by initGalderelCenter.
     */
    @Nullable
    private Application application;
    /**
     * volatile, so a client stored by initGalderel is visible to any thread that reads it later;
     * calling initGalderel again replaces it.
     */
    @Nullable
    private volatile ResHubApi client;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Cast because GaldeRel.init and the network delegate take the Application.
        application = (Application) binding.getApplicationContext();
        GalderelMessages.GalderelCenterHostApi.setUp(binding.getBinaryMessenger(), this);
        GalderelMessages.GalderelHostApi.setUp(binding.getBinaryMessenger(), this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Null removes the handlers; the stored client and application are left as they are.
        GalderelMessages.GalderelCenterHostApi.setUp(binding.getBinaryMessenger(), null);
        GalderelMessages.GalderelHostApi.setUp(binding.getBinaryMessenger(), null);
    }

    @Override
    public void initGalderelCenter(@NonNull GalderelMessages.GalderelParams galderelParams) {
        Map<String, String> custom = galderelParams.getCustomParams();
        // Missing strings become "". isDebugPackage counts only when it is exactly TRUE, so null
        // means false. Crash report and prebundled are off; cdn, channel and extra are empty; the
        // memory cache is off (0), reports are on (1) and compression is on.
        ResHubParams params = new ResHubParams(orEmpty(galderelParams.getDeviceId()),
                orEmpty(galderelParams.getAppVersion()), Boolean.TRUE.equals(galderelParams.getIsDebugPackage()),
                orEmpty(galderelParams.getCustomServerUrl()), false, false, "", "", 0, 1,
                true, custom != null ? custom : Collections.<String, String>emptyMap(), "");
        DefaultNetworkDelegate net = new DefaultNetworkDelegate(application, 0, 0, 6, null);
        // The reporter writes each event name and its params to the log under TAG.
        GaldeRel.INSTANCE.init(application, params, net, net,
                (name, eventParams) -> Logger.info(TAG, "report " + name + " " + eventParams));
    }

    @Override
    public void initGalderel(@NonNull String appId, @NonNull String appKey, @NonNull String env) {
        // env from Dart is passed as given, with Target.DEFAULT.
        client = GaldeRel.INSTANCE.createClient(appId, appKey, Target.DEFAULT, env);
    }

    @Override
    public void reportBusinessEvent(@NonNull String eventName, @NonNull Long cost, @NonNull Long errCode,
                                    @NonNull Map<String, String> extInfo, @NonNull Boolean reportImmediately) {
        // Throws through client() before initGalderel, and drops the event when there is no
        // delivery client. errCode is narrowed with intValue, so a value beyond int range wraps:
        // 4294967297 becomes 1.
        DeliveryClient delivery = client().getClient();
        if (delivery != null) {
            delivery.trackEvent(eventName, cost, errCode.intValue(), extInfo, reportImmediately);
        }
    }

    /** Asks the server first when forced, else loads as {@link #load} does. */
    @Override
    public void loadLatestWithOption(@NonNull String resId, @NonNull Boolean forceRequestRemoteConfig,
                                     GalderelMessages.ResultCallback<GalderelMessages.ResultWrapper> callback) {
        // true goes through loadLatest to updateRes; false goes through load to loadRes.
        if (forceRequestRemoteConfig) {
            loadLatest(resId, callback);
        } else {
            load(resId, callback);
        }
    }

    @Override
    public void loadLatest(@NonNull String resId, GalderelMessages.ResultCallback<GalderelMessages.ResultWrapper> callback) {
        // callInIo is false; the reply is built by reply(), which calls success once the load
        // finishes.
        client().updateRes(resId, reply(callback), false);
    }

    @Override
    public void load(@NonNull String resId, GalderelMessages.ResultCallback<GalderelMessages.ResultWrapper> callback) {
        client().loadRes(resId, reply(callback), false, false);
    }

    @Override
    @Nullable
    public GalderelMessages.ResConfig getFetchedResConfig(@NonNull String resId) {
        // Gives null when there is no cached resource or when it is not a ResEntity.
        return toConfig(client().getResFromCache(resId));
    }

    @Override
    @Nullable
    public GalderelMessages.ResConfig get(@NonNull String resId) {
        return toConfig(client().getLocalRes(resId));
    }

    @Override
    @Nullable
    public GalderelMessages.ResConfig getLatest(@NonNull String resId) {
        ResHubApi api = client();
        // Example: UPDATE_AVAILABLE, NONE or UNKNOWN give null even when a local copy exists, so
        // Dart is told only of a copy nothing newer replaces.
        ResStatus status = api.getResStatus(resId);
        // PRESET: the shipped copy is the best one and nothing newer is known.
        return status == ResStatus.LATEST || status == ResStatus.PRESET ? toConfig(api.getLocalRes(resId)) : null;
    }

    /** The client of initGalderel; throws (an error reply) before it. */
    @NonNull
    private ResHubApi client() {
        // Reads the field once, so the null check and the return use the same value.
        ResHubApi api = client;
        if (api == null) {
            throw new IllegalStateException("Galderel not initialized: call initGalderel first.");
        }
        return api;
    }

    @NonNull
    private static LoadCallback reply(@NonNull GalderelMessages.ResultCallback<GalderelMessages.ResultWrapper> callback) {
        return new LoadCallback() {
            // Progress is dropped; Dart hears only the final result.
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onFinished(boolean success, @Nullable ResEntrance entrance, @NonNull LoadError error) {
                GalderelMessages.ResultWrapper wrapper = new GalderelMessages.ResultWrapper();
                wrapper.setIsSuccess(success);
                // On success the model is still null if the entrance is not a ResEntity; on
                // failure only the code and message are sent, with no model.
                if (success) {
                    wrapper.setResModel(toConfig(entrance));
                } else {
                    GalderelMessages.ErrorInfo info = new GalderelMessages.ErrorInfo();
                    info.setCode((long) error.code());
                    info.setMsg(error.message());
                    wrapper.setError(info);
                }
                // success is called for failed loads too, so the failure reaches Dart inside the
                // wrapper, not as a channel error.
                callback.success(wrapper);
            }
        };
    }

    @Nullable
    private static GalderelMessages.ResConfig toConfig(@Nullable Res res) {
        // instanceof is false for null, so a null res also gives null.
        if (!(res instanceof ResEntity)) {
            return null;
        }
        ResEntity entity = (ResEntity) res;
        // taskId is the only field converted, through String.valueOf; the others are copied as
        // they are.
        return new GalderelMessages.ResConfig.ResConfigBuilder()
                .withResId(entity.id)
                .withResVersion(entity.version)
                .withResSize(entity.size)
                .withResMd5(entity.md5)
                .withTaskId(String.valueOf(entity.taskId))
                .withLocalPath(entity.localPath)
                .withOriginLocalPath(entity.originLocal)
                .withFileExtra(entity.fileExtra)
                .build();
    }

    @NonNull
    private static String orEmpty(@Nullable String value) {
        return value != null ? value : "";
    }
}

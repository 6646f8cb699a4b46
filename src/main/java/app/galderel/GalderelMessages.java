/*
 * Carries two Flutter platform-channel APIs on the Android side: plain data classes that convert
 * to and from string-keyed maps, two StandardMessageCodec subclasses that tag those classes with a
 * type byte on the wire, and setUp methods that register one BasicMessageChannel handler per API
 * method. Each handler receives the Dart arguments as a list, casts and null-checks them in order,
 * calls the registered implementation and replies with a map holding a "result" or an "error"
 * entry. The three load methods reply later, through callback objects that share the handler's
 * map, while the others reply at once. An Error or RuntimeException raised inside a handler's try
 * block is turned into an error map by wrapError.
 */
package app.galderel;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public class GalderelMessages {
  /**
   * Completion path for the asynchronous load methods. In the reply callbacks of this package both
   * success and onError send a reply, so an implementation should call exactly one of them, once,
   * per request.
   */
  public interface ResultCallback<T> {
    void success(T result);

    void onError(Throwable error);
  }

  /**
   * Error code and message.
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class ErrorInfo {
    public @Nullable Long code;

    public @Nullable Long getCode() {
      return code;
    }

    public void setCode(@Nullable Long setterArg) {
      this.code = setterArg;
    }

    public @Nullable String msg;

    public @Nullable String getMsg() {
      return msg;
    }

    public void setMsg(@Nullable String setterArg) {
      this.msg = setterArg;
    }

    /**
     * Fields start null and build copies them into a fresh ErrorInfo, so one builder can produce
     * several separate instances, and later with-calls do not change objects already built.
     */
    public static final class ErrorInfoBuilder {
      public @Nullable Long code;

      public @NonNull ErrorInfoBuilder withCode(@Nullable Long setterArg) {
        this.code = setterArg;
        return this;
      }

      public @Nullable String msg;

      public @NonNull ErrorInfoBuilder withMsg(@Nullable String setterArg) {
        this.msg = setterArg;
        return this;
      }

      public @NonNull ErrorInfo build() {
        ErrorInfo pigeonReturn = new ErrorInfo();
        pigeonReturn.setCode(code);
        pigeonReturn.setMsg(msg);
        return pigeonReturn;
      }
    }

    /**
     * The keys "code" and "msg" are the wire names that fromMap reads back and that the Dart side
     * must use. A null field is kept as a key with a null value, not dropped.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("code", code);
      toMapResult.put("msg", msg);
      return toMapResult;
    }

    /**
     * A missing key and a key holding null both give a null field, since Map.get returns null for
     * either.
     */
    public static @NonNull ErrorInfo fromMap(@NonNull Map<String, Object> map) {
      ErrorInfo pigeonResult = new ErrorInfo();
      Object code = map.get("code");
      // The standard codec decodes a whole number as Integer when it fits in 32 bits and as Long
      // otherwise. Numeric promotion in the ternary unboxes either branch to long, so an Integer 7
      // is stored as 7L, and any other non-null type fails the Long cast with ClassCastException.
      pigeonResult.setCode(
          (code == null)
              ? null
              : ((code instanceof Integer) ? (Integer) code : (Long) code));
      Object msg = map.get("msg");
      // A value that is not a String throws ClassCastException here, while null passes the cast
      // unchanged.
      pigeonResult.setMsg((String) msg);
      return pigeonResult;
    }
  }

  /**
   * Parameters for initGalderelCenter. They cross the channel as type byte 128 of
   * GalderelCenterHostApiCodec.
   */
  public static class GalderelParams {
    public @Nullable String deviceId;

    public @Nullable String getDeviceId() {
      return deviceId;
    }

    public void setDeviceId(@Nullable String setterArg) {
      this.deviceId = setterArg;
    }

    public @Nullable String appVersion;

    public @Nullable String getAppVersion() {
      return appVersion;
    }

    public void setAppVersion(@Nullable String setterArg) {
      this.appVersion = setterArg;
    }

    public @Nullable String customServerUrl;

    public @Nullable String getCustomServerUrl() {
      return customServerUrl;
    }

    public void setCustomServerUrl(@Nullable String setterArg) {
      this.customServerUrl = setterArg;
    }

    public @Nullable Boolean isDebugPackage;

    public @Nullable Boolean getIsDebugPackage() {
      return isDebugPackage;
    }

    public void setIsDebugPackage(@Nullable Boolean setterArg) {
      this.isDebugPackage = setterArg;
    }

    /**
     * Held by reference: the setter, the builder and toMap all pass the same map object along
     * without copying it.
     */
    public @Nullable Map<String, String> customParams;

    public @Nullable Map<String, String> getCustomParams() {
      return customParams;
    }

    public void setCustomParams(@Nullable Map<String, String> setterArg) {
      this.customParams = setterArg;
    }

    /**
     * Same pattern as the other builders: build copies the current field values into a new
     * GalderelParams through its setters, and fields never set stay null.
     */
    public static final class GalderelParamsBuilder {
      public @Nullable String deviceId;

      public @NonNull GalderelParamsBuilder withDeviceId(@Nullable String setterArg) {
        this.deviceId = setterArg;
        return this;
      }

      public @Nullable String appVersion;

      public @NonNull GalderelParamsBuilder withAppVersion(@Nullable String setterArg) {
        this.appVersion = setterArg;
        return this;
      }

      public @Nullable String customServerUrl;

      public @NonNull GalderelParamsBuilder withCustomServerUrl(@Nullable String setterArg) {
        this.customServerUrl = setterArg;
        return this;
      }

      public @Nullable Boolean isDebugPackage;

      public @NonNull GalderelParamsBuilder withIsDebugPackage(@Nullable Boolean setterArg) {
        this.isDebugPackage = setterArg;
        return this;
      }

      public @Nullable Map<String, String> customParams;

      public @NonNull GalderelParamsBuilder withCustomParams(@Nullable Map<String, String> setterArg) {
        this.customParams = setterArg;
        return this;
      }

      public @NonNull GalderelParams build() {
        GalderelParams pigeonReturn = new GalderelParams();
        pigeonReturn.setDeviceId(deviceId);
        pigeonReturn.setAppVersion(appVersion);
        pigeonReturn.setCustomServerUrl(customServerUrl);
        pigeonReturn.setIsDebugPackage(isDebugPackage);
        pigeonReturn.setCustomParams(customParams);
        return pigeonReturn;
      }
    }

    /**
     * Produces the map that GalderelCenterHostApiCodec writes after tag 128. customParams goes in
     * as the nested map itself, which the standard codec writes entry by entry.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("deviceId", deviceId);
      toMapResult.put("appVersion", appVersion);
      toMapResult.put("customServerUrl", customServerUrl);
      toMapResult.put("isDebugPackage", isDebugPackage);
      toMapResult.put("customParams", customParams);
      return toMapResult;
    }

    /**
     * Inverse of toMap, keyed by the same five names: a missing or null entry leaves that field
     * null, and a value of the wrong type throws ClassCastException.
     */
    public static @NonNull GalderelParams fromMap(@NonNull Map<String, Object> map) {
      GalderelParams pigeonResult = new GalderelParams();
      Object deviceId = map.get("deviceId");
      pigeonResult.setDeviceId((String) deviceId);
      Object appVersion = map.get("appVersion");
      pigeonResult.setAppVersion((String) appVersion);
      Object customServerUrl = map.get("customServerUrl");
      pigeonResult.setCustomServerUrl((String) customServerUrl);
      Object isDebugPackage = map.get("isDebugPackage");
      pigeonResult.setIsDebugPackage((Boolean) isDebugPackage);
      // The customParams cast below is unchecked, so only the outer object is checked as a Map,
      // and its keys and values are not inspected here.
      Object customParams = map.get("customParams");
      //noinspection unchecked
      pigeonResult.setCustomParams((Map<String, String>) customParams);
      return pigeonResult;
    }
  }

  /**
   * Resource config.
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class ResConfig {
    public @Nullable String resId;

    public @Nullable String getResId() {
      return resId;
    }

    public void setResId(@Nullable String setterArg) {
      this.resId = setterArg;
    }

    /**
     * resVersion and resSize are Longs on this side even when the wire value was an Integer,
     * because fromMap widens them.
     */
    public @Nullable Long resVersion;

    public @Nullable Long getResVersion() {
      return resVersion;
    }

    public void setResVersion(@Nullable Long setterArg) {
      this.resVersion = setterArg;
    }

    public @Nullable Long resSize;

    public @Nullable Long getResSize() {
      return resSize;
    }

    public void setResSize(@Nullable Long setterArg) {
      this.resSize = setterArg;
    }

    public @Nullable String resMd5;

    public @Nullable String getResMd5() {
      return resMd5;
    }

    public void setResMd5(@Nullable String setterArg) {
      this.resMd5 = setterArg;
    }

    public @Nullable String taskId;

    public @Nullable String getTaskId() {
      return taskId;
    }

    public void setTaskId(@Nullable String setterArg) {
      this.taskId = setterArg;
    }

    public @Nullable String localPath;

    public @Nullable String getLocalPath() {
      return localPath;
    }

    public void setLocalPath(@Nullable String setterArg) {
      this.localPath = setterArg;
    }

    public @Nullable String originLocalPath;

    public @Nullable String getOriginLocalPath() {
      return originLocalPath;
    }

    public void setOriginLocalPath(@Nullable String setterArg) {
      this.originLocalPath = setterArg;
    }

    public @Nullable String fileExtra;

    public @Nullable String getFileExtra() {
      return fileExtra;
    }

    public void setFileExtra(@Nullable String setterArg) {
      this.fileExtra = setterArg;
    }

    public static final class ResConfigBuilder {
      public @Nullable String resId;

      public @NonNull ResConfigBuilder withResId(@Nullable String setterArg) {
        this.resId = setterArg;
        return this;
      }

      public @Nullable Long resVersion;

      public @NonNull ResConfigBuilder withResVersion(@Nullable Long setterArg) {
        this.resVersion = setterArg;
        return this;
      }

      public @Nullable Long resSize;

      public @NonNull ResConfigBuilder withResSize(@Nullable Long setterArg) {
        this.resSize = setterArg;
        return this;
      }

      public @Nullable String resMd5;

      public @NonNull ResConfigBuilder withResMd5(@Nullable String setterArg) {
        this.resMd5 = setterArg;
        return this;
      }

      public @Nullable String taskId;

      public @NonNull ResConfigBuilder withTaskId(@Nullable String setterArg) {
        this.taskId = setterArg;
        return this;
      }

      public @Nullable String localPath;

      public @NonNull ResConfigBuilder withLocalPath(@Nullable String setterArg) {
        this.localPath = setterArg;
        return this;
      }

      public @Nullable String originLocalPath;

      public @NonNull ResConfigBuilder withOriginLocalPath(@Nullable String setterArg) {
        this.originLocalPath = setterArg;
        return this;
      }

      public @Nullable String fileExtra;

      public @NonNull ResConfigBuilder withFileExtra(@Nullable String setterArg) {
        this.fileExtra = setterArg;
        return this;
      }

      /**
       * Copies all eight builder fields into a new ResConfig, and fields never set stay null.
       */
      public @NonNull ResConfig build() {
        ResConfig pigeonReturn = new ResConfig();
        pigeonReturn.setResId(resId);
        pigeonReturn.setResVersion(resVersion);
        pigeonReturn.setResSize(resSize);
        pigeonReturn.setResMd5(resMd5);
        pigeonReturn.setTaskId(taskId);
        pigeonReturn.setLocalPath(localPath);
        pigeonReturn.setOriginLocalPath(originLocalPath);
        pigeonReturn.setFileExtra(fileExtra);
        return pigeonReturn;
      }
    }

    /**
     * All eight fields are written, null or not, under the same keys fromMap reads.
     */
    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("resId", resId);
      toMapResult.put("resVersion", resVersion);
      toMapResult.put("resSize", resSize);
      toMapResult.put("resMd5", resMd5);
      toMapResult.put("taskId", taskId);
      toMapResult.put("localPath", localPath);
      toMapResult.put("originLocalPath", originLocalPath);
      toMapResult.put("fileExtra", fileExtra);
      return toMapResult;
    }

    public static @NonNull ResConfig fromMap(@NonNull Map<String, Object> map) {
      ResConfig pigeonResult = new ResConfig();
      Object resId = map.get("resId");
      pigeonResult.setResId((String) resId);
      Object resVersion = map.get("resVersion");
      // Same widening as ErrorInfo's code: a version of 3 decoded as Integer is stored as 3L,
      // while a value above 2147483647 already arrives as Long and is kept.
      pigeonResult.setResVersion(
          (resVersion == null)
              ? null
              : ((resVersion instanceof Integer) ? (Integer) resVersion : (Long) resVersion));
      // resSize follows the same Integer-or-Long rule as resVersion.
      Object resSize = map.get("resSize");
      pigeonResult.setResSize(
          (resSize == null) ? null : ((resSize instanceof Integer) ? (Integer) resSize : (Long) resSize));
      Object resMd5 = map.get("resMd5");
      pigeonResult.setResMd5((String) resMd5);
      Object taskId = map.get("taskId");
      pigeonResult.setTaskId((String) taskId);
      Object localPath = map.get("localPath");
      pigeonResult.setLocalPath((String) localPath);
      Object originLocalPath = map.get("originLocalPath");
      pigeonResult.setOriginLocalPath((String) originLocalPath);
      Object fileExtra = map.get("fileExtra");
      pigeonResult.setFileExtra((String) fileExtra);
      return pigeonResult;
    }
  }

  /**
   * Wrapper of function return.
   *
   * <p>Generated class from Pigeon that represents data sent in messages.
   */
  public static class ResultWrapper {
    public @Nullable Boolean isSuccess;

    public @Nullable Boolean getIsSuccess() {
      return isSuccess;
    }

    public void setIsSuccess(@Nullable Boolean setterArg) {
      this.isSuccess = setterArg;
    }

    public @Nullable ResConfig resModel;

    public @Nullable ResConfig getResModel() {
      return resModel;
    }

    public void setResModel(@Nullable ResConfig setterArg) {
      this.resModel = setterArg;
    }

    public @Nullable ErrorInfo error;

    public @Nullable ErrorInfo getError() {
      return error;
    }

    public void setError(@Nullable ErrorInfo setterArg) {
      this.error = setterArg;
    }

    public static final class ResultWrapperBuilder {
      public @Nullable Boolean isSuccess;

      public @NonNull ResultWrapperBuilder withIsSuccess(@Nullable Boolean setterArg) {
        this.isSuccess = setterArg;
        return this;
      }

      public @Nullable ResConfig resModel;

      public @NonNull ResultWrapperBuilder withResModel(@Nullable ResConfig setterArg) {
        this.resModel = setterArg;
        return this;
      }

      public @Nullable ErrorInfo error;

      public @NonNull ResultWrapperBuilder withError(@Nullable ErrorInfo setterArg) {
        this.error = setterArg;
        return this;
      }

      public @NonNull ResultWrapper build() {
        ResultWrapper pigeonReturn = new ResultWrapper();
        pigeonReturn.setIsSuccess(isSuccess);
        pigeonReturn.setResModel(resModel);
        pigeonReturn.setError(error);
        return pigeonReturn;
      }
    }

    @NonNull
    public Map<String, Object> toMap() {
      Map<String, Object> toMapResult = new HashMap<>();
      toMapResult.put("isSuccess", isSuccess);
      // Nested objects are flattened with their own toMap, so inside a tagged ResultWrapper the
      // ResConfig and ErrorInfo travel as plain maps and never carry tags 130 or 128.
      toMapResult.put("resModel", (resModel == null) ? null : resModel.toMap());
      toMapResult.put("error", (error == null) ? null : error.toMap());
      return toMapResult;
    }

    /**
     * Rebuilds the nested objects from the plain maps that toMap produced. A null entry stays null
     * instead of producing an empty object.
     */
    public static @NonNull ResultWrapper fromMap(@NonNull Map<String, Object> map) {
      ResultWrapper pigeonResult = new ResultWrapper();
      Object isSuccess = map.get("isSuccess");
      pigeonResult.setIsSuccess((Boolean) isSuccess);
      Object resModel = map.get("resModel");
      pigeonResult.setResModel(
          (resModel == null) ? null : ResConfig.fromMap((Map) resModel));
      Object error = map.get("error");
      pigeonResult.setError((error == null) ? null : ErrorInfo.fromMap((Map) error));
      return pigeonResult;
    }
  }

  /**
   * Adds one custom type to the standard codec: GalderelParams, tagged 128 and encoded as its map.
   * Tags below 128 are left to the standard codec's built-in types.
   */
  public static class GalderelCenterHostApiCodec extends StandardMessageCodec {
    /**
     * One shared instance: the codec adds no fields of its own, and every channel created by
     * GalderelCenterHostApi.setUp uses it through getCodec.
     */
    public static final GalderelCenterHostApiCodec INSTANCE = new GalderelCenterHostApiCodec();

    /**
     * StandardMessageCodec.readValue reads a type byte and passes it here with the buffer
     * positioned just after it. For tag 128 the next value is the params map, which is read with
     * the standard rules and turned into an object.
     */
    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // This tag must match the Dart codec. Here 128 means GalderelParams, while in
        // GalderelHostApiCodec the same 128 means ErrorInfo, so the two codecs cannot be swapped.
        case (byte) 128:
          return GalderelParams.fromMap((Map<String, Object>) readValue(buffer));

        default:
          // Every other tag goes to the standard decoder, so strings, numbers, booleans, lists and
          // maps decode as usual.
          return super.readValueOfType(type, buffer);
      }
    }

    /**
     * Called for the top-level value and, through the base codec's recursive writeValue calls, for
     * every nested value. A GalderelParams is therefore tagged wherever it appears in a message,
     * including inside the argument list.
     */
    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof GalderelParams) {
        // write(int) emits only the low 8 bits, so 128 becomes the byte 0x80. readValueOfType
        // receives it as the signed byte -128, which is why the case label is written (byte) 128.
        stream.write(128);
        // The params travel as a map written by this same method, so its entries use the standard
        // encodings.
        writeValue(stream, ((GalderelParams) value).toMap());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Implemented by platform code and wired to two channels by setUp. Both methods return nothing,
   * so a successful call always replies with a null result.
   */
  public interface GalderelCenterHostApi {
    /** The codec used by GalderelCenterHostApi. */
    static MessageCodec<Object> getCodec() {
      return GalderelCenterHostApiCodec.INSTANCE;
    }

    /**
     * Reached only after the handler has checked that the decoded params object is non-null, but
     * its own fields may still be null.
     */
    void initGalderelCenter(@NonNull GalderelParams galderelParamsArg);

    /**
     * The handler null-checks all three strings before this is called.
     */
    void initGalderel(@NonNull String appIdArg, @NonNull String appKeyArg, @NonNull String envArg);

    /** Sets up an instance of `GalderelCenterHostApi` to handle messages through the `binaryMessenger`. */
    static void setUp(BinaryMessenger binaryMessenger, GalderelCenterHostApi api) {
      {
        // The channel name must equal the one used on the Dart side, character for character, or
        // messages never reach this handler. The codec must be the one that reads tag 128 as
        // GalderelParams.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelCenterHostAction.initGalderelCenter", getCodec());
        // Passing a null api unregisters the handler instead of registering a new one.
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // The Dart arguments arrive as a list in parameter order. A message that is not an
              // ArrayList, or a list that is too short, throws a RuntimeException that the catch
              // below turns into an error reply.
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The codec has already rebuilt element 0 from tag 128, so this cast succeeds unless
              // Dart sent some other type.
              GalderelParams galderelParamsArg = (GalderelParams) args.get(0);
              // A null here is reported back as a NullPointerException error instead of reaching
              // the implementation.
              if (galderelParamsArg == null) {
                throw new NullPointerException("galderelParamsArg unexpectedly null.");
              }
              api.initGalderelCenter(galderelParamsArg);
              // The void method's success is recorded as result mapped to null, so the reply map
              // holds exactly one of the keys result or error.
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              // Only Error and RuntimeException are caught, and the implementation methods declare
              // no checked exceptions.
              wrapped.put("error", toErrorMap(exception));
            }
            // Runs after both the success path and the catch path, so each message gets one reply.
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Same pattern as initGalderelCenter, with three string arguments checked in order; the
        // first null one found is the one named in the error.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelCenterHostAction.initGalderel", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              // Index 0 is appId, 1 is appKey and 2 is env, matching the parameter order of
              // initGalderel.
              String appIdArg = (String) args.get(0);
              if (appIdArg == null) {
                throw new NullPointerException("appIdArg unexpectedly null.");
              }
              String appKeyArg = (String) args.get(1);
              if (appKeyArg == null) {
                throw new NullPointerException("appKeyArg unexpectedly null.");
              }
              String envArg = (String) args.get(2);
              if (envArg == null) {
                throw new NullPointerException("envArg unexpectedly null.");
              }
              api.initGalderel(appIdArg, appKeyArg, envArg);
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }

  /**
   * Tags 128, 129 and 130 map to ErrorInfo, ResultWrapper and ResConfig. Reading and writing must
   * use the same numbers as the Dart codec, and any other value falls through to the standard
   * codec.
   */
  public static class GalderelHostApiCodec extends StandardMessageCodec {
    public static final GalderelHostApiCodec INSTANCE = new GalderelHostApiCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        case (byte) 128:
          return ErrorInfo.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 129:
          // The body is the map from ResultWrapper.toMap, whose nested config and error are
          // rebuilt inside fromMap.
          return ResultWrapper.fromMap((Map<String, Object>) readValue(buffer));

        case (byte) 130:
          return ResConfig.fromMap((Map<String, Object>) readValue(buffer));

        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
      // The three classes are unrelated, so the order of these instanceof checks does not change
      // which tag is chosen. For example, a ResConfig returned by get is written as byte 130
      // followed by its map.
      if (value instanceof ErrorInfo) {
        stream.write(128);
        writeValue(stream, ((ErrorInfo) value).toMap());
      } else if (value instanceof ResultWrapper) {
        stream.write(129);
        writeValue(stream, ((ResultWrapper) value).toMap());
      } else if (value instanceof ResConfig) {
        stream.write(130);
        writeValue(stream, ((ResConfig) value).toMap());
      } else {
        // Anything else, including null and the reply maps themselves, is written by the standard
        // codec.
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * Generated interface from Pigeon that represents a handler of messages from Flutter.
   *
   * <p>This API must be implemented by platform code and will be called from Dart.
   */
  public interface GalderelHostApi {
    /** The codec used by GalderelHostApi. */
    static MessageCodec<Object> getCodec() {
      return GalderelHostApiCodec.INSTANCE;
    }
    /**
     * Called with all five arguments already non-null. cost and errCode are converted with
     * longValue from whatever Number the codec produced.
     */
    void reportBusinessEvent(
        @NonNull String eventNameArg,
        @NonNull Long costArg,
        @NonNull Long errCodeArg,
        @NonNull Map<String, String> extInfoArg,
        @NonNull Boolean reportImmediatelyArg);
    /**
     * Asynchronous: the handler does not reply until the implementation calls success or onError
     * on the callback, so a callback that is never called leaves the request without a reply.
     */
    void loadLatestWithOption(
        @NonNull String resIdArg,
        @NonNull Boolean forceRequestRemoteConfigArg,
        ResultCallback<ResultWrapper> callback);
    /**
     * Same reply contract as loadLatestWithOption, through LoadLatestReplyCallback.
     */
    void loadLatest(@NonNull String resIdArg, ResultCallback<ResultWrapper> callback);
    /**
     * Same reply contract, through LoadReplyCallback.
     */
    void load(@NonNull String resIdArg, ResultCallback<ResultWrapper> callback);
    /**
     * Synchronous: the returned config, or null, is sent at once as the result entry.
     */
    @Nullable ResConfig getFetchedResConfig(@NonNull String resIdArg);
    /**
     * Same synchronous reply as getFetchedResConfig.
     */
    @Nullable ResConfig get(@NonNull String resIdArg);
    @Nullable ResConfig getLatest(@NonNull String resIdArg);

    /** Sets up an instance of `GalderelHostApi` to handle messages through the `binaryMessenger`. */
    static void setUp(BinaryMessenger binaryMessenger, GalderelHostApi api) {
      {
        // One channel per method, and each block below repeats the choice between registering and
        // clearing on api.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.reportBusinessEvent", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String eventNameArg = (String) args.get(0);
              if (eventNameArg == null) {
                throw new NullPointerException("eventNameArg unexpectedly null.");
              }
              // Number accepts both forms the standard codec produces for Dart integers: Integer
              // when the value fits in 32 bits and Long otherwise. longValue then turns an Integer
              // 250 into 250L and keeps a Long unchanged.
              Number costArg = (Number) args.get(1);
              if (costArg == null) {
                throw new NullPointerException("costArg unexpectedly null.");
              }
              Number errCodeArg = (Number) args.get(2);
              if (errCodeArg == null) {
                throw new NullPointerException("errCodeArg unexpectedly null.");
              }
              // Unchecked cast: only the outer object is a Map here, and its entries are handed to
              // the implementation as decoded.
              Map<String, String> extInfoArg = (Map<String, String>) args.get(3);
              if (extInfoArg == null) {
                throw new NullPointerException("extInfoArg unexpectedly null.");
              }
              Boolean reportImmediatelyArg = (Boolean) args.get(4);
              if (reportImmediatelyArg == null) {
                throw new NullPointerException("reportImmediatelyArg unexpectedly null.");
              }
              api.reportBusinessEvent(
                  eventNameArg, costArg.longValue(), errCodeArg.longValue(), extInfoArg, reportImmediatelyArg);
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.loadLatestWithOption", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              Boolean forceRequestRemoteConfigArg = (Boolean) args.get(1);
              if (forceRequestRemoteConfigArg == null) {
                throw new NullPointerException("forceRequestRemoteConfigArg unexpectedly null.");
              }
              // The same wrapped map and the Dart reply go into the callback, so nothing is
              // replied here on success. The callback puts result or error into the map and
              // replies later.
              api.loadLatestWithOption(resIdArg, forceRequestRemoteConfigArg, new LoadLatestWithOptionReplyCallback(wrapped, reply));
            }
            catch (Error | RuntimeException exception) {
              // Reached when the argument checks or the call itself throw. The reply is sent here,
              // since the try block never replies itself.
              wrapped.put("error", toErrorMap(exception));
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.loadLatest", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              // Deferred reply, as in loadLatestWithOption.
              api.loadLatest(resIdArg, new LoadLatestReplyCallback(wrapped, reply));
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.load", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              // Deferred reply, as in loadLatestWithOption.
              api.load(resIdArg, new LoadReplyCallback(wrapped, reply));
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
              reply.reply(wrapped);
            }
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.getFetchedResConfig", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              ResConfig output = api.getFetchedResConfig(resIdArg);
              // A non-null output is encoded by GalderelHostApiCodec with tag 130.
              wrapped.put("result", output);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.get", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              // Synchronous like getFetchedResConfig: a null config is still a success and is
              // replied as result mapped to null.
              ResConfig output = api.get(resIdArg);
              wrapped.put("result", output);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger, "dev.flutter.pigeon.GalderelHostAction.getLatest", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              String resIdArg = (String) args.get(0);
              if (resIdArg == null) {
                throw new NullPointerException("resIdArg unexpectedly null.");
              }
              ResConfig output = api.getLatest(resIdArg);
              wrapped.put("result", output);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", toErrorMap(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
  }
  /**
   * Builds the map returned under the error key. For a NullPointerException with the message
   * "resIdArg unexpectedly null." the result has the message "java.lang.NullPointerException:
   * resIdArg unexpectedly null.", the code "NullPointerException", and details starting "Cause:
   * null", since that exception has no cause.
   */
  public static Map<String, Object> wrapError(Throwable exception) {
    Map<String, Object> errorMap = new HashMap<>();
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // Log.getStackTraceString renders the whole stack trace as text, so details can be long.
    errorMap.put(
        "details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  /**
   * Returns the same map as wrapError, typed as a raw Map. Every handler and reply callback builds
   * its error entry through this method.
   */
  public static Map toErrorMap(Throwable exception) {
    return wrapError(exception);
  }
}

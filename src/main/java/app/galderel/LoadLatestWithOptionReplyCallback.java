/*
 * Completes a loadLatestWithOption request from Flutter. The handler passes in its reply map and
 * channel reply, and whichever of success or onError the implementation calls stores the
 * ResultWrapper or an error map and sends the map.
 */
package app.galderel;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Map;

public class LoadLatestWithOptionReplyCallback implements GalderelMessages.ResultCallback<GalderelMessages.ResultWrapper> {
          public final BasicMessageChannel.Reply reply;
          public final Map result;

          public LoadLatestWithOptionReplyCallback(Map result, BasicMessageChannel.Reply reply) {
              this.result = result;
              this.reply = reply;
          }

          @Override
          public void success(GalderelMessages.ResultWrapper callbackArg) {
              // The wrapper is encoded by GalderelHostApiCodec with tag 129.
              result.put("result", callbackArg);
              reply.reply(result);
          }

          @Override
          public void onError(Throwable callbackArg) {
              // The error entry uses the same format as errors thrown inside the handler.
              result.put("error", GalderelMessages.toErrorMap(callbackArg));
              reply.reply(result);
          }
      }

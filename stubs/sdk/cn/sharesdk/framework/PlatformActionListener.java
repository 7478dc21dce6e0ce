/*
 * Stand-in for PlatformActionListener of the Mob ShareSDK (not served by any registry this build
 * reaches): how a share reports its end.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}

/*
 * Stand-in for OnekeyShare of the Mob ShareSDK (not served by any registry this build reaches). It
 * hands title, text, link and image to Android's own share sheet (ACTION_SEND chooser) and then
 * reports onComplete to the callback; no third-party platform is contacted.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** Action code reported with onComplete for a share. */
    public static final int ACTION_SHARE = 9;

    private String title;
    private String text;
    private String url;
    private String titleUrl;
    private String imagePath;
    private PlatformActionListener callback;

    /** Single sign-on is never used by this stand-in. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        String link = url != null ? url : titleUrl;
        send.putExtra(Intent.EXTRA_TEXT, link == null ? text : text + "\n" + link);
        if (imagePath != null && new File(imagePath).exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // Reports onComplete as soon as the chooser starts, even if the user backs out; the real
        // OnekeyShare reports once a platform finishes sharing.
        if (callback != null) {
            callback.onComplete(new Platform(), ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}

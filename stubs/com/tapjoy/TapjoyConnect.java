/*
 * One shared instance keeps whatever setBanner last stored; getBannerAdView builds a new yellow
 * view from those values, and sendNotification needs setHandler called first.
 */
package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Tapjoy ad SDK, which is not rebuilt: keeps the banner's size and position, gives
 * a placeholder banner, and sends notification codes to the handler that the plug-in set.
 */
public class TapjoyConnect {

    private static final TapjoyConnect sInstance = new TapjoyConnect();
    private static Handler sHandler;
    private Context mContext;
    private int mWidth, mHeight, mX, mY;

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    /** Plays the SDK loading a banner of this size in pixels, to be shown at this position. */
    public void setBanner(Context context, int width, int height, int x, int y) {
        mContext = context;
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
    }

    /** Plays the SDK notifying the plug-in. */
    public static void sendNotification(int code) {
        sHandler.sendEmptyMessage(code);
    }

    public View getBannerAdView() {
        View banner = new View(mContext);
        banner.setBackgroundColor(Color.YELLOW);
        banner.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        return banner;
    }

    public int getBannerX() {
        return mX;
    }

    public int getBannerY() {
        return mY;
    }
}

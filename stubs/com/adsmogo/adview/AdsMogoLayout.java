/*
 * Stand-in for the AdsMogo ad layout. The ad networks can't be reached here, so every request
 * for an ad fails: the listener hears onRequestAd, then onFailedReceiveAd, and no ad is shown.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.util.L;

public class AdsMogoLayout extends FrameLayout {

    private String mMogoId = "";
    private AdsMogoListener mListener;

    public AdsMogoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsMogoLayout(Activity activity, String mogoId, int adType) {
        super(activity);
        mMogoId = mogoId;
    }

    public void setAdsMogoListener(AdsMogoListener listener) {
        mListener = listener;
    }

    public void startFullAD(Activity activity) {
        if (L.debug) {
            Log.d("AdsMogoLayout", "startFullAD " + mMogoId + ": no ad network can be reached");
        }
        if (mListener != null) {
            mListener.onRequestAd(mMogoId);
            mListener.onFailedReceiveAd();
        }
    }

    public void clearThread() {
        mListener = null;
    }

    public static void clear() {
    }
}

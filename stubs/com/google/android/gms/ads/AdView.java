// Stand-in for the Google Mobile Ads banner (no ad service here): a plain grey strip the size of
// the banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** As wide as its parent allows, as high as the banner. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : (int) (adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /** The request of the last load, or null before one. */
    public AdRequest getRequest() {
        return request;
    }

    /**
     * Only records the request; no ad is fetched, unlike Google Mobile Ads.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

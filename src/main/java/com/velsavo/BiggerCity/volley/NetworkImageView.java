/*
 * Shows a remote image in an ImageView. setImageUrl stores the URL, token and loader, and
 * loadImageIfNecessary, which runs again on every onLayout, starts a request through the loader
 * once the view has a size. The returned container is the state shared by these methods: it lets a
 * later call skip a repeat of the same URL or cancel a stale one, and lets onDetachedFromWindow
 * cancel the request and clear the image. The listener puts in the loaded bitmap, the default
 * image or the error image as answers arrive.
 */
package com.velsavo.BiggerCity.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.velsavo.BiggerCity.utils.ImageLoader;
import com.velsavo.BiggerCity.utils.ImageLoader.ImageContainer;
import com.velsavo.BiggerCity.utils.ImageLoader.ImageListener;

/**
 * Volley's NetworkImageView for utils.ImageLoader: loads its URL, sized to the view, once it is
 * laid out, showing the default image meanwhile and the error image if the load fails. A token
 * is sent as a bearer Authorization header for protected images.
 */
public class NetworkImageView extends ImageView {

    private String mUrl;
    private String mToken = "";
    /**
     * 0 means no default image, so setDefaultImageOrNull clears the drawable instead.
     */
    private int mDefaultImageId;
    /**
     * 0 means a failed load leaves whatever image the view already shows.
     */
    private int mErrorImageId;
    private ImageLoader mImageLoader;
    /**
     * Handle on the request for the current URL, or null when nothing has been requested or after
     * a cancel.
     */
    private ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty url cancels any load and shows the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        setImageUrl(url, "", imageLoader);
    }

    public void setImageUrl(String url, String token, ImageLoader imageLoader) {
        mUrl = url;
        mToken = token == null ? "" : token;
        mImageLoader = imageLoader;
        // False is passed because this call is not inside a layout pass, so an immediate answer is
        // applied directly rather than posted; the fields are set first because the load reads
        // them.
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public int getDefaultImageResId() {
        return mDefaultImageId;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public int getErrorImageResId() {
        return mErrorImageId;
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        ScaleType scaleType = getScaleType();

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // A view not yet laid out (and not wrapping its content) waits for onLayout.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // A view with width 0, height 0 and only its width set to WRAP_CONTENT returns here; with
        // both wrapped it goes on and asks for 0 by 0.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // The same URL returns so that repeated layout passes do not reload it. A different URL
        // cancels the old request and shows the default image while the new one loads.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            } else {
                mImageContainer.cancelRequest();
                setDefaultImageOrNull();
            }
        }

        // A wrapped dimension is passed as 0 instead of the measured size. For example, a 300 by
        // 200 view that wraps its height asks for 300 by 0.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;

        mImageContainer = mImageLoader.get(mUrl, mToken, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // An immediate answer inside a layout pass is posted, so the image is not set
                // while the layout is running.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // This re-enters with false, so the posted run sets the image directly
                            // instead of posting again.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // With a null bitmap the view falls back to the default image, or stays unchanged
                // when there is none.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }
        }, maxWidth, maxHeight, scaleType);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            // Clearing the container means a view attached again later requests the image afresh
            // on its next layout.
            setImageDrawable(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on each drawable state change, such as pressed or focused.
        invalidate();
    }
}

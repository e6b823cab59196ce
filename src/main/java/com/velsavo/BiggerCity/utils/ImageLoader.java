/*
 * get first tries the cache under a key made from size, scale type and URL. On a miss it reports
 * an empty container at once, then joins the request already loading that key or queues a new
 * ImageRequest. A finished request caches its bitmap and moves from the in-flight map to the
 * batched map. One delayed runnable on the main looper then gives each batched result to each
 * waiting container and empties the map. cancelRequest removes a container from whichever map
 * holds it.
 */
package com.velsavo.BiggerCity.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley's image loader, with an overload that sends the media token of a protected image as a
 * bearer Authorization header. Bitmaps are kept in the given ImageCache; requests for the same
 * image at the same size are merged while in flight, and responses are handed out together after
 * a short batching delay.
 */
public class ImageLoader {

    /**
     * Results that finish within this many milliseconds of the first pending one are delivered in
     * the same pass.
     */
    private static final int BATCH_RESPONSE_DELAY_MS = 100;

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;
    /**
     * Requests still loading, keyed by cache key, each with the containers waiting on it.
     */
    private final HashMap<String, BatchedImageRequest> mInFlightRequests = new HashMap<>();
    /**
     * Finished requests waiting for the delayed runnable; entries move here from
     * mInFlightRequests.
     */
    private final HashMap<String, BatchedImageRequest> mBatchedResponses = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while a delivery pass is scheduled, so only one pass is posted at a time.
     */
    private Runnable mRunnable;

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * onResponse is called once at once (isImmediate true, with the cached bitmap or null), and
     * again when a bitmap comes from the network; onErrorResponse when the load fails.
     */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    /**
     * A listener that shows the default image while loading, the bitmap once it comes and the
     * error image if it fails. A resource id of 0 leaves the view as it is.
     */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The immediate call on a cache miss carries no bitmap, so the default image shows
                // while loading.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        // An empty token sends no Authorization header; sizes of 0 load at full size.
        return get(requestUrl, "", listener, 0, 0, ScaleType.CENTER_INSIDE);
    }

    public ImageContainer get(String requestUrl, String token, ImageListener listener) {
        return get(requestUrl, token, listener, 0, 0, ScaleType.CENTER_INSIDE);
    }

    /**
     * Loads the image at most maxWidth by maxHeight (0 for no limit), sending token as a bearer
     * Authorization header when it is not empty.
     */
    public ImageContainer get(String requestUrl, String token, ImageListener imageListener,
                              int maxWidth, int maxHeight, ScaleType scaleType) {
        // Example: width 100, height 0, CENTER_INSIDE and URL u give "#W100#H0#S" plus the ordinal
        // plus u, so one URL at two sizes is cached and loaded separately.
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        Bitmap cachedBitmap = mCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // A cache hit has no key or listener, so cancelRequest on it does nothing and no later
            // callback follows.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        ImageContainer imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
        // Called before any request is made, so the caller can show a placeholder at once.
        imageListener.onResponse(imageContainer, true);

        BatchedImageRequest request = mInFlightRequests.get(cacheKey);
        // A later caller for the same key shares the running request instead of starting another,
        // and its token is not used.
        if (request != null) {
            request.addContainer(imageContainer);
            return imageContainer;
        }

        // A null token is treated as empty.
        Request<Bitmap> newRequest = makeImageRequest(requestUrl, token == null ? "" : token, maxWidth, maxHeight, scaleType, cacheKey);
        mRequestQueue.add(newRequest);
        // The first container is recorded with the request, and the request is cancelled only when
        // all its containers are.
        mInFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    private Request<Bitmap> makeImageRequest(String requestUrl, final String token, int maxWidth, int maxHeight,
                                             ScaleType scaleType, final String cacheKey) {
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies the base headers into a new map before adding Authorization.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                if (!token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
    }

    private void onGetImageSuccess(String cacheKey, Bitmap response) {
        // Cached before delivery, so a get during the batching delay finds the bitmap without a
        // new request.
        mCache.putBitmap(cacheKey, response);
        // With no entry left, nothing is delivered, but the bitmap stays cached.
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mResponseBitmap = response;
            batchResponse(cacheKey, request);
        }
    }

    private void onGetImageError(String cacheKey, VolleyError error) {
        // Errors are not cached, so the next get for this key tries the network again.
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.mError = error;
            batchResponse(cacheKey, request);
        }
    }

    public class ImageContainer {
        private Bitmap mBitmap;
        private final ImageListener mListener;
        private final String mCacheKey;
        private final String mRequestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /**
         * Stops this container's listener from being called; the request itself is cancelled
         * once no other container waits for it.
         */
        public void cancelRequest() {
            // Cache hits carry no listener and have nothing to cancel.
            if (mListener == null) {
                return;
            }
            BatchedImageRequest request = mInFlightRequests.get(mCacheKey);
            if (request != null) {
                // When the last waiting container leaves, the request is cancelled and its entry
                // removed, so a later get starts a new request.
                if (request.removeContainerAndCancelIfNecessary(this)) {
                    mInFlightRequests.remove(mCacheKey);
                }
            } else {
                // An already finished request awaiting delivery loses this container, and an
                // emptied entry is dropped, so its callback never runs.
                request = mBatchedResponses.get(mCacheKey);
                if (request != null) {
                    request.removeContainerAndCancelIfNecessary(this);
                    if (request.mContainers.isEmpty()) {
                        mBatchedResponses.remove(mCacheKey);
                    }
                }
            }
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    private static class BatchedImageRequest {
        private final Request<?> mRequest;
        private Bitmap mResponseBitmap;
        private VolleyError mError;
        private final List<ImageContainer> mContainers = new ArrayList<>();

        BatchedImageRequest(Request<?> request, ImageContainer container) {
            mRequest = request;
            mContainers.add(container);
        }

        void addContainer(ImageContainer container) {
            mContainers.add(container);
        }

        /**
         * Returns true only when this was the last container, after cancelling the request.
         */
        boolean removeContainerAndCancelIfNecessary(ImageContainer container) {
            mContainers.remove(container);
            if (mContainers.isEmpty()) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }

    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        // Each finished request joins the pending map; only the first one while no pass is
        // scheduled posts the runnable.
        mBatchedResponses.put(cacheKey, request);
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each container receives its batch's bitmap or error; containers without a
                    // listener are skipped.
                    for (BatchedImageRequest bir : mBatchedResponses.values()) {
                        for (ImageContainer container : bir.mContainers) {
                            if (container.mListener == null) {
                                continue;
                            }
                            if (bir.mError == null) {
                                // The bitmap is set before the listener runs, so getBitmap inside
                                // onResponse returns it.
                                container.mBitmap = bir.mResponseBitmap;
                                container.mListener.onResponse(container, false);
                            } else {
                                container.mListener.onErrorResponse(bir.mError);
                            }
                        }
                    }
                    mBatchedResponses.clear();
                    // Cleared after delivery so the next finished request schedules a new pass.
                    mRunnable = null;
                }
            };
            mHandler.postDelayed(mRunnable, BATCH_RESPONSE_DELAY_MS);
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        // Size and scale come first, so the same URL with different bounds or scale types gets
        // separate keys.
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + url;
    }
}

/*
 * Requests the home-page image configuration from the API, turns its data object into a rotation
 * interval and a list of roll image strings, and renders QR codes with a logo into image views.
 * requestGuideData hands an inner listener to ApiClient; the listener parses the response into a
 * GuideConfig and reports a result code, plus the config on success, to the caller's callback.
 * Because the listener and GuideConfig are inner classes, they are created through a
 * MainGuideUtils instance. QR generation runs through a PoolAsyncTask whose result is set as the
 * view's bitmap.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torvizo.util.ChannelUtils;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.api.ApiClient;
import com.torvizo.wkhelper.api.BaseApi;
import com.torvizo.wkhelper.qrcode.core.render.QrCodeBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainGuideUtils {
    private static final String TAG = "MainGuideUtils";

    /**
     * 获取首页图配置
     */
    public void requestGuideData(Context context, final GuideCallback callback) {
        // The instance is not needed: making it fills the request fields that fetchTvImage sends.
        ApiClient.getInstance(context);
        // The listener carries the context and callback and turns success, failure and array
        // replies into onResult calls.
        ApiClient.fetchTvImage(new GuideDataListener(context, callback));
    }


    public static void showDownloadQrCode(Context context, ImageView imageView) {
        String code = ChannelUtils.getChannel(context);
        // The channel code fills the p query parameter, so each channel gets its own download
        // link, shown with the TV logo.
        String codeUrl = String.format("https://downloads.example/downloadpage/index.html?p=%s", code);
        loadQrCodeIntoView(context, imageView, codeUrl, R.drawable.main_tv_logo);
    }

    /**
     * 生成二维码加载进View
     */
    public static void loadQrCodeIntoView(final Context context, final ImageView imageView, String url, final int logoId) {
        PoolAsyncTask qrCodeTask = new PoolAsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                String[] urls = (String[]) params;
                Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoId);
                String url = urls[0];
                // Content is encoded as UTF-8; below, error correction level Q and a zero margin
                // are added before build() returns the object that onPostExecute casts to a
                // Bitmap.
                QrCodeBuilder builder = new QrCodeBuilder(url).withDefaults().hint(EncodeHintType.CHARACTER_SET, "utf-8");
                builder.logo = logo;
                return builder.hint(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q).hint(EncodeHintType.MARGIN, 0).build();
            }

            @Override
            protected final void onPostExecute(Object result) {
                Bitmap bitmap = (Bitmap) result;
                imageView.setImageBitmap(bitmap);
            }
        };

        // The url is passed as the single params element, which doInBackground reads back as
        // urls[0].
        qrCodeTask.runTask(new String[]{url});
    }

    public interface GuideCallback {
        void onResult(final int errorCode, final MainGuideUtils.GuideConfig guideConfig);
    }

    /**
     * Non-static inner class, so it can only be created from a MainGuideUtils instance, which
     * requestGuideData supplies.
     */
    final class GuideDataListener implements BaseApi.ResponseListener {
        private Context context;
        private GuideCallback callback;

        public GuideDataListener(Context context, GuideCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void onSuccess(JSONObject response) {
            Log.i(TAG, "Home page image data acquisition success");
            // When data is present, a valid config is reported with 275 and an invalid one as 1028.
            JSONObject jsonObject = response.optJSONObject("data");
            // Example: data with interval 5 and rollimage [a.jpg] is valid and reported as 275;
            // interval 0 or an empty list gives 1028.
            if (jsonObject != null) {
                GuideConfig config = parseResponse(response);
                if (config.isValid()) {
                    this.callback.onResult(275, config);
                } else {
                    this.callback.onResult(1028, null);
                }
            } else {
                if (this.callback != null) {
                    this.callback.onResult(1028, null);
                }
            }
        }

        @Override
        public final void onFailure() {
            if (this.callback != null) {
                this.callback.onResult(1028, null);
            }
        }

        @Override
        public final void onArray() {
            if (this.callback != null) {
                this.callback.onResult(1028, null);
            }
        }

        /**
         * @param response 接口返回数据
         * @return GuideConfig实体类，context为空时返回null
         */
        private MainGuideUtils.GuideConfig parseResponse(JSONObject response) {
            if (context != null) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    return new MainGuideUtils.GuideConfig(data);
                }
            }
            return null;
        }

    }

    /**
     * 首页图配置
     */
    public final class GuideConfig {
        public int interval;
        public List<String> rollImages;

        public GuideConfig(JSONObject jsonObject) {
            // optInt gives 0 when interval is missing or not numeric, and isValid rejects that.
            this.interval = jsonObject.optInt("interval");
            this.rollImages = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("rollimage");
            // A missing or empty rollimage array leaves the list empty; each element is read with
            // optString, so non-string entries become their string form.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    this.rollImages.add(jsonArray.optString(index));
                }
            }
        }

        public final boolean isValid() {
            // rollImages is never null after the constructor, so validity comes down to a positive
            // interval and at least one image.
            return this.interval > 0 && this.rollImages != null && !this.rollImages.isEmpty();
        }
    }

}

/*
 * Shows six recommended videos, each as a cover image and a title, leaving out the video named in
 * the launching intent. Each onResume requests a list through ApiClient. onSuccess parses the list
 * into VideoItem objects, removes the entry whose name matches videoName, and fills the six image
 * and text views from the first six entries that remain. The activity finishes itself when fewer
 * than seven usable items arrive, when the i_know button is clicked, or on a second back press
 * within two seconds.
 */
package com.torvizo.wkhelper.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanbezo.lc.AutoImageView;
import com.lanbezo.lc.AutoTextView;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.api.ApiClient;
import com.torvizo.wkhelper.api.BaseApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CibnTrySeeEndActivity extends Activity implements View.OnClickListener {

    private AutoImageView picture1;
    private AutoImageView picture2;
    private AutoImageView picture3;
    private AutoImageView picture4;
    private AutoImageView picture5;
    private AutoImageView picture6;
    private AutoTextView titleView1;
    private AutoTextView titleView2;
    private AutoTextView titleView3;
    private AutoTextView titleView4;
    private AutoTextView titleView5;
    private AutoTextView titleView6;
    private AutoTextView knowButton;
    private DisplayImageOptions displayOptions;
    /**
     * Time in milliseconds of the last back press that showed the toast. It starts at 0, so the
     * first press always shows the toast.
     */
    private long lastBackTime = 0;
    private String videoName;
    /**
     * Null until a response with at least seven list entries has been parsed, and read only inside
     * onSuccess.
     */
    ArrayList<VideoItem> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_see_end);
        picture1 = (AutoImageView) findViewById(R.id.pic_1);
        picture2 = (AutoImageView) findViewById(R.id.pic_2);
        picture3 = (AutoImageView) findViewById(R.id.pic_3);
        picture4 = (AutoImageView) findViewById(R.id.pic_4);
        picture5 = (AutoImageView) findViewById(R.id.pic_5);
        picture6 = (AutoImageView) findViewById(R.id.pic_6);
        titleView1 = (AutoTextView) findViewById(R.id.text_1);
        titleView2 = (AutoTextView) findViewById(R.id.text_2);
        titleView3 = (AutoTextView) findViewById(R.id.text_3);
        titleView4 = (AutoTextView) findViewById(R.id.text_4);
        titleView5 = (AutoTextView) findViewById(R.id.text_5);
        titleView6 = (AutoTextView) findViewById(R.id.text_6);
        knowButton = (AutoTextView) findViewById(R.id.i_know);
        // Gives the button the initial focus, so key navigation starts on it.
        knowButton.requestFocus();
        knowButton.setOnClickListener(this);
        // One placeholder drawable covers loading, failure and an empty URI, and
        // resetViewBeforeLoading clears each view before its new cover arrives.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.showImageOnFail(R.drawable.video_default_i);
        builder.showImageForEmptyUri(R.drawable.video_default_i);
        builder.showImageOnLoading(R.drawable.video_default_i);
        builder.resetViewBeforeLoading(true);
        displayOptions = builder.build();
        // May be null. The VideoItem constructor turns a null or empty name into "" before the
        // comparison in onSuccess.
        videoName = getIntent().getStringExtra("cibn_try_see_video_name");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field is updated here. The new name takes effect in the fetch that the
        // following onResume starts.
        videoName = intent.getStringExtra("cibn_try_see_video_name");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApiClient.getInstance(this);
        // The request runs on every resume, so the list and the excluded name are re-read each
        // time the screen returns to the front.
        ApiClient.fetchCibnTrySeeEnd(new BaseApi.ResponseListener() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray array = result.getJSONObject("data").optJSONArray("list");
                    // Seven entries are needed so that six remain after one matching entry is
                    // removed. For example, a list of 7 with one match leaves exactly 6 for the
                    // six slots.
                    if (null != array && array.length() >= 7) {
                        videos = new ArrayList<VideoItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            // Null entries are skipped, so the list can end up with fewer items
                            // than the array has. The size check below catches that case.
                            if (null != json) {
                                VideoItem videoItem = new VideoItem();
                                // optString returns "" for a missing key, so a missing cover falls
                                // back to the empty-URI placeholder.
                                videoItem.cover = json.optString("cover");
                                videoItem.name = json.optString("name");
                                videos.add(videoItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore a malformed response
                }
                // A parse error, a missing list or too few entries all lead here and close the
                // screen without showing anything.
                if (null == videos || videos.size() < 7) {
                    finish();
                    return;
                }
                // the video that was just watched is not recommended again
                VideoItem videoItem = new VideoItem("", videoName);
                // contains and remove rely on VideoItem.equals, which compares names only, and
                // remove drops just the first entry with that name.
                if (videos.contains(videoItem)) {
                    videos.remove(videoItem);
                }
                // Slots 1 to 6 map to indices 0 to 5, so with eight entries and no match the
                // eighth entry is never shown.
                ImageLoader.getInstance().displayImage(videos.get(0).cover, picture1, displayOptions);
                ImageLoader.getInstance().displayImage(videos.get(1).cover, picture2, displayOptions);
                ImageLoader.getInstance().displayImage(videos.get(2).cover, picture3, displayOptions);
                ImageLoader.getInstance().displayImage(videos.get(3).cover, picture4, displayOptions);
                ImageLoader.getInstance().displayImage(videos.get(4).cover, picture5, displayOptions);
                ImageLoader.getInstance().displayImage(videos.get(5).cover, picture6, displayOptions);

                titleView1.setText(videos.get(0).name);
                titleView2.setText(videos.get(1).name);
                titleView3.setText(videos.get(2).name);
                titleView4.setText(videos.get(3).name);
                titleView5.setText(videos.get(4).name);
                titleView6.setText(videos.get(5).name);
            }

            // A failed request changes no view and leaves the activity open.
            @Override
            public void onFailure() {

            }

            @Override
            public void onArray() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_know:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Presses at 10,000 ms and 11,500 ms differ by 1,500, which is not over 2,000, so the
        // second press exits. A second press at 12,500 ms would only show the toast again.
        if (currentTime - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.cibn_back_twice, Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    public static final class VideoItem {
        public String cover;
        public String name;

        public VideoItem() {
            cover = "";
            name = "";
        }

        /**
         * Null or empty arguments become "", so both fields are never null and equals can call
         * name.equals without a null check.
         */
        public VideoItem(String cover, String name) {
            if (TextUtils.isEmpty(cover)) {
                this.cover = "";
            } else {
                this.cover = cover;
            }
            if (TextUtils.isEmpty(name)) {
                this.name = "";
            } else {
                this.name = name;
            }
        }

        @Override
        public boolean equals(Object o) {
            // ArrayList.contains(videoItem) calls videoItem.equals(element), so only the name of
            // the searched item and of each list element are compared, and the cover is ignored.
            return name.equals(((VideoItem) o).name);
        }
    }

}

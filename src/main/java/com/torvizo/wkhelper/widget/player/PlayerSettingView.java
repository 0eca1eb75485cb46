/*
 * Builds a two-level settings overlay for a video player: a primary list of categories, a
 * secondary list of options for the chosen category, and an about panel. Clicking a primary row
 * collapses the primary list, fades in a narrow indicator column that marks the chosen category,
 * and fills the secondary list from one of the adapters. Option values are read from and written
 * to a PlayerSettingCallback that the host supplies. Back-key handlers on the lists and the about
 * panel step back one level, and showStatus records which level is on screen. Closing runs through
 * the lists' hidden callback, and the closing flag limits that callback to hiding the whole view
 * once.
 */
package com.torvizo.wkhelper.widget.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.lc.AutoFrameLayout;
import com.lanbezo.lc.ScreenUtil;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.util.MainGuideUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.RemoteConfigManager;
import com.torvizo.wkhelper.util.SystemUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayerSettingView extends AutoFrameLayout {

    /**
     * 当前显示状态
     * 0, 隐藏
     * 1，显示左侧
     * 2，显示右侧
     */
    public int showStatus = 0;

    /**
     * The about panel. Its width is animated up from 0 when it opens, and it takes focus so that
     * aboutKeyListener receives the back key.
     */
    private View aboutView;
    /**
     * Every adapter's getView inflates a fresh row with this inflater and never reuses
     * convertView, so each call builds a new view.
     */
    private LayoutInflater inflater;
    /**
     * Both lists expose an animating flag. The key and click handlers check it before they start
     * another transition.
     */
    public AnimListView primaryListView;
    public AnimListView secondaryListView;
    /**
     * A narrow column shown beside the secondary list. It uses indicatorAdapter, which highlights
     * the row at selectedPrimary.
     */
    private ListView primaryIndicatorList;
    private PlayerSettingCallback callback;
    /**
     * Index of the last clicked primary row. indicatorAdapter reads it to pick the highlighted
     * icon, and the back handlers read it to restore the primary selection.
     */
    private int selectedPrimary;
    /**
     * hide and dismissSecondary set this just before a list is reset. animEndListener hides the
     * view only while it is true and then clears it, so a hidden callback from ordinary back
     * navigation leaves the view visible.
     */
    private boolean closing;

    public PlayerSettingView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerSettingView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public PlayerSettingView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context);
    }

    /**
     * Each constructor calls this. The secondary list gets its adapter and click listener only
     * later, when a primary row is clicked.
     */
    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate(context, R.layout.player_setting_layout, this);
        primaryIndicatorList = (ListView) findViewById(R.id.primary_indicator_listview);
        primaryListView = (AnimListView) findViewById(R.id.primary_listview);
        primaryListView.setOnKeyListener(primaryKeyListener);
        secondaryListView = (AnimListView) findViewById(R.id.secondary_listview);
        secondaryListView.setOnKeyListener(secondaryKeyListener);
        primaryListView.setOnItemClickListener(primaryItemClickListener);
        primaryListView.setAdapter(primaryAdapter);

        aboutView = findViewById(R.id.player_about_layout);
        aboutView.setOnKeyListener(aboutKeyListener);

        // Other keys return false, so they still reach normal handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // The overlay starts hidden, and making it visible is left to the caller.
        setVisibility(GONE);
    }

    private AdapterView.OnItemClickListener primaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is stored before the switch, so it changes even when a branch below
            // does nothing because a list is still animating.
            selectedPrimary = position;
            switch (position) {
                case 0:
                    // Both lists must be idle, so a click that arrives during a running transition
                    // is ignored.
                    if (!primaryListView.animating && !secondaryListView.animating) {
                        // Collapses the primary list. The indicator column then stands in for it.
                        primaryListView.resetItems();

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation.setDuration(500);

                        // Setting the adapter again rebuilds the indicator rows, so the row at the
                        // new selectedPrimary is drawn highlighted.
                        primaryIndicatorList.setAdapter(indicatorAdapter);
                        primaryIndicatorList.startAnimation(alphaAnimation);
                        primaryIndicatorList.setVisibility(VISIBLE);
                        primaryIndicatorList.setSelection(selectedPrimary);

                        secondaryListView.setAdapter(secondaryAdapter);
                        secondaryListView.setOnItemClickListener(secondaryItemClickListener);
                        // showStatus 2 marks the secondary level as on screen.
                        secondaryListView.showList();
                        showStatus = 2;
                        if (callback != null) {
                            // Finds the row whose value equals the callback's current value. For
                            // example, a current value of 4 matches secondaryValues[1], so row 1
                            // is selected. An unknown value leaves the selection at row 0.
                            int currValue = callback.getSecondaryValue();
                            int index = 0;
                            for (int i = 0; i < PlayerSettingOptions.secondaryValues.length; i++) {
                                if (PlayerSettingOptions.secondaryValues[i] == currValue) {
                                    index = i;
                                    break;
                                }
                            }
                            secondaryListView.setSelection(index);
                        }
                    }
                    break;
                case 1:
                    if (!primaryListView.animating && !secondaryListView.animating) {
                        primaryListView.resetItems();

                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                        alphaAnimation.setDuration(500);

                        primaryIndicatorList.setAdapter(indicatorAdapter);
                        primaryIndicatorList.startAnimation(alphaAnimation);
                        primaryIndicatorList.setVisibility(VISIBLE);
                        primaryIndicatorList.setSelection(selectedPrimary);

                        secondaryListView.setAdapter(decoderAdapter);
                        secondaryListView.setOnItemClickListener(decoderItemClickListener);
                        secondaryListView.showList();
                        showStatus = 2;
                        if (callback != null) {
                            // Only mIsLibLoaded is checked here, not the other conditions in
                            // decoderAdapter.getCount. The method returns before the callback is
                            // asked for the current value.
                            if (!IjkMediaPlayer.mIsLibLoaded) {
                                secondaryListView.setSelection(0);
                                return;
                            }
                            int currValue = callback.getDecoderValue();
                            // Same lookup as for the secondary values. A value missing from
                            // decoderValues falls back to row 0.
                            int index = 0;
                            for (int i = 0; i < PlayerSettingOptions.decoderValues.length; i++) {
                                if (PlayerSettingOptions.decoderValues[i] == currValue) {
                                    index = i;
                                    break;
                                }
                            }
                            secondaryListView.setSelection(index);
                        }
                    }
                    break;
                // This row only shows a toast. The secondary list and showStatus stay unchanged.
                case 2:
                    Toast.makeText(getContext(), R.string.player_toast_no_zimu, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Unlike cases 0 and 1, this branch runs without checking the animating flags.
                    primaryListView.resetItems();

                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                    alphaAnimation.setDuration(500);

                    primaryIndicatorList.setAdapter(indicatorAdapter);
                    primaryIndicatorList.startAnimation(alphaAnimation);
                    primaryIndicatorList.setVisibility(VISIBLE);
                    primaryIndicatorList.setSelection(selectedPrimary);

                    // A null adapter leaves the secondary list with a count of 0. dismissSecondary
                    // takes its immediate-hide path on that count while the about panel is open.
                    secondaryListView.setAdapter(null);
                    secondaryListView.setOnItemClickListener(null);
                    secondaryListView.showList();
                    showStatus = 2;
                    ImageView qrCodeView = (ImageView) findViewById(R.id.player_about_qr_code);
                    RemoteConfigManager configManager = RemoteConfigManager.getInstance();
                    String url;
                    // The URL comes from the "qq_group_url" preference only when
                    // RemoteConfigManager has a context and the stored string is non-empty.
                    // Otherwise the built-in default below is used. When the context is null, the
                    // short-circuit skips the preference read entirely.
                    if (configManager.context == null
                            || TextUtils.isEmpty(url = PrefsUtils.getString(configManager.context, "qq_group_url"))) {
                        url = "http://jq.qq.com/?_wv=1027&k=2AVL2xJ";
                    }
                    MainGuideUtils.loadQrCodeIntoView(getContext(), qrCodeView, url, R.drawable.qq_ic);
                    TextView version = (TextView) findViewById(R.id.player_about_ver);
                    String verName = SystemUtils.getPackageVersionName(PlayerSettingView.this.getContext(),
                            PlayerSettingView.this.getContext().getPackageName());
                    // The version line is formatted with the version name of the installed
                    // package.
                    version.setText(getResources().getString(R.string.player_about_ver_txt, verName));
                    aboutView.setVisibility(VISIBLE);
                    // Grows the about panel's width from 0 to the scaled player_about_width
                    // dimension over 500 ms. Each update writes the animated value into the layout
                    // params, which triggers a new layout.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                            ScreenUtil.scale((int) getContext().getResources().getDimension(R.dimen.player_about_width)));
                    valueAnimator.setDuration(500);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            ViewGroup.LayoutParams params = aboutView.getLayoutParams();
                            params.width = (Integer) animation.getAnimatedValue();
                            aboutView.setLayoutParams(params);
                        }
                    });
                    // The panel's inner views are hidden while the width grows and shown again on
                    // either end or cancel, so a cancelled animation does not leave them
                    // invisible.
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            aboutView.findViewById(R.id.player_about_qr_code).setVisibility(INVISIBLE);
                            aboutView.findViewById(R.id.player_about_qq).setVisibility(INVISIBLE);
                            aboutView.findViewById(R.id.player_about_ver).setVisibility(INVISIBLE);
                            aboutView.findViewById(R.id.player_about_title).setVisibility(INVISIBLE);
                            aboutView.findViewById(R.id.player_tv_logo).setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            showAboutViews();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            showAboutViews();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        private void showAboutViews() {
                            aboutView.findViewById(R.id.player_about_qr_code).setVisibility(VISIBLE);
                            aboutView.findViewById(R.id.player_about_qq).setVisibility(VISIBLE);
                            aboutView.findViewById(R.id.player_about_ver).setVisibility(VISIBLE);
                            aboutView.findViewById(R.id.player_about_title).setVisibility(VISIBLE);
                            aboutView.findViewById(R.id.player_tv_logo).setVisibility(VISIBLE);
                        }
                    });
                    valueAnimator.start();
                    // Focus moves to the about panel, so aboutKeyListener handles the next back
                    // key.
                    aboutView.requestFocus();

                    // The primary list is also set GONE while the about panel is open.
                    primaryListView.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back on the primary level closes the whole overlay through hide. A back press during an
     * animation is still consumed, so it is dropped rather than acted on later. Only ACTION_DOWN
     * acts on back.
     */
    private OnKeyListener primaryKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (primaryListView.animating || secondaryListView.animating) {
                    return true;
                }
                hide();
                return true;
            }
            return false;
        }
    };

    /**
     * Back on the secondary level returns to the primary level: the secondary list collapses, the
     * primary list reopens on the row that was clicked, the indicator fades out, and showStatus
     * becomes 1.
     */
    private OnKeyListener secondaryKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (primaryListView.animating || secondaryListView.animating) {
                    return true;
                }
                secondaryListView.resetItems();
                primaryListView.showList();
                primaryListView.setSelection(selectedPrimary);
                fadeOutIndicator();
                showStatus = 1;
                return true;
            }
            return false;
        }
    };

    /**
     * Unlike the list handlers, this one ignores the animating flags and returns true for every
     * key and action. While the about panel has focus, it consumes all keys, and only an
     * ACTION_DOWN back press does anything.
     */
    private OnKeyListener aboutKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                aboutView.setVisibility(GONE);
                secondaryListView.resetItems();
                primaryListView.showList();
                primaryListView.setSelection(selectedPrimary);
                fadeOutIndicator();
                showStatus = 1;
            }
            return true;
        }
    };

    /**
     * Fades the indicator from fully opaque to transparent over 500 ms. The column is set GONE
     * only in onAnimationEnd, so it keeps its space during the fade. clearAnimation first stops a
     * fade-in that is still running.
     */
    private void fadeOutIndicator() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                primaryIndicatorList.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        primaryIndicatorList.clearAnimation();
        primaryIndicatorList.startAnimation(alphaAnimation);
    }

    /**
     * Attached as the hidden listener by hide and dismissSecondary. It hides the view only for a
     * close those methods started.
     */
    private AnimListView.OnHiddenListener animEndListener = new AnimListView.OnHiddenListener() {
        @Override
        public void onHidden() {
            if (closing) {
                setVisibility(GONE);
                closing = false;
            }
        }
    };

    /**
     * The order matters: closing and the listener must be in place before resetItems, so the
     * hidden callback sees closing as true when the collapse finishes. showStatus drops to 0 at
     * once, while the view stays visible until that callback fires.
     */
    public void hide() {
        closing = true;
        primaryListView.setOnHiddenListener(animEndListener);
        primaryListView.resetItems();
        showStatus = 0;
    }

    /**
     * With an empty secondary list, as after the about row or before any secondary content was
     * set, the indicator, the about panel and the overlay are hidden at once with no animation.
     * Otherwise the secondary list collapses and the overlay hides when its hidden callback fires.
     * The primary list is not reset here.
     */
    public void dismissSecondary() {
        showStatus = 0;
        if (secondaryListView.getCount() == 0) {
            primaryIndicatorList.setVisibility(GONE);
            aboutView.setVisibility(GONE);
            setVisibility(GONE);
            return;
        }
        closing = true;
        secondaryListView.setOnHiddenListener(animEndListener);
        secondaryListView.resetItems();
        fadeOutIndicator();
    }

    /**
     * Returns the same value as the public showStatus field.
     */
    public int getShowStatus() {
        return showStatus;
    }

    /**
     * Parallel tables indexed by row position. The primary and indicator adapters take their row
     * counts from primaryLabels and primaryIndicatorIcons, which have three entries each. Only
     * indexes 0 to 2 of the four-entry icon arrays are read through those counts.
     */
    public static final class PlayerSettingOptions {

        public static final int[] primaryIcons = new int[]{
                R.drawable.player_bili_ic,
                R.drawable.player_jiema_ic,
                R.drawable.player_zimu_ic,
                R.drawable.player_guanyu_ic};

        public static final int[] primaryIndicatorIcons = new int[]{
                R.drawable.player_bili_ic,
                R.drawable.player_jiema_ic,
                R.drawable.player_zimu_ic
        };

        public static final int[] primaryIndicatorSelectedIcons = new int[]{
                R.drawable.player_bili_selected_ic,
                R.drawable.player_jiema_selected_ic,
                R.drawable.player_zimu_selected_ic,
                R.drawable.player_guanyu_selected_ic
        };

        public static final int[] primaryLabels = new int[]{
                R.string.player_primary_bili_txt, R.string.player_primary_jiema_txt, R.string.player_primary_zimu_txt
        };

        /**
         * Parallel to secondaryLabels. Entry i is sent to setSecondaryValue when row i is clicked,
         * and entries are matched against getSecondaryValue to preselect a row.
         */
        public static final int[] secondaryValues = new int[]{
                2,
                4,
                5
        };

        public static final int[] secondaryLabels = new int[]{
                R.string.player_bili_origin, R.string.player_bili_16_9, R.string.player_bili_4_3
        };

        /**
         * decoderValues and decoderLabels are parallel arrays. The single-row fallback in
         * decoderItemClickListener always uses the last index, so the entry placed last is the
         * one chosen then.
         */
        public static final int[] decoderValues = new int[]{
                2,
                3,
                1
        };

        public static final int[] decoderLabels = new int[]{
                R.string.player_jiema_ruanjie, R.string.player_jiema_yingjie, R.string.player_jiema_zhineng
        };

    }

    /**
     * The row count comes from primaryLabels. Each row pairs the icon and label found at the same
     * index.
     */
    private BaseAdapter primaryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return PlayerSettingOptions.primaryLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.player_primary_item_layout, parent, false);
            ImageView iv = (ImageView) itemView.findViewById(R.id.iv_player_primary_item);
            TextView tv = (TextView) itemView.findViewById(R.id.tv_player_primary_item);
            iv.setImageResource(PlayerSettingOptions.primaryIcons[position]);
            tv.setText(PlayerSettingOptions.primaryLabels[position]);
            return itemView;
        }
    };

    /**
     * Each row is sized as a square a quarter of the column's height. For example, a height of 400
     * px gives 100 x 100 rows, and a column that is not laid out yet gives 0 x 0 rows. Only the
     * selected row gets a background colour. The other rows keep the layout default because rows
     * are always inflated fresh.
     */
    private BaseAdapter indicatorAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return PlayerSettingOptions.primaryIndicatorIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.player_primary_indicator_item_layout, parent, false);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = primaryIndicatorList.getHeight() / 4;
            params.width = primaryIndicatorList.getHeight() / 4;
            itemView.setLayoutParams(params);
            ImageView iv = (ImageView) itemView.findViewById(R.id.tv_player_primary_indicator);
            if (position == selectedPrimary) {
                iv.setImageResource(PlayerSettingOptions.primaryIndicatorSelectedIcons[position]);
                itemView.setBackgroundColor(getContext().getResources().getColor(R.color.player_indicator_item_selected_color));
            } else {
                iv.setImageResource(PlayerSettingOptions.primaryIndicatorIcons[position]);
            }
            return itemView;
        }
    };

    /**
     * Shows secondaryLabels in order. Its count follows secondaryValues, so the two arrays must
     * stay the same length.
     */
    private BaseAdapter secondaryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return PlayerSettingOptions.secondaryValues.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.player_secondary_item_layout, parent, false);
            TextView tv = (TextView) itemView.findViewById(R.id.tv_secondary_item);
            tv.setText(PlayerSettingOptions.secondaryLabels[position]);
            return itemView;
        }
    };

    /**
     * Sends the value at the clicked row. For example, row 2 sends 5. Without a callback, a click
     * has no effect.
     */
    private AdapterView.OnItemClickListener secondaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (callback != null) {
                callback.setSecondaryValue(PlayerSettingOptions.secondaryValues[position]);
            }
        }
    };

    private AdapterView.OnItemClickListener decoderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (callback != null) {
                // With a single fallback row, the click at position 0 is mapped to the last entry
                // of the value tables. With 3 entries, position becomes 3 - 1 = 2, so
                // setDecoderValue(1) is sent and the toast shows decoderLabels[2].
                if (parent.getAdapter().getCount() == 1) {
                    position = PlayerSettingOptions.decoderValues.length - 1;
                }
                callback.setDecoderValue(PlayerSettingOptions.decoderValues[position]);
                Toast.makeText(getContext(),
                        getResources().getString(R.string.player_already_change_to) +
                                getResources().getString(PlayerSettingOptions.decoderLabels[position]),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The count reads the preference and the player flags each time it is called. getView calls it
     * per row, so a change between calls can switch which branch a row takes.
     */
    private BaseAdapter decoderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Only one row is offered when the player library is not loaded, not natively
            // initialized, or flagged by the "IJKPLAYER_BAD" preference. decoderItemClickListener
            // and getView both branch on this count of 1.
            final boolean isBadPlayer = PrefsUtils.getBoolean(getContext(), "IJKPLAYER_BAD", false);
            if (!IjkMediaPlayer.mIsLibLoaded || isBadPlayer || !IjkMediaPlayer.mIsNativeInitialized) {
                return 1;
            }
            return PlayerSettingOptions.decoderValues.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.player_secondary_item_layout, parent, false);
            TextView tv = (TextView) itemView.findViewById(R.id.tv_secondary_item);
            // The single fallback row shows player_jiema_zhineng instead of an entry from
            // decoderLabels.
            if (getCount() == 1) {
                tv.setText(R.string.player_jiema_zhineng);
            } else {
                tv.setText(PlayerSettingOptions.decoderLabels[position]);
            }
            return itemView;
        }
    };

    /**
     * The callback may be null. Every use of it is guarded, so without a callback the lists still
     * open, but nothing is read or written and no decoder toast appears.
     */
    public void setCallback(PlayerSettingCallback callback) {
        this.callback = callback;
    }

    /**
     * The getters return the current value, which is matched against the value tables to preselect
     * a row. The setters receive the table entry for the clicked row.
     */
    public interface PlayerSettingCallback {
        public int getSecondaryValue();

        public void setSecondaryValue(int value);

        public int getDecoderValue();

        public void setDecoderValue(int value);
    }
}

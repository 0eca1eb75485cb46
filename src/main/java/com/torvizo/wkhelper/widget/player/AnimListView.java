/*
 * Shows a list whose rows appear, resize and recolor through animations, wrapping a caller's
 * adapter inside an internal adapter that the list actually displays. setAdapter only stores the
 * caller's adapter, and each row built by the internal adapter hosts the caller's view for that
 * position and starts hidden. A selection change drives animateWidth, fadeItem and a color
 * animator for every laid-out row, while resetItems runs the width and fade steps in reverse and
 * ends by hiding the list. The settled and lastSelected fields carry state between these calls,
 * and showList rebuilds the rows and makes the list visible again.
 */
package com.torvizo.wkhelper.widget.player;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.lanbezo.lc.AutoListView;
import com.lanbezo.lc.ScreenUtil;
import com.torvizo.wkhelper.R;

public class AnimListView extends AutoListView {

    private ListAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Width captured on each layout; animateWidth sizes row backgrounds from it, so before the
     * first layout every target width is computed from 0.
     */
    private int measuredWidth;
    /**
     * Even rows rest on originColor and odd rows on originColor2; the selected row moves to
     * targetColor.
     */
    private int originColor;
    private int originColor2;
    private int targetColor;
    /**
     * -1 means no row has been selected since creation or the last resetItems.
     */
    private int lastSelected = -1;
    /**
     * False until the first selection after creation or resetItems; while false, a selection plays
     * the staggered entrance, with backgrounds growing from zero width and content fading in.
     */
    private boolean settled;
    /**
     * Count cached when setAdapter runs; the animation loops and the end-of-animation check use it
     * rather than the live adapter count.
     */
    private int itemCount;
    private OnHiddenListener listener;

    /**
     * True from the start of a selection or reset animation until the last animated row's width
     * animation ends or is cancelled; it is not set when there are no items.
     */
    boolean animating;

    public AnimListView(Context context) {
        super(context);
        init(context);
    }

    public AnimListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Installs the internal adapter at once, so the list always displays animAdapter rows and a
     * caller's adapter only feeds their content.
     */
    private void init(Context context) {
        setDivider(null);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.setAdapter(animAdapter);
        setOnItemSelectedListener(itemSelectedListener);
        originColor = context.getResources().getColor(R.color.player_item_bg_origin_color);
        originColor2 = context.getResources().getColor(R.color.player_item_bg_origin_color2);
        targetColor = context.getResources().getColor(R.color.player_item_bg_target_color);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is not handed to the list; it replaces the source behind animAdapter, whose
        // rows are then refreshed. A null adapter gives zero rows and an itemCount of 0.
        this.adapter = adapter;
        animAdapter.notifyDataSetChanged();
        itemCount = adapter == null ? 0 : adapter.getCount();
    }

    private BaseAdapter animAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return adapter != null ? adapter.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return adapter != null ? adapter.getItem(position) : Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row height is fixed once, when the row is inflated, to a quarter of the list's
            // height at that moment; a recycled row keeps that first height.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.player_anim_list_item_layout, parent, false);
                ItemHolder holder = new ItemHolder();
                holder.bgView = convertView.findViewById(R.id.item_bg_view);
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.item_content_layout);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = getHeight() / 4;
                convertView.setLayoutParams(layoutParams);
                convertView.setTag(holder);
            }
            ItemHolder itemHolder = (ItemHolder) convertView.getTag();
            // Content is rebuilt on every bind: old views are removed and the caller's adapter
            // builds a new view with no recycled view to reuse.
            itemHolder.contentLayout.removeAllViews();
            if (adapter != null) {
                itemHolder.contentLayout.
                        addView(adapter.getView(position, null, itemHolder.contentLayout));
            }
            // Both parts start hidden and become visible only when animateWidth or fadeItem starts
            // animating them.
            itemHolder.bgView.setVisibility(INVISIBLE);
            itemHolder.contentLayout.setVisibility(INVISIBLE);
            return convertView;
        }
    };

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        /**
         * if not yet settled, each item starts 200ms after the previous one (from 500ms); if settled, every item takes 500ms
         * @param parent adapterView
         * @param view selectedView
         * @param position selected position
         * @param id selected id
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a non-empty adapter marks the list as animating, since with no rows no width
            // animation would run to clear the flag.
            if (adapter != null && adapter.getCount() != 0) animating = true;
            for (int i = 0; i < itemCount; i++) {
                // Child index i is paired with adapter position i; rows without a laid-out child
                // are skipped.
                View childAt = getChildAt(i);
                if (childAt == null) continue;
                ItemHolder childHolder = (ItemHolder) childAt.getTag();
                final View bgView = childHolder.bgView;
                final RelativeLayout contentLayout = childHolder.contentLayout;
                int duration = settled ? 500 : (500 + i * 200);
                animateWidth(bgView, i, position, duration, true);
                if (!settled) {
                    fadeItem(contentLayout, duration, true);
                }
                // Color changes are instant on the first selection and take 500ms afterwards, and
                // then only for the new and previous selections; every other row is set straight
                // to its resting color.
                duration = settled ? 500 : 0;
                int origin;
                int target;
                if ((i == position) || (i == lastSelected)) {
                    // only the newly and previously selected items animate their color
                } else {
                    duration = 0;
                }
                // Selecting row 2 after row 1: row 2 goes from originColor to targetColor and row
                // 1 from targetColor back to originColor2.
                origin = i == position ? (i % 2 == 0 ? originColor : originColor2) : targetColor;
                target = i == position ? targetColor : (i % 2 == 0 ? originColor : originColor2);
                ValueAnimator colorAnimation = ValueAnimator.ofInt(origin, target);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.setDuration(duration);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        bgView.setBackgroundColor((Integer) animation.getAnimatedValue());
                    }
                });
                colorAnimation.start();
            }
            // From here on selections only resize and recolor; the staggered entrance and fade run
            // again only after resetItems.
            settled = true;
            lastSelected = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing
        }
    };

    /**
     * Reverses the entrance: each laid-out row's background shrinks to zero and its content fades
     * toward 0.1 alpha over 500ms. When each width animation ends, the list is set GONE and the
     * OnHiddenListener is notified, once per animated row. Clearing settled and lastSelected makes
     * the next selection replay the staggered entrance.
     */
    public final void resetItems() {
        if (adapter != null && adapter.getCount() != 0) animating = true;
        for (int i = 0; i < itemCount; i++) {
            View childAt = getChildAt(i);
            if (childAt == null) continue;
            ItemHolder childHolder = (ItemHolder) childAt.getTag();
            View bgView = childHolder.bgView;
            RelativeLayout contentLayout = childHolder.contentLayout;
            animateWidth(bgView, i, 0, 500, false);
            fadeItem(contentLayout, 500, false);
        }
        settled = false;
        lastSelected = -1;
    }

    public final void showList() {
        // Re-setting the internal adapter rebuilds the rows, which getView creates hidden, so they
        // stay hidden until the next selection animates them.
        super.setAdapter(animAdapter);
        setVisibility(View.VISIBLE);
        requestFocus();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measuredWidth = getMeasuredWidth();
    }

    /**
     * Fades between 0.1 and full alpha and makes the view visible when the fade starts. No
     * fill-after is set, so the view's drawn alpha returns to full when the animation ends.
     */
    private void fadeItem(final View view, final int duration, boolean show) {
        view.clearAnimation();
        float fromAlpha = show ? 0.1f : 1.0f;
        float toAlpha = show ? 1.0f : 0.1f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(alphaAnimation);
    }

    /**
     * Animates a row background's layout width from its current measured width, or from zero
     * during the first selection, to a target chosen by distance from the selected row. Selection
     * uses an overshoot curve and hiding a decelerate curve.
     */
    private void animateWidth(final View view, final int position, int selectedPosition, final int
            duration, final boolean selected) {
        view.clearAnimation();
        int origin = view.getMeasuredWidth();
        if (selected && !settled) {
            origin = 0;
        }
        int target = 0;
        if (!selected) {
            target = 0;
        } else if (position == selectedPosition) {
            target = measuredWidth;
        } else {
            // items get narrower the farther they are from the selected one
            int dt = selectedPosition - position;
            // dt is the selected position minus this row, so -1 is the row just below the
            // selection and 1 the row just above it; with row 0 selected, row 1 loses 60 rather
            // than 40.
            if (selectedPosition == 0 && dt == 1) {
                target = measuredWidth - ScreenUtil.scale(40);
            } else if (selectedPosition == 0 && dt == -1) {
                target = measuredWidth - ScreenUtil.scale(60);
            } else if (dt == -1) {
                target = measuredWidth - ScreenUtil.scale(40);
            } else if (dt == 1) {
                target = measuredWidth - ScreenUtil.scale(60);
            } else {
                // Farther rows lose 70 plus 30 per extra step: three rows away gives (3 - 1) * 30
                // + 70 = 130, passed through ScreenUtil.scale.
                target = measuredWidth - ScreenUtil.scale((Math.abs(dt) - 1) * 30 + 70);
            }
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(origin, target);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        if (selected) {
            valueAnimator.setInterpolator(new OvershootInterpolator());
        } else {
            valueAnimator.setInterpolator(new DecelerateInterpolator());
        }
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            private void onFinished() {
                // Only the hide path from resetItems reaches this; each row's end sets the whole
                // list GONE and calls onHidden.
                if (!selected) {
                    setVisibility(View.GONE);
                    if (listener != null) listener.onHidden();
                }
                // The flag clears when the last animated row's animation ends: the loops animate
                // only the rows that have a child view.
                if (position == Math.min(itemCount, getChildCount()) - 1) {
                    animating = false;
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Stored on each row view as its tag so binds and animations reach the background and content
     * without lookups.
     */
    private final class ItemHolder {
        View bgView;
        RelativeLayout contentLayout;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        this.listener = listener;
    }

    /**
     * Notified when a resetItems width animation finishes and the list has been set GONE.
     */
    public interface OnHiddenListener {
        void onHidden();
    }

}

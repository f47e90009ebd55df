/*
 * Shows a bottom share sheet with four targets and passes each tap to a ShareClickListener. The
 * constructor inflates the layout, stores the rlAll backdrop and the base class's content view,
 * and wires the clicks before it builds the fade and slide animations on content. showPop flashes
 * the backdrop's alpha over 100 ms; only when that ends does it start the inbound animations and
 * place the window at the bottom centre. Tapping the backdrop runs dismissPop, which starts the
 * outbound pair. setShareClickListener must be called before any target is tapped, because the
 * handlers call the listener with no null check.
 */
package com.melvira.www.util.view.popwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvira.www.R;

public class SharePop extends BasePopWindow {

    private Activity activity;

    /**
     * 分享点击回调
     */
    private ShareClickListener shareClickListener;

    private RelativeLayout rlAll;

    /**
     * 微信
     */
    private LinearLayout ll_wechat;

    /**
     * 微信朋友圈
     */
    private LinearLayout ll_wechat_firend;

    /**
     * 钉钉
     */
    private LinearLayout ll_dingding;

    /**
     * 新浪微博
     */
    private LinearLayout ll_sina;

    public SharePop(Activity context) {

        super(context);
        activity=context;
        initView(activity);
        initData();
        onViewClick();

        // Runs after initView, because content is only assigned there.
        initAlpAnim(content);
        initBottomAnim(content);
    }

    public interface ShareClickListener {
        /**
         * 微信分享
         */
        void shareWeChat();

        /**
         * 朋友圈分享
         */
        void shareMoment();

        /**
         * 钉钉分享
         */
        void shareDingding();

        /**
         * 新浪微博分享
         */
        void shareSina();
    }

    @Override
    public void showPop(View view) {
        initData();
        // The backdrop's alpha goes 1, 0, 1 over 100 ms; the sheet is shown only once this run
        // ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlAll, "alpha", 1, 0, 1);
        objectAnimator.setDuration(100);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inAnimation.start();
                alpInAnim.start();
                showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Started after the listener is attached, so the onAnimationEnd that shows the window is
        // delivered for this run.
        objectAnimator.start();
    }

    @Override
    protected void initBottomAnim(View view) {
        super.initBottomAnim(view);
    }

    @Override
    public void dismissPop() {
        // Only starts the outbound slide and fade; the sheet keeps no selection state, so nothing
        // is reset.
        outAnimation.start();
        alpOutAnim.start();
    }

    @Override
    protected void initAlpAnim(View view) {
        super.initAlpAnim(view);
    }

    private void initData() {

    }

    private void initView(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_share_layout, null);

        rlAll = view.findViewById(R.id.rlAll);
        content = view.findViewById(R.id.content);

        ll_wechat = view.findViewById(R.id.ll_wechat);
        ll_wechat_firend = view.findViewById(R.id.ll_wechat_firend);
        ll_dingding = view.findViewById(R.id.ll_dingding);
        ll_sina = view.findViewById(R.id.ll_sina);

        setContentView(view);
    }

    /**
     * 回调
     */
    private void onViewClick() {
        // A tap anywhere on the backdrop closes the sheet, while the four targets only report the
        // tap and do not close it.
        rlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
            }
        });

        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickListener.shareWeChat();
            }
        });

        ll_wechat_firend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickListener.shareMoment();
            }
        });

        ll_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickListener.shareSina();
            }
        });

        ll_dingding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClickListener.shareDingding();
            }
        });

    }

    /**
     * Replaces any earlier listener; whichever listener was set last receives every later tap.
     */
    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}

/*
 * Shows a bottom sheet that offers to take a photo or to pick one from the album, using the show
 * and hide animations of BasePopWindow. The constructor inflates the layout and wires the clicks
 * before it passes content_layout to initAlpAnim and initBottomAnim. showPop flashes the
 * backdrop's alpha, then starts the inbound animations and places the window at the bottom centre.
 * Choosing either option sets isClick to false before HeadimgPopListener is called, so the next
 * dismissPop skips FilePathCallbackListener.clear. dismissPop then sets isClick back to true for
 * the next showing.
 */
package com.melvira.www.util.view.popwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvira.www.R;

/**
 * 更换头像
 */
public class HeadimgPop extends BasePopWindow {
    private Activity activity;

    /**
     * True while the sheet is open and no option has been chosen; a photo or album tap sets it to
     * false, and dismissPop sets it back to true after it has decided whether to call clear.
     */
    private Boolean isClick = true;

    /**
     * 拍摄照片
     */
    private TextView takePhoto;
    private TextView tv_cancel;
    /**
     * 所有相册
     */
    private TextView systemAlbum;

    private ConstraintLayout content_layout;

    private HeadimgPopListener headimgPopListener;

    private RelativeLayout rlAll;

    /**
     * Optional; while it is null, dismissPop sends no clear notification.
     */
    private FilePathCallbackListener filePathCallbackListener = null;

    public HeadimgPop(Activity context) {

        super(context);
        activity=context;
        initView(activity);
        initData();
        onViewClick();

        // Runs after initView, because content_layout is only found there; called earlier it would
        // pass null to the base class.
        initAlpAnim(content_layout);
        initBottomAnim(content_layout);
    }

    /**
     * Replaces the labels of the two option buttons; the TextViews already exist once the
     * constructor has run.
     */
    public void setButtonName(String takePhotoText, String systemAlbumText) {
        takePhoto.setText(takePhotoText);
        systemAlbum.setText(systemAlbumText);
    }

    public interface HeadimgPopListener {
        /**
         * 拍摄照片
         */
        void onTakePhoto();

        /**
         * 所有相册
         */
        void onSystemAlbum();

    }

    @Override
    public void showPop(View view) {
        initData();
        // The backdrop goes from alpha 1 to 0 and back to 1 over 100 ms, and the window is only
        // placed on screen when that ends, so it appears about 100 ms after the call.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlAll, "alpha", 1, 0, 1);
        objectAnimator.setDuration(100);
        objectAnimator.start();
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
    }

    @Override
    protected void initBottomAnim(View view) {
        super.initBottomAnim(view);
    }

    @Override
    public void dismissPop() {
        // 未选择拍照或相册就关闭时通知回调清理
        if (filePathCallbackListener != null) {
            if (isClick) {
                filePathCallbackListener.clear();
            }
        }
        outAnimation.start();
        alpOutAnim.start();
        // Sets the flag back after each close, so a photo tap affects only the dismiss that
        // follows it; the next showing again counts as no choice made.
        isClick = true;
    }

    @Override
    protected void initAlpAnim(View view) {
        super.initAlpAnim(view);
    }

    private void initData() {

    }

    private void initView(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.headimg_view_layout, null);

        content_layout = view.findViewById(R.id.content_layouts);

        takePhoto = view.findViewById(R.id.tv_capture);

        tv_cancel = view.findViewById(R.id.tv_cancel);

        systemAlbum = view.findViewById(R.id.tv_pick_photo_phone);

        rlAll = view.findViewById(R.id.rlAll);

        setContentView(view);
    }

    /**
     * 回调
     */
    private void onViewClick() {
        // With no HeadimgPopListener set, a tap does nothing and isClick stays true.
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍摄照片
                if (headimgPopListener != null) {
                    // Set before the callback runs, so if the callback closes the sheet,
                    // dismissPop already sees that a choice was made and skips clear.
                    isClick=false;
                    headimgPopListener.onTakePhoto();
                }
            }
        });

        systemAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 所有相册
                if (headimgPopListener != null) {
                    isClick=false;
                    headimgPopListener.onSystemAlbum();
                }
            }
        });

        // Tapping the backdrop or the cancel button closes the window and counts as closing
        // without a choice.
        rlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPop();
            }
        });

    }

    /**
     * The activity argument replaces the one given to the constructor; the click handlers use only
     * the listener.
     */
    public void setHeadimgPopListener(Activity activity, HeadimgPopListener headimgPopListener) {
        this.activity = activity;
        this.headimgPopListener = headimgPopListener;
    }

    public interface FilePathCallbackListener {
        void clear();
    }

    /**
     * Sets the callback whose clear runs when the sheet closes with no option chosen; passing null
     * turns that notification off.
     */
    public void filePathCallbackListener(FilePathCallbackListener filePathCallbackListener) {
        this.filePathCallbackListener = filePathCallbackListener;
    }
}

/*
 * Toolbar frame that inflates a layout holding a title, a left image button and a right text
 * button, and looks up all three once at construction. Setters write text and make the target view
 * visible. Click listeners are attached straight to the matching child view. applyLightStyle
 * switches to a transparent, white-text look.
 */
package com.lansalix.components.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalix.R;

public class SimpleToolbar extends FrameLayout {

    private ImageView leftView;
    private TextView rightView;
    private TextView titleView;

    public SimpleToolbar(Context context) {
        this(context, null);
    }

    public SimpleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates directly into this frame, so the found views are children of this toolbar.
        LayoutInflater.from(getContext()).inflate(R.layout.simple_toobar, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftView = (ImageView) findViewById(R.id.iv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
    }

    /**
     * Makes the title visible even if the layout or an earlier call had hidden it.
     */
    public void setTitle(String string) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(string);
    }


    /**
     * Takes a string resource ID rather than literal text.
     */
    public void setTitle(int resId) {
        titleView.setVisibility(VISIBLE);
        titleView.setText(resId);
    }


    /*切换为透明背景、白色标题和白色返回图标，并隐藏分割线*/
    public void applyLightStyle() {
        // Looks up the divider each time, since no field holds it.
        findViewById(R.id.toolbar_divider).setVisibility(GONE);
        this.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(Color.WHITE);
        leftView.setImageResource(R.mipmap.ic_back_white);
    }


    /**
     * Makes the right text visible even if it was hidden before.
     */
    public void setRightTitle(String string) {
        rightView.setVisibility(VISIBLE);
        rightView.setText(string);
    }

    /**
     * The listener replaces any earlier one on the left image.
     */
    public void setOnLeftClickListener(View.OnClickListener onClickListener) {
        if (leftView != null) {
            leftView.setOnClickListener(onClickListener);
        }
    }

    public void setOnTitleClickListener(View.OnClickListener onClickListener) {
        if (titleView != null) {
            titleView.setOnClickListener(onClickListener);
        }
    }

    public void setOnRightClickListener(View.OnClickListener onClickListener) {
        if (rightView != null) {
            rightView.setOnClickListener(onClickListener);
        }
    }

    /**
     * A click on the left (back) button.
     */
    public interface OnLeftClickListener extends View.OnClickListener {
    }


}

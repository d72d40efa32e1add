/*
 * A FrameLayout that shows either its single content child or one of four state panels: loading,
 * error, general or empty. Each panel is inflated on first request from a layout id held in
 * viewData and added as a child. setState hides the previous view, records the new state, then
 * reveals the new view and notifies the listener. viewData holds the current state, the layout ids
 * and the texts. Layout ids and default texts are read only when a panel is first inflated, while
 * the public text, image and listener setters also update panels that already exist.
 */
package com.lansalix.components.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.support.util.NetUtils;

public class SpStateView extends FrameLayout {

    /**
     * Chooses which parts of the empty panel updateEmptyLayout shows; starts as
     * TYPE_WITH_SUBTITLE.
     */
    private EmptyViewType viewType;

    /**
     * Panel views are cached here and stay null until their getter first runs; loadingView is set
     * back to null each time the loading state is hidden.
     */
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitleView;
    private TextView emptySubTitleView;
    private View loadingView;
    private View generalView;
    private View contentView;
    private View errorView;
    private ImageView errorImage;
    private ImageView generalImage;
    /**
     * Holds the current state, plus the layout ids and texts the getters read when they inflate a
     * panel.
     */
    private SpStateViewData viewData;
    private OnStateChangeListener<ViewState> stateChangeListener;
    /**
     * Listeners are kept here so that a panel inflated later still receives them; the matching
     * setters also apply them to panels that already exist.
     */
    private OnClickListener retryClickListener;
    private OnClickListener generalButtonClickListener;
    private OnClickListener emptyButtonClickListener;

    public void setOnStateChangeListener(OnStateChangeListener<ViewState> stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public SpStateView(Context context) {
        this(context, null);
    }

    public SpStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * viewData starts in CONTENT, so the closing setState(CONTENT) inside the init methods returns
     * early and inflates nothing; an XML state code such as 1 (LOADING) instead inflates and shows
     * that panel during construction.
     */
    public SpStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        viewType = EmptyViewType.TYPE_WITH_SUBTITLE;

        viewData = new SpStateViewData(ViewState.CONTENT);

        // Without XML attributes, the built-in layouts and string resources are used.
        if (attrs != null) {
            initAttrs(context, attrs);
        } else {
            setDefaultAttrs(context);
        }
    }

    private void setDefaultAttrs(Context context) {
        setLoadingLayoutResourceId(R.layout.state__loading);
        setGeneralLayoutResourceId(R.layout.state__general);
        setErrorLayoutResourceId(R.layout.state__error);
        setEmptyLayoutResourceId(R.layout.state__empty);

        setErrorTitleString(context.getString(R.string.state_net_err_tips));
        setGeneralTitleString(context.getString(R.string.state_load_err_tips));
        setErrorToRetryString(context.getString(R.string.state_retry_tips));

        setState(ViewState.CONTENT.code);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index within the styleable; each falls back to the built-in
        // layout or string, and the TypedArray is recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NGStateView, 0, 0);
        try {
            setLoadingLayoutResourceId(a.getResourceId(1, R.layout.state__loading));

            int defLoadingErrorLayoutId = R.layout.state__general;
            setGeneralLayoutResourceId(a.getResourceId(2, defLoadingErrorLayoutId));

            int defErrorLayoutId = R.layout.state__error;
            setErrorLayoutResourceId(a.getResourceId(3, defErrorLayoutId));

            int defEmptyLayoutId = R.layout.state__empty;
            setEmptyLayoutResourceId(a.getResourceId(4, defEmptyLayoutId));

            String errorTitle = a.getString(6);
            setErrorTitleString(errorTitle == null
                    ? context.getString(R.string.state_net_err_tips) : errorTitle);

            String generalErrorTitle = a.getString(5);
            setGeneralTitleString(generalErrorTitle == null
                    ? context.getString(R.string.state_load_err_tips) : generalErrorTitle);

            String errorToRetry = a.getString(7);
            setErrorToRetryString(errorToRetry == null
                    ? context.getString(R.string.state_retry_tips) : errorToRetry);
            // Index 0 holds a state code; fromCode maps a code with no matching state to null,
            // which leaves every panel hidden while getState still reports CONTENT.
            setState(a.getInt(0, ViewState.CONTENT.code));
        } finally {
            a.recycle();
        }
    }

    /**
     * These setters only store the id, so they affect a panel only if it has not been inflated
     * yet.
     */
    private void setErrorLayoutResourceId(int defErrorLayoutId) {
        viewData.errorLayoutId = defErrorLayoutId;
    }

    private void setGeneralLayoutResourceId(int defLoadingErrorLayoutId) {
        viewData.generalLayoutId = defLoadingErrorLayoutId;
    }

    public void setEmptyLayoutResourceId(int defEmptyLayoutId) {
        viewData.emptyLayoutId = defEmptyLayoutId;
    }

    /**
     * 设置网络错误的文案
     */
    private void setErrorTitleString(String errorTitle) {
        viewData.errorTitle = errorTitle;
    }

    /**
     * 设置网络错误的文案
     */
    public void setErrorTitle(String tips) {
        // Stores the text, then updates the error panel's error_title only if the panel exists and
        // has that view; before inflation the stored text is not used by getErrorView.
        viewData.errorTitle = tips;
        if (null == errorView) return;
        TextView textView = (TextView) errorView.findViewById(R.id.error_title);
        if (null == textView) return;
        textView.setText(tips);
    }

    /**
     * 设置网络错误的文案
     */
    public void setErrorSubTitle(String tips) {
        // Writes to the empty_subtitle view inside the error panel; nothing happens on screen
        // before the error panel is inflated.
        viewData.errorTitle = tips;
        if (null == errorView) return;
        TextView textView = (TextView) errorView.findViewById(R.id.empty_subtitle);
        if (null == textView) return;
        textView.setText(tips);
    }

    /**
     * 设置网络错误的图片
     */
    public void setErrorImage(int imageResId) {
        // Takes effect only after the error panel exists; getErrorView sets its own default image
        // on inflation, so calling this afterwards is what overrides it.
        if (null == errorView) return;
        errorImage = (ImageView) errorView.findViewById(R.id.network_error_img);
        errorImage.setImageResource(imageResId);
    }

    /**
     * 设置网络错误的图片
     */
    public void setErrorImage(Drawable drawable) {
        if (null == errorView) return;
        errorImage = (ImageView) errorView.findViewById(R.id.network_error_img);
        errorImage.setImageDrawable(drawable);
    }

    public String getErrorTitleString() {
        return viewData.errorTitle;
    }

    private void setGeneralTitleString(String generalErrorTitle) {
        viewData.generalTitle = generalErrorTitle;
    }

    /**
     * 设置 setGeneralView  tips
     */
    public void setGeneralTitle(String tips) {
        // Same pattern as setErrorTitle, applied to the general panel's error_title view.
        viewData.generalTitle = tips;
        if (null == generalView) return;
        TextView textView = (TextView) generalView.findViewById(R.id.error_title);
        if (null == textView) return;
        textView.setText(tips);
    }

    public void setGeneralSubTitle(String tips) {
        viewData.generalTitle = tips;
        if (null == generalView) return;
        TextView textView = (TextView) generalView.findViewById(R.id.empty_subtitle);
        if (null == textView) return;
        textView.setText(tips);
    }

    public String getGeneralErrorTitleString() {
        return viewData.generalTitle;
    }

    public void setGeneralImage(int imageResId) {
        if (null == generalView) return;
        generalImage = (ImageView) generalView.findViewById(R.id.ng_general_image);

    }

    public void setGeneralImage(Drawable drawable) {
        if (null == generalView) return;
        generalImage = (ImageView) generalView.findViewById(R.id.ng_general_image);
        generalImage.setImageDrawable(drawable);

    }

    private void setErrorToRetryString(String errorToRetry) {
        viewData.retryText = errorToRetry;
    }

    /**
     * Returns before storing when the general panel does not exist yet, so in that case
     * viewData.retryText keeps its previous value.
     */
    public void setGeneralErrorToRetryString(String retryText) {
        if (null == generalView) return;
        viewData.retryText = retryText;
        TextView tips = (TextView) generalView.findViewById(R.id.retry_button);
        tips.setText(retryText);

    }

    /**
     * show is passed straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void setGeneralErrorToRetryButtonVisible(int show) {
        if (null == generalView) return;
        generalView.findViewById(R.id.retry_button).setVisibility(show);
    }

    public String getErrorToRetryString() {
        return viewData.retryText;
    }

    public int getLoadingLayoutResourceId() {
        return viewData.loadingLayoutId;
    }

    public void setLoadingLayoutResourceId(int defLoadingLayoutId) {
        viewData.loadingLayoutId = defLoadingLayoutId;
    }

    public ViewState getState() {
        // A null state, which an unmatched XML code can produce, is reported as CONTENT.
        return viewData.state != null ? viewData.state : ViewState.CONTENT;
    }

    private void setState(int state) {
        setState(ViewState.fromCode(state));
    }

    /**
     * 设置当前页面状态（error、general、empty）
     */
    public void setState(ViewState state) {
        // Repeating the current state does not re-show anything, but EMPTY refreshes the empty
        // layout so that a new viewType from setEmptyType takes effect; emptyView is non-null here
        // because entering EMPTY inflated it.
        if (state == viewData.state) {
            if (ViewState.EMPTY.equals(state)) {
                updateEmptyLayout();
            }
            return;
        }
        ViewState prevState = this.viewData.state;
        // The previous view is hidden before the state changes; for LOADING this also removes the
        // loading view.
        hideState(prevState);
        this.viewData.state = state;
        // Inflates and adds the panel on first use; for CONTENT it returns contentView, which may
        // still be null.
        View newView = getStateView(state);
        if (newView != null) {
            // Refreshes the general panel's error_title text each time it is shown, but leaves
            // that view's visibility as getGeneralView set it.
            if (state == ViewState.GENERAL) {
                TextView errorTitleTextView = (TextView) newView.findViewById(R.id.error_title);
                if (null != errorTitleTextView) {
                    errorTitleTextView.setText(getGeneralErrorTitleString());
                }
            }

            if (loadingView != null) {
                LoadingView view = (LoadingView) loadingView.findViewById(R.id.ng_loading);
            }
            // Also restores a content view that hideState left INVISIBLE.
            newView.setVisibility(View.VISIBLE);
        }
        // The listener is called even when no view exists for the new state, with the new state
        // first and the previous one second.
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(state, prevState);
        }
    }

    /**
     * 隐藏StateView
     */
    private void hideState(ViewState state) {
        // The content view goes INVISIBLE so it keeps its place in the layout, while panels go
        // GONE.
        View view = getStateView(state);
        if (view != null)
            view.setVisibility(view == contentView ? View.INVISIBLE : View.GONE);
        // always remove loading view on hide
        if (view == loadingView) {
            // Because the loading view is removed and its field cleared, every later LOADING state
            // inflates a fresh loading layout.
            removeView(loadingView);
            loadingView = null;
        }
    }

    public void
    setStateByNetworkState(boolean isNetworkError) {
        // The state is always switched to ERROR first; only when the flag is true are the image
        // and subtitle then replaced with the network-error ones.
        setState(ViewState.ERROR);
        if (isNetworkError) {
            setErrorImage(R.mipmap.ic_network_err);
            setErrorSubTitle(getContext().getString(R.string.state_net_err_tips));
        }
    }

    /**
     * Each branch calls a getter that inflates on demand, so asking for a state's view can add a
     * child; a null state yields null.
     */
    public View getStateView(ViewState state) {
        if (state != null) {
            switch (state) {
                case ERROR:
                    return getErrorView();
                case GENERAL:
                    return getGeneralView();
                case LOADING:
                    return getLoadingView();
                case EMPTY:
                    return getEmptyView();
                case CONTENT:
                    return getContentView();
            }
        }
        return null;
    }

    public View getErrorView() {
        // The field is assigned before addView, so isStateView recognises the panel and the
        // addView overrides do not treat it as content, which would throw once content exists.
        if (errorView == null) {
            errorView = View.inflate(getContext(), viewData.errorLayoutId, null);
            ((TextView) errorView.findViewById(R.id.retry_button)).setText(getErrorToRetryString());
            errorView.findViewById(R.id.retry_button).setOnClickListener(retryClickListener);
            errorImage = (ImageView) errorView.findViewById(R.id.network_error_img);
            errorImage.setImageResource(R.mipmap.ic_network_err);
            addView(errorView);
        }
        return errorView;
    }

    public View getGeneralView() {
        if (generalView == null) {
            // In the general panel the empty_subtitle view carries the general title, error_title
            // is hidden, and the click listener sits on the whole panel rather than on the retry
            // button.
            generalView = View.inflate(getContext(), viewData.generalLayoutId, null);
            TextView errorTitleTextView = (TextView) generalView.findViewById(R.id.empty_subtitle);
            errorTitleTextView.setText(getGeneralErrorTitleString());
            ((TextView) generalView.findViewById(R.id.retry_button)).setText(getErrorToRetryString());
            generalView.findViewById(R.id.error_title).setVisibility(GONE);
            generalView.setOnClickListener(generalButtonClickListener);
            generalImage = (ImageView) generalView.findViewById(R.id.ng_general_image);
            generalImage.setImageResource(R.mipmap.ic_network_err);
            addView(generalView);
        }
        return generalView;
    }

    public View getLoadingView() {
        if (null == loadingView) {
            loadingView = View.inflate(getContext(), viewData.loadingLayoutId, null);
            addView(loadingView);
        }
        return loadingView;
    }

    public View getEmptyView() {

        // The button listener is attached here only if it was set before inflation;
        // setOnEmptyViewBtnClickListener covers the case where it is set later.
        if (emptyView == null) {
            emptyView = View.inflate(getContext(), viewData.emptyLayoutId, null);
            emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
            emptyImage.setImageResource(R.mipmap.ic_network_err);
            emptyTitleView = (TextView) emptyView.findViewById(R.id.empty_title);
            emptySubTitleView = (TextView) emptyView.findViewById(R.id.empty_subtitle);
            if (null != emptyButtonClickListener) {
                View btnView = emptyView.findViewById(R.id.empty_button);
                if (null != btnView)
                    btnView.setOnClickListener(emptyButtonClickListener);
            }
            addView(emptyView);
        }

        // Runs on every call, not only on inflation, so the empty panel's visibility always
        // follows the current viewType.
        updateEmptyLayout();
        return emptyView;
    }

    /**
     * Needs emptyView to be non-null. For example, TYPE_WITH_BUTTON_SUB hides the title and shows
     * the button and subtitle. Layouts without a title or button view are left untouched.
     */
    private void updateEmptyLayout() {
        View titleView = emptyView.findViewById(R.id.empty_title);
        View retryBtn = emptyView.findViewById(R.id.empty_button);
        View subtitleView = emptyView.findViewById(R.id.empty_subtitle);

        if (titleView == null || retryBtn == null) return;

        switch (viewType) {
            case TYPE_WITH_TITLE:
                titleView.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                break;
            case TYPE_NO_TITLE:
                titleView.setVisibility(View.GONE);
                retryBtn.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                break;
            case TYPE_WITH_BUTTON:
                titleView.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
                break;
            case TYPE_WITH_BUTTON_SUB:
                titleView.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.VISIBLE);
                break;
            case TYPE_WITH_SUBTITLE:
                titleView.setVisibility(View.GONE);
                retryBtn.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                break;
            case TYPE_WITH_TWO_TITLE:
                titleView.setVisibility(View.VISIBLE);
                retryBtn.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each listener setter stores the listener and applies it to an existing panel, so it works
     * whether it is called before or after inflation.
     */
    public void setOnErrorToRetryClickListener(OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
        if (errorView != null) {
            errorView.findViewById(R.id.retry_button).setOnClickListener(retryClickListener);
        }
    }

    public void setOnGeneralBtnClickListener(OnClickListener generalButtonClickListener) {
        this.generalButtonClickListener = generalButtonClickListener;
        if (null != generalView) {
            generalView.setOnClickListener(generalButtonClickListener);
        }
    }

    public void setOnEmptyViewBtnClickListener(OnClickListener emptyButtonClickListener) {
        this.emptyButtonClickListener = emptyButtonClickListener;
        View btnView = null == emptyView ? null : emptyView.findViewById(R.id.empty_button);
        if (null != btnView) {
            btnView.setOnClickListener(emptyButtonClickListener);
        }
    }

    /**
     * Only one content child is allowed; adding the same view again passes, but a different one
     * throws.
     */
    private void attachContentView(View view) {
        if (contentView != null && contentView != view) {
            throw new IllegalStateException("Can't add more than one view to NGStateView");
        }
        setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * setState is called with the current state, so it returns early unless that state is EMPTY,
     * where it refreshes the empty layout; the new view's visibility is not changed here.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        setState(viewData.state);
    }

    /**
     * Identity checks against the cached panels are how the addView overrides tell panels from
     * content; a panel whose field is null, such as a removed loading view, does not match.
     */
    private boolean isStateView(View view) {
        return view == errorView ||
                view == generalView ||
                view == loadingView ||
                view == emptyView;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return superState;
    }

    /**
     * The state is applied before the texts and ids are copied into this view's viewData, so a
     * panel inflated by that setState call is built from the values held before the copy.
     */
    private void setViewState(SpStateViewData viewData) {

        this.setState(viewData.state);

        setErrorToRetryString(viewData.retryText);
        setGeneralTitleString(viewData.generalTitle);
        setErrorTitleString(viewData.errorTitle);
        setGeneralLayoutResourceId(viewData.generalLayoutId);
        setErrorLayoutResourceId(viewData.errorLayoutId);
        setLoadingLayoutResourceId(viewData.loadingLayoutId);
        setEmptyLayoutResourceId(viewData.emptyLayoutId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Every addView overload routes non-panel children through attachContentView, so a child
     * declared in XML becomes the content view and a second one throws IllegalStateException.
     */
    @Override
    public void addView(View child) {
        if (!isStateView(child))
            attachContentView(child);
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (!isStateView(child))
            attachContentView(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!isStateView(child))
            attachContentView(child);
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (!isStateView(child))
            attachContentView(child);
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (!isStateView(child))
            attachContentView(child);
        super.addView(child, params);
    }

    /**
     * A null type keeps the current type; the state then changes to EMPTY, or the empty layout is
     * refreshed if it is already EMPTY.
     */
    public void setEmptyType(EmptyViewType type) {
        if (type != null) {
            viewType = type;
        }
        setState(ViewState.EMPTY);
    }

    public void setEmptyImage(int drawableRes) {
        if (null == emptyImage) return;
    }

    public void setEmptyImage(Drawable drawable) {
        if (null == emptyImage) return;
        emptyImage.setImageDrawable(drawable);
    }

    public void setEmptyTitle(String title) {
        // Null or empty text is ignored, as is any call made before the empty panel has been
        // inflated.
        if (null == emptyTitleView || TextUtils.isEmpty(title)) return;
        emptyTitleView.setText(title);
    }

    public void setEmptySubTitle(String subTitle) {
        if (null == emptySubTitleView || TextUtils.isEmpty(subTitle)) return;
        emptySubTitleView.setText(subTitle);
    }

    /**
     * 设置页面状态
     */
    public void setViewState(ViewState state) {
        // Chain example: setViewState(s) calls setViewStateWithTitle(s, null), which passes its
        // title on as the subtitle to setViewStateWithSubTitle(s, null, 0), which calls
        // setViewStateWithDetails(s, null, null, 0).
        setViewStateWithTitle(state, null);
    }

    /**
     * 设置页面状态 及 提示文字
     */
    public void setViewStateWithTitle(ViewState state, String title) {
        setViewStateWithSubTitle(state, title, 0);
    }

    /**
     * 设置页面状态 及 提示文字
     *
     * @param subTitle 子标题
     */
    public void setViewStateWithSubTitle(ViewState state, String subTitle, int image) {
        setViewStateWithDetails(state, null, subTitle, image);
    }

    /**
     * 设置页面状态 及 提示文字
     */
    public void setViewStateWithDetails(ViewState state, String title, String subTitle, int imageId) {
        // ERROR depends on network availability; when offline the network image and subtitle are
        // applied and the method returns, so the given title, subtitle and image are dropped.
        if (ViewState.ERROR.equals(state)) {
            if (!NetUtils.isNetworkAvailable()) {
                setStateByNetworkState(true);
                return;
            } else {
                setStateByNetworkState(false);
            }
        } else
            this.setState(state);

        // Null or empty strings and an imageId of 0 mean "leave as is"; they are applied after the
        // state switch so that the target panel already exists.
        if (!TextUtils.isEmpty(title)) {
            setTitle(state, title);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            setSubTitle(state, subTitle);
        }
        if (imageId != 0) {
            setImage(state, imageId);
        }
    }

    /**
     * 设置标题
     */
    private void setTitle(ViewState state, String title) {
        // Only ERROR, GENERAL and EMPTY have titles; other states fall through the switch and
        // nothing changes.
        switch (state) {
            case ERROR:
                setErrorTitle(title);
                break;
            case GENERAL:
                setGeneralTitle(title);
                break;
            case EMPTY:
                setEmptyTitle(title);
                break;
        }
    }

    /**
     * 设置子标题
     */
    private void setSubTitle(ViewState state, String title) {
        switch (state) {
            case ERROR:
                setErrorSubTitle(title);
                break;
            case GENERAL:
                setGeneralSubTitle(title);
                break;
            case EMPTY:
                setEmptySubTitle(title);
                break;
        }
    }

    /**
     * 设置图片
     */
    private void setImage(ViewState state, int imageId) {
        switch (state) {
            case ERROR:
                setErrorImage(imageId);
                break;
            case GENERAL:
                setGeneralImage(imageId);
                break;
            case EMPTY:
                setEmptyImage(imageId);
                break;
        }
    }

    /**
     * Parcel form of viewData; the read constructor must consume fields in the exact order
     * writeToParcel writes them: four layout ints, three strings, then the state.
     */
    public static class SpStateViewData implements Parcelable {

        public static final Parcelable.Creator<SpStateViewData> CREATOR = new StateViewDataCreator();
        public ViewState state;
        public int loadingLayoutId;
        public int generalLayoutId;
        public int errorLayoutId;
        public int emptyLayoutId;
        public String errorTitle;
        public String generalTitle;
        public String retryText;

        public SpStateViewData(ViewState viewState) {
            this.state = viewState;
        }

        SpStateViewData(Parcel in) {
            this.loadingLayoutId = in.readInt();
            this.generalLayoutId = in.readInt();
            this.errorLayoutId = in.readInt();
            this.emptyLayoutId = in.readInt();

            this.errorTitle = in.readString();
            this.generalTitle = in.readString();
            this.retryText = in.readString();

            // The state travels by enum name rather than by code, so it is restored by matching
            // the constant's name.
            this.state = ViewState.valueOf(in.readString());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.loadingLayoutId);
            parcel.writeInt(this.generalLayoutId);
            parcel.writeInt(this.errorLayoutId);
            parcel.writeInt(this.emptyLayoutId);

            parcel.writeString(this.errorTitle);
            parcel.writeString(this.generalTitle);
            parcel.writeString(this.retryText);

            parcel.writeString(this.state.name());

        }
    }

    /**
     * Stores viewData after the superclass state, and reads it back with SpStateViewData's class
     * loader.
     */
    public static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        SpStateViewData viewData;

        SavedState(Parcel in) {
            super(in);
            Class<? extends SpStateViewData> viewDataClass = SpStateViewData.class;
            this.viewData = in.readParcelable(viewDataClass.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.viewData, flags);
        }
    }

    public interface OnStateChangeListener<T> {
        void onStateChanged(T newState, T oldState);
    }

    public enum ViewState {

        CONTENT(0),
        LOADING(1),
        ERROR(2),
        GENERAL(3),
        EMPTY(4),;

        /**
         * Maps each code to its constant; the static block fills it once when the enum class
         * initialises.
         */
        private final static SparseArray<ViewState> stateByCode = new SparseArray<>();

        static {
            for (ViewState v : values()) {
                stateByCode.put(v.code, v);
            }
        }

        public final int code;

        ViewState(int code) {
            this.code = code;
        }

        public static ViewState fromCode(int state) {
            // Negative codes give null, and so do codes with no entry, because SparseArray.get
            // returns null for a missing key.
            return state >= 0 ? stateByCode.get(state) : null;
        }
    }

    /**
     * 空页面的基础类型
     */
    public enum EmptyViewType {
        TYPE_WITH_TITLE,
        TYPE_NO_TITLE,
        TYPE_WITH_BUTTON,
        TYPE_WITH_BUTTON_SUB,
        TYPE_WITH_SUBTITLE,
        TYPE_WITH_TWO_TITLE,
    }

}

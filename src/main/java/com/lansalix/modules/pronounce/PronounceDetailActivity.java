/*
 * Shows the detail of one pronunciation point whose id comes from the intent under 'ARGGS_ID'; a
 * positive id triggers a POST request. showPointDetail, reached through PointDetailCallback,
 * parses the response and fills the practice level row, header, price, learn count and description
 * list by inflating one view per entry. It starts the intro video last. Playback waits through
 * NetworkGate while the network is down, and network-change AccountEvents are also routed through
 * NetworkGate.
 */
package com.lansalix.modules.pronounce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lansalix.R;
import com.lansalix.events.account.AccountEvent;
import com.lansalix.model.Practice;
import com.lansalix.model.PrncPointDetail;
import com.lansalix.model.ProDetailDesc;
import com.lansalix.model.PronouncePointDetail;
import com.lansalix.modules.BaseActivity;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.log.Logger;
import com.lansalix.support.util.JsonHelper;
import com.lansalix.support.util.NetUtils;
import com.lansalix.support.util.NetworkGate;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发音详情
 *
 */
public class PronounceDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private View videoLayout;
    UniversalVideoView videoView;
    private UniversalMediaController mediaController;

    private TextView headText;
    private TextView subheadText;
    private TextView priceText;
    LinearLayout levelLayout;
    private LinearLayout descLayout;

    /**
     * Stays 0 when the intent lacks the extra, and then no detail is requested.
     */
    int pointId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pronounce_detail);
        super.onCreate(savedInstanceState);
        // Views are bound before the request, because the response handler writes into them.
        initVideoViews();
        initViews();

        final Intent intent = getIntent();
        if (intent != null) {
            pointId = intent.getIntExtra("ARGGS_ID", 0);
        }

        if (pointId > 0) {
            loadPointDetail(pointId);
        }

        setPageListener(new DetailPageListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the video whenever the screen stops being visible.
        pauseVideo();
    }

    private void initViews() {
        headText = (TextView) findViewById(R.id.tv_detail_head);
        priceText = (TextView) findViewById(R.id.tv_detail_price);
        subheadText = (TextView) findViewById(R.id.tv_detail_subhead);
        levelLayout = (LinearLayout) findViewById(R.id.detail_level_layout);
        descLayout = (LinearLayout) findViewById(R.id.detail_desc_layout);
    }

    private void initVideoViews() {
        videoLayout = findViewById(R.id.video_layout);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        mediaController.setOnBackButtonClickListener(new DetailBackButtonListener(this));
        videoView.setVideoViewCallback(new DetailVideoViewCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Every id falls through to default, so no click is handled here.
        switch (v.getId()) {
            default:
                break;
        }

    }

    void playVideo(String url) {
        // With a network, the url is set and played at once. Otherwise PendingPlayCallback, which
        // holds the url, is handed to NetworkGate.
        boolean networkAvailable = NetUtils.isNetworkAvailable();
        if (networkAvailable) {
            videoView.setVideoPath(url);
            videoView.a();
        } else {
            NetworkGate.runWhenConnected(this, new PendingPlayCallback(this, url));
        }
    }

    private void pauseVideo() {
        videoView.b();
    }

    private void showDescriptions(List<ProDetailDesc> list) {
        // Adds one item per entry, in list order. Type 'TEXT' shows the content prefixed with '* '
        // and hides the image; any other type treats the content as an image url for ImageLoader
        // and hides the text.
        if (list != null) {
            for (ProDetailDesc desc : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_pro_desc, null);
                ((TextView) view.findViewById(R.id.tv_title)).setText(desc.name);
                if (desc.type.equals("TEXT")) {
                    ((TextView) view.findViewById(R.id.tv_content)).setText("* " + desc.content);
                    ((ImageView) view.findViewById(R.id.iv_pic)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.tv_content)).setVisibility(View.GONE);
                    ImageView iv = (ImageView) view.findViewById(R.id.iv_pic);
                    ImageLoader.getInstance().displayImage(desc.content, iv);
                }
                descLayout.addView(view);
            }
        }
    }

    @Subscribe
    public void onEvent(AccountEvent event) {
        // Only 'type_network_change' events are handled.
        if ("type_network_change".equals(event.type)) {
            NetworkGate.runWhenConnected(this, new NetworkChangeCallback(this));
        }
    }

    private void showPracticeLevels(List<Practice> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Practice bean = list.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_practice_level, null);
                ((TextView) view.findViewById(R.id.tv_name)).setText(bean.name);
                ImageView tv = (ImageView) view.findViewById(R.id.iv_rect);
                android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) tv.getLayoutParams();
                // Each level tile is a fixed fraction of the display width. For example, a
                // 1080-pixel display gives (int) 309.6, which is 309 pixels.
                lp.width = (int) (0.28666666f * getWindowManager().getDefaultDisplay().getWidth());
                tv.setLayoutParams(lp);
                tv.setTag(bean);
                // Three fixed level names each get their own round background; any other name
                // keeps the layout's default.
                if ("\u521d\u7ea7".equals(bean.name)) {
                    tv.setBackgroundResource(R.drawable.bg_level_round_1);
                } else if ("\u4e2d\u7ea7".equals(bean.name)) {
                    tv.setBackgroundResource(R.drawable.bg_level_round_2);
                } else if ("\u9ad8\u7ea7".equals(bean.name)) {
                    tv.setBackgroundResource(R.drawable.bg_level_round_3);
                }

                tv.setOnClickListener(new LevelClickListener(this));

                ImageView star1, star2, star3;
                // Cases fall through without breaks. Level 3 fills stars 3, 2 and 1, level 2 fills
                // 2 and 1, level 1 fills only star 1, and 0 or any other value fills none.
                switch (bean.level) {
                    case 3:
                        star3 = (ImageView) view.findViewById(R.id.iv_star3);
                        star3.setImageResource(R.mipmap.ic_star);
                    case 2:
                        star2 = (ImageView) view.findViewById(R.id.iv_star2);
                        star2.setImageResource(R.mipmap.ic_star);
                    case 1:
                        star1 = (ImageView) view.findViewById(R.id.iv_star1);
                        star1.setImageResource(R.mipmap.ic_star);
                        break;
                    case 0:
                    default:
                        break;
                }
                levelLayout.addView(view);
                // A zero-width spacer with weight 1 goes between items but not after the last, so
                // three levels get two spacers that split the leftover width equally.
                if (i < list.size() - 1) {
                    View v = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                    v.setLayoutParams(params);
                    levelLayout.addView(v);
                }
            }
        }
    }

    /**
     * load detail data
     */
    void loadPointDetail(int key) {
        // The id is wrapped as a JSON object with key 'prncPointId' and sent as the single form
        // field 'data'.
        final JSONObject o = new JSONObject();
        try {
            o.put("prncPointId", key);
        } catch (JSONException e) {
            Logger.log(e);
        }
        final Map<String, String> params = new HashMap<>();
        params.put("data", o.toString());
        HttpClient.post("http://testapi.learnapp.example/pronounce/pointDetail.do", params,
                new PointDetailCallback(this));
    }

    void showPointDetail(String response) {
        // Any exception during parsing or display is only logged, so a bad response can leave the
        // screen partly filled.
        try {
            final PronouncePointDetail detail = JsonHelper.getInstance()
                    .fromJson(response, PronouncePointDetail.class);
            showPracticeLevels(detail.getPracticeList());
            final PrncPointDetail o = detail.getPrncPointDetail();
            if (o != null) {
                headText.setText(o.name);
                // Appends '.00' to the price, so 30 is shown as '30.00'.
                priceText.setText(o.price + ".00");
                subheadText.setText(String.format(
                        getString(R.string.learn_count), o.learnCount));
                showDescriptions(o.getProDetailDescList());
                // The video starts only after all text, levels and descriptions are in place.
                playVideo(o.videoUrl);
            }
            Logger.log("xxx#", detail.toString());
        } catch (Throwable e) {
            Logger.log(e);
        }
    }
}

/*
 * Shows the result of a pronunciation practice: onCreate parses a PronounceResult and a Practice
 * from JSON intent extras, initViews builds a ListView whose header holds the toolbar, score and
 * stars, and showResult fills the list and derives the header from the average word score. The
 * playback button plays each subsection's recording in turn, with playSubsection and
 * playNextOrFinish chaining through the shared currentIndex. The retry button hands the same
 * Practice back to ChallengeActivity and closes this screen.
 */
package com.lansalix.modules.pronounce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.components.view.SimpleToolbar;
import com.lansalix.components.view.SimpleToolbar.OnLeftClickListener;
import com.lansalix.model.Practice;
import com.lansalix.model.Subsection;
import com.lansalix.modules.BaseActivity;
import com.lansalix.modules.pronounce.adapter.ScoreListAdapter;
import com.lansalix.modules.pronounce.bean.PronounceResult;
import com.lansalix.modules.pronounce.bean.WordScore;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private ImageView ivStar1;
	private ImageView ivStar2;
	private ImageView ivStar3;

	private TextView btnRetry;
	private TextView scoreText;
	private TextView scoreDescText;
	private TextView beatDescText;

	private View bgScore;

	private PronounceResult result;
	private ScoreListAdapter adapter;
	private Practice practice;

	private ArrayList<WordScore> scores;
	/**
	 * Subsections that playback steps through; the list position is currentIndex, while each
	 * element's own index field picks the wav file.
	 */
	List<Subsection> subsections;
	ImageView btnPlaybackAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_score);

		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		String json = intent.getStringExtra("ARGS_DATA");
		result = JsonHelper.getInstance().fromJson(json, PronounceResult.class);

		String json2 = intent.getStringExtra("ARGS_PRACTICE");
		practice = JsonHelper.getInstance()
				.fromJson(json2, Practice.class);

		scores = result.getWordScores();

		subsections = result.getSubsections();

		// initViews must run before showResult, because showResult writes to the adapter and
		// header views that initViews creates.
		initViews();

		showResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Integer mean of the word scores, truncated: scores 80, 85 and 91 sum to 256, and 256 / 3
	 * gives 85. A null or empty list gives 0, which showResult shows as a failed attempt with no
	 * stars.
	 */
	private int averageScore() {
		int score = 0;
		if (scores != null && scores.size() > 0) {
			for (WordScore wordScore : scores) {
				score += wordScore.score;
			}
			score = score / scores.size();
		}
		return score;
	}

	private void initViews() {
		adapter = new ScoreListAdapter(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);

		// The header scrolls with the list and carries the toolbar, score text and stars; the
		// playback and retry buttons are looked up through the activity rather than through the
		// header view.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.headerview_socre_list, null);
		listView.addHeaderView(headerView);

		SimpleToolbar simpleToolbar = (SimpleToolbar) headerView
				.findViewById(R.id.simple_toolbar);
		simpleToolbar.setTitle(R.string.score_result);
		simpleToolbar.applyLightStyle();
		simpleToolbar.setOnLeftClickListener(new OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bgScore = headerView.findViewById(R.id.bg_score);
		scoreText = ((TextView) headerView.findViewById(R.id.tv_score));
		scoreDescText = ((TextView) headerView.findViewById(R.id.tv_score_desc));
		beatDescText = ((TextView) headerView.findViewById(R.id.tv_beat_desc));

		ivStar1 = ((ImageView) headerView.findViewById(R.id.iv_star_1));
		ivStar2 = ((ImageView) headerView.findViewById(R.id.iv_star_2));
		ivStar3 = ((ImageView) headerView.findViewById(R.id.iv_star_3));

		btnPlaybackAll = ((ImageView) findViewById(R.id.btn_playback_all));
		btnRetry = ((TextView) findViewById(R.id.btn_retry));

		btnPlaybackAll.setOnClickListener(this);
		btnRetry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_playback_all:
			// With no subsections nothing plays and the button stays enabled. Otherwise the chain
			// starts at the first subsection, and the button stays disabled until playNextOrFinish
			// passes the last one, so a second tap cannot start a parallel chain.
			if (subsections != null && subsections.size() > 0) {
				currentIndex = 0;
				btnPlaybackAll.setBackgroundResource(R.mipmap.ic_playback_disable);
				btnPlaybackAll.setEnabled(false);
				playSubsection(subsections.get(currentIndex).index);
			}

			break;
		case R.id.btn_retry:
			// The Practice goes back under the same ARGS_PRACTICE key this screen read it from,
			// and finish removes the score screen from the back stack.
			String json = JsonHelper.getInstance().toJson(practice);
			Intent intent = new Intent(this, ChallengeActivity.class);
			intent.putExtra("ARGS_PRACTICE", json);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void showResult() {
		adapter.setData(scores);

		// Star bands: above 90 gives three stars, 76 to 90 two, 61 to 75 one, and 60 or less none
		// with the failure text. For example, 76 shows two stars, while opponentPercentText uses
		// its own ten-point bands and reports 70 to 79 percent.
		int score = averageScore();
		scoreText.setText(String.valueOf(score));

		if (score > 90) {
			showStars(3);
			bgScore.setBackgroundResource(R.mipmap.bg_high_score);
			scoreDescText.setText("非常棒");
			beatDescText.setText(opponentPercentText(score));
		} else if (score > 75) {
			showStars(2);
			bgScore.setBackgroundResource(R.mipmap.bg_medium_score);
			scoreDescText.setText("继续努力");
			beatDescText.setText(opponentPercentText(score));
		} else if (score > 60) {
			showStars(1);
			bgScore.setBackgroundResource(R.mipmap.bg_medium_score);
			scoreDescText.setText("继续努力");
			beatDescText.setText(opponentPercentText(score));
		} else {
			showStars(0);
			bgScore.setBackgroundResource(R.mipmap.bg_low_score);
			scoreDescText.setText("闯关失败");
			beatDescText.setText(opponentPercentText(score));
		}
	}

	/**
	 * The Random is seeded with the score, so the same score always yields the same percent. Each
	 * ten-point band maps into its own range: 85 gives 80 plus nextInt(10), so 80 to 89; 5 gives 0
	 * to 9; a score of 0 or below leaves percent at 0.
	 */
	private String opponentPercentText(long score) {
		Random r = new Random(score);

		int percent = 0;
		if (score > 90) {
			percent = 90 + r.nextInt(10);
		} else if (score > 80) {
			percent = 80 + r.nextInt(10);
		} else if (score > 70) {
			percent = 70 + r.nextInt(10);
		} else if (score > 60) {
			percent = 60 + r.nextInt(10);
		} else if (score > 50) {
			percent = 50 + r.nextInt(10);
		} else if (score > 40) {
			percent = 40 + r.nextInt(10);
		} else if (score > 30) {
			percent = 30 + r.nextInt(10);
		} else if (score > 20) {
			percent = 20 + r.nextInt(10);
		} else if (score > 10) {
			percent = 10 + r.nextInt(10);
		} else if (score > 0) {
			percent = r.nextInt(10);
		}
		return percent + "%的对手";
	}

	/**
	 * Fills stars left to right for counts 0 to 3; any other count leaves the stars as they were.
	 */
	private void showStars(int starCount) {
		switch (starCount) {
		case 1:
			ivStar1.setBackgroundResource(R.mipmap.ic_star);
			ivStar2.setBackgroundResource(R.mipmap.ic_star_empty);
			ivStar3.setBackgroundResource(R.mipmap.ic_star_empty);
			break;
		case 2:
			ivStar1.setBackgroundResource(R.mipmap.ic_star);
			ivStar2.setBackgroundResource(R.mipmap.ic_star);
			ivStar3.setBackgroundResource(R.mipmap.ic_star_empty);
			break;
		case 3:
			ivStar1.setBackgroundResource(R.mipmap.ic_star);
			ivStar2.setBackgroundResource(R.mipmap.ic_star);
			ivStar3.setBackgroundResource(R.mipmap.ic_star);
			break;

		case 0:
			ivStar1.setBackgroundResource(R.mipmap.ic_star_empty);
			ivStar2.setBackgroundResource(R.mipmap.ic_star_empty);
			ivStar3.setBackgroundResource(R.mipmap.ic_star_empty);
			break;

		default:
			break;

		}
	}

	/**
	 * Position in subsections of the clip now playing; onClick resets it and playNextOrFinish
	 * advances it.
	 */
	int currentIndex = 0;
	long timestamp = 0;

	/**
	 * Plays the recorded wav for the given subsection index, if the file exists, then moves on to
	 * the next subsection. The completion callback goes through runOnMainThread because it touches
	 * views, which Android allows only on the main thread.
	 */
	final void playSubsection(int index) {
		// The path comes from the subsection's own index via ChallengeActivity.getWavPath; a
		// subsection with no recording is skipped at once rather than stopping the chain.
		String path = ChallengeActivity.getWavPath(index);
		if (FileUtils.isFileExists(path)) {
			AudioPlayer.play(path, new Runnable() {
				@Override
				public void run() {
				}
			},

			new Runnable() {
				@Override
				public void run() {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							playNextOrFinish();
						}
					});
				}
			});

		} else {
			playNextOrFinish();
		}
	}

	/**
	 * With three subsections, after the third clip currentIndex becomes 3, which is not below 3,
	 * so the icon and button come back; the chain also stops once the activity is finishing.
	 */
	private void playNextOrFinish() {
		currentIndex++;
		if (!isFinishing() && subsections != null && currentIndex < subsections.size()) {
			playSubsection(subsections.get(currentIndex).index);
		} else {
			btnPlaybackAll.setBackgroundResource(R.mipmap.ic_playback);
			btnPlaybackAll.setEnabled(true);
		}
	}
}

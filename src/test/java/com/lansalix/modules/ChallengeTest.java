/*
 * Runs one practice challenge end to end: with the backend rule serving a practice of two
 * subsections, it opens the practice, starts the challenge and waits for the score screen. It then
 * checks the recorded audio and the score shown.
 */
package com.lansalix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.R;
import com.lansalix.modules.pronounce.ChallengeActivity;
import com.lansalix.modules.pronounce.PracticeActivity;
import com.lansalix.modules.pronounce.ScoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

@RunWith(AppTestRunner.class)
public class ChallengeTest {
	/**
	 * The practice served has two subsections, so the challenge records two of them.
	 */
	@Rule
	public final CourseHost.Backend backend = new CourseHost.Backend();

	@Test
	public void challengeRecordsEverySubsectionAndOpensTheScore() throws Exception {
		PracticeActivity practice = CourseHost.openPractice();
		practice.findViewById(R.id.tv_challenge).performClick();
		// The countdown and both recordings run in real time before the score screen starts.
		ChallengeActivity challenge = CourseHost.next(practice, ChallengeActivity.class);

		// countdown, then both subsections recorded in turn, then the score screen
		ScoreActivity score = CourseHost.next(challenge, ScoreActivity.class);
		assertTrue(challenge.isFinishing());
		// The second subsection's recording must be longer than 16044 bytes.
		assertTrue(new File(ChallengeActivity.getWavPath(2)).length() > 44 + 16000);
		assertEquals("100", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("非常棒", ((TextView) score.findViewById(R.id.tv_score_desc)).getText().toString());
		ListView words = (ListView) score.findViewById(R.id.list);
		// The score list must show five rows.
		assertEquals(1 + 4, words.getAdapter().getCount());
	}
}

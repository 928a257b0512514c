/*
 * Tests the matching quiz stop end to end: loading, dropping propositions onto options, saving and
 * restoring the game, and the answer screen. loadQuiz builds the quiz from PNG assets whose usage
 * names tie each proposition to an option; started waits until the fragment has loaded, drop
 * replays a long press on a proposition followed by a drag onto an option, and color reads an
 * option's background as the verdict.
 */
package com.aldenor.orpheodroidui.stop.draganddrop;

import static com.aldenor.orpheodroidui.TestTours.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.aldenor.orpheodroidui.*;
import com.aldenor.orpheodroidui.scenarios.*;
import com.aldenor.orpheodroidui.stop.*;
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.*;
import com.aldenor.orpheodroidui.stop.draganddrop.view.answer.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;
import java.io.*;
import java.nio.file.*;
import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class MatchingQuizTest {

    /** A quiz stop: options 1 to 3; propositions right on options 2, 1 and 3, in that order. */
    static void loadQuiz(String... properties) throws Exception {
        File dir = Files.createTempDirectory("quiz").toFile();
        StringBuilder refs = new StringBuilder(), assets = new StringBuilder();
        // Propositions are listed 2, 1, 3, so answer row 0 belongs on option row 1, row 1 on
        // option row 0 and row 2 on option row 2, which the drops below rely on.
        String[][] all = {asset(dir, "o1", "matching_option_1"), asset(dir, "o2", "matching_option_2"), asset(dir, "o3", "matching_option_3"),
                asset(dir, "p2", "matching_proposition_2"), asset(dir, "p1", "matching_proposition_1"), asset(dir, "p3", "matching_proposition_3"),
                asset(dir, "audio", "matching_audio")};
        for (String[] a : all) {
            refs.append(a[0]);
            assets.append(a[1]);
        }
        // stop() serves only to render the property set, which is cut out and placed in a stop
        // element that also carries the asset references.
        String props = stop("q", "", "", properties);
        props = props.substring(props.indexOf("<PropertySet>"), props.indexOf("</Stop>"));
        load("", "<Stop id=\"q\" view=\"Poi QUIZZ (Matching)\"><Title>Quiz</Title>" + props + refs + "</Stop>" + assets);
        // Gives Robolectric's media player a 60000 ms duration for the path the audio asset is
        // expected at, under assets in the external files dir; the asset keeps its .png name.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "assets/audio.png").getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static RecyclerView options(StopActivity a) {
        return a.findViewById(R.id.optionsRecyclerView);
    }

    private static RecyclerView answers(StopActivity a) {
        return a.findViewById(R.id.answersRecyclerView);
    }

    private static StopActivity started(ActivityController<StopActivity> controller) throws Exception {
        StopActivity activity = controller.get();
        // Ready once the progress bar is gone and all three options are laid out.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE && options(activity).getChildCount() == 3);
        return activity;
    }

    private static void drop(StopActivity activity, int answer, int option) {
        // The long press starts the drag, and both drag events carry the proposition's row as
        // local state.
        assertTrue(answers(activity).getChildAt(answer).performLongClick());
        View target = options(activity).getChildAt(option);
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(answer).build());
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(answer).build());
    }

    private static int color(StopActivity activity, int option) {
        return ((ColorDrawable) options(activity).getChildAt(option).getBackground()).getColor();
    }

    @Test
    public void rightAndWrongDropsThenVictory() throws Exception {
        loadQuiz("matching_question=Who painted what?");
        ActivityController<StopActivity> controller = Robolectric.buildActivity(StopActivity.class, stopIntent("q")).setup();
        StopActivity activity = started(controller);
        assertEquals("Who painted what?", ((TextView) activity.findViewById(R.id.questionTextView)).getText().toString());
        assertNotNull(((ImageView) ((ViewGroup) options(activity).getChildAt(2)).getChildAt(0)).getDrawable());
        assertEquals(3, answers(activity).getChildCount());

        drop(activity, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A right drop paints the option 0xFF00FF00, opaque green.
        assertEquals(0xFF00FF00, color(activity, 1));

        drop(activity, 1, 2);
        OptionsAdapter adapter = (OptionsAdapter) options(activity).getAdapter();
        // The wrong drop is judged at once, before the looper runs; after idling, the answer is
        // cleared, the colour reset to 0 and the proposition shown again, and the game goes on
        // since no lose text is set.
        assertEquals(Boolean.FALSE, adapter.getOptions().get(2).getResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adapter.getOptions().get(2).getAnswer());
        assertEquals(0, color(activity, 2));
        assertEquals(View.VISIBLE, answers(activity).getChildAt(1).getVisibility());
        assertFalse(activity.isFinishing());

        // Three seconds pass before recreate, so that the position saved afterwards can be
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.recreate();
        activity = started(controller);
        // The restored game keeps the right match on option 1 and proposition 0 hidden.
        assertEquals(0xFF00FF00, color(activity, 1));
        assertEquals(View.GONE, answers(activity).getChildAt(0).getVisibility());
        Bundle state = new Bundle();
        activity.getSupportFragmentManager().findFragmentById(R.id.stop_content).onSaveInstanceState(state);
        // PreviousPosition is expected to reach at least 3000 after the 3 s the clock moved above.
        assertTrue(state.getInt("PreviousPosition") >= 3000);

        // The two remaining right drops complete the matching and open the answer screen as a
        // victory for stop q, finishing the quiz.
        drop(activity, 1, 0);
        drop(activity, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopMatchingAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(answer.getBooleanExtra("VICTORY", false));
        assertEquals("q", answer.getStringExtra(StopFragment.ARG_STOP_ID));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongDropEndsTheGameWhenDefeatIsSet() throws Exception {
        // Setting quizz_lose_text makes a single wrong drop a defeat.
        loadQuiz("quizz_lose_text=Lost");
        StopActivity activity = started(Robolectric.buildActivity(StopActivity.class, stopIntent("q")).setup());
        drop(activity, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertFalse(answer.getBooleanExtra("VICTORY", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPropositionReleasedOverNoTargetComesBack() throws Exception {
        loadQuiz();
        StopActivity activity = started(Robolectric.buildActivity(StopActivity.class, stopIntent("q")).setup());
        assertTrue(answers(activity).getChildAt(0).performLongClick());
        View wrapper = activity.findViewById(R.id.wrapperRelativeLayout);
        // A drag that starts and ends on the wrapper, with no drop on any option.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED}) {
            wrapper.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(0).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The proposition hidden for the drag is shown again.
        assertEquals(View.VISIBLE, answers(activity).getChildAt(0).getVisibility());
    }

    /**
     * Opens the answer screen directly, for a victory or a defeat: the theme gives the
     * right-answer banner colour, the stop gives the texts, an image and points, and its lose
     * points are not a number.
     */
    private StopActivity answer(boolean victory) throws Exception {
        String[] image = asset(Files.createTempDirectory("answer").toFile(), "win", "matching_answer_image");
        load("<PropertySet><Property name=\"theme_quizz_color_banner_right_answer\">#0000FF</Property></PropertySet>", "",
                "<Stop id=\"q\" view=\"Poi QUIZZ (Matching)\"><Title>Quiz</Title><PropertySet>"
                        + "<Property name=\"matching_answer_text\">Well done</Property><Property name=\"matching_answer_message\">Bravo</Property>"
                        + "<Property name=\"matching_answer_points\">10</Property><Property name=\"quizz_lose_text\">Lost</Property>"
                        + "<Property name=\"quizz_lose_points\">many</Property></PropertySet>" + image[0] + "</Stop>" + image[1]);
        return Robolectric.buildActivity(StopMatchingAnswerActivity.class,
                StopMatchingAnswerFragment.Companion.getCallingIntent(RuntimeEnvironment.getApplication(), "q").putExtra("VICTORY", victory))
                .setup().get();
    }

    private static String text(StopActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void victoryShowsTheAnswerAndAddsThePoints() throws Exception {
        StopActivity activity = answer(true);
        assertEquals("Well done", text(activity, R.id.answerTextView));
        assertEquals("Bravo", text(activity, R.id.answerMessageTextView));
        // The theme's banner colour #0000FF becomes 0xFF0000FF on the message's background.
        assertEquals(0xFF0000FF, ((ColorDrawable) activity.findViewById(R.id.answerMessageTextView).getBackground()).getColor());
        ImageView image = activity.findViewById(R.id.answerImageView);
        waitFor(() -> image.getDrawable() != null);
        TextView score = activity.getOrpheoActionBar().getScoreView();
        assertEquals(View.VISIBLE, score.getVisibility());
        assertEquals("10", score.getText().toString());
        // The score is read once the old instance is destroyed by recreate, when ScenarioManager
        // is expected to hold the 10 points for tour t.
        activity.recreate();
        waitFor(activity::isDestroyed);
        assertEquals(10, ScenarioManager.getScore(activity, "t"));
    }

    @Test
    public void defeatShowsTheLoseTextAndIgnoresPointsThatAreNotANumber() throws Exception {
        StopActivity activity = answer(false);
        assertEquals("Lost", text(activity, R.id.answerTextView));
        // On defeat the message has no banner and the score view stays hidden, since "many" is not
        // a number.
        assertNull(activity.findViewById(R.id.answerMessageTextView).getBackground());
        assertEquals(View.GONE, activity.getOrpheoActionBar().getScoreView().getVisibility());
    }
}

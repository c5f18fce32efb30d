package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Parental verification: its entry screen and the quiz. */
@RunWith(RobolectricTestRunner.class)
public class ParentalActivityTest extends AppTest {

    private static final int[] ANSWERS = {R.id.activity_parental_btn_answer1, R.id.activity_parental_btn_answer2,
            R.id.activity_parental_btn_answer3, R.id.activity_parental_btn_answer4, R.id.activity_parental_btn_answer5};

    /** Settings, "Set up a toy": without consent on the server, toy setup sends the user here. */
    static ParentalActivity parentalFromToySetup(AppTest run, ToymailActivity home) {
        SetupToyStep1Actvity setup = run.fromSettings(home, R.id.settings_item_setup_toy);
        run.waitFor(setup::isFinishing);
        return run.next(setup);
    }

    @Test
    public void toySetupWithoutConsentOpensVerification() {
        ParentalActivity parental = parentalFromToySetup(this, inbox("pat"));
        assertEquals(ParentalQuestionActivity.class.getName(), startedBy(parental, R.id.activity_parental_btn_start));
        assertEquals(VerifyTransactionActivity.class.getName(), startedBy(parental, R.id.activity_parental_btn_verify_transaction));
    }

    @Test
    public void quizScoresRightAndWrongAnswers() {
        ParentalQuestionActivity quiz = openQuiz();
        Map<String, String> key = answerKey(quiz);
        String first = question(quiz);
        quiz.findViewById(R.id.activity_parental_btn_next).performClick();
        assertEquals(quiz.getString(R.string.error_answer_question), ShadowToast.getTextOfLatestToast());
        assertEquals(first, question(quiz));

        for (int i = 1; i <= 5; i++) {
            String right = key.get(question(quiz));
            answer(quiz, i == 3 ? wrong(quiz, right) : right);
            quiz.findViewById(R.id.activity_parental_btn_next).performClick();
        }
        AlertDialog failed = dialog();
        assertTrue(failed.isShowing());
        assertEquals(quiz.getString(R.string.too_many_incorrect),
                ((TextView) failed.findViewById(R.id.dialog_parental_failed_tv_heading)).getText().toString());
        click(failed, R.id.dialog_parental_failed_btn_try_again);
        assertFalse(failed.isShowing());

        answerAll(quiz);
        ParentalConsentActivity consent = next(quiz);
        assertEquals("questions", consent.getIntent().getStringExtra("method"));
    }

    @Test
    public void failedQuizOffersTheCardInstead() {
        ParentalQuestionActivity quiz = openQuiz();
        Map<String, String> key = answerKey(quiz);
        for (int i = 1; i <= 5; i++) {
            answer(quiz, wrong(quiz, key.get(question(quiz))));
            quiz.findViewById(R.id.activity_parental_btn_next).performClick();
        }
        click(dialog(), R.id.activity_parental_btn_verify_transaction);
        assertTrue(quiz.isFinishing());
        assertEquals(VerifyTransactionActivity.class.getName(), started(quiz));
    }

    private ParentalQuestionActivity openQuiz() {
        ParentalActivity parental = parentalFromToySetup(this, inbox("pat"));
        parental.findViewById(R.id.activity_parental_btn_start).performClick();
        return next(parental);
    }

    /** Answers the five questions right, each after its number shows, and goes on. */
    static void answerAll(ParentalQuestionActivity quiz) {
        Map<String, String> key = answerKey(quiz);
        for (int i = 1; i <= 5; i++) {
            assertEquals("Question " + i, ((TextView) quiz.findViewById(R.id.nav_title)).getText().toString());
            answer(quiz, key.get(question(quiz)));
            quiz.findViewById(R.id.activity_parental_btn_next).performClick();
        }
    }

    private String startedBy(ParentalActivity parental, int button) {
        parental.findViewById(button).performClick();
        return started(parental);
    }

    private static String question(ParentalQuestionActivity quiz) {
        return ((TextView) quiz.findViewById(R.id.activity_parental_question_tv_question)).getText().toString();
    }

    /** Taps the option with this text, or types it when the question has no options. */
    private static void answer(ParentalQuestionActivity quiz, String text) {
        EditText typed = quiz.findViewById(R.id.fragment_parental_question_et_answer);
        if (typed.isShown()) {
            typed.setText(text);
            return;
        }
        for (int id : ANSWERS) {
            Button option = quiz.findViewById(id);
            if (option.getText().toString().equalsIgnoreCase(text)) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** An answer other than the right one: another option, or a typed wrong number. */
    private static String wrong(ParentalQuestionActivity quiz, String right) {
        if (quiz.findViewById(R.id.fragment_parental_question_et_answer).isShown()) return right + "1";
        for (int id : ANSWERS) {
            String option = ((Button) quiz.findViewById(id)).getText().toString();
            if (!option.equalsIgnoreCase(right)) return option;
        }
        throw new AssertionError();
    }

    /** Question text to right answer, from the app's own questions asset. */
    private static Map<String, String> answerKey(ParentalQuestionActivity quiz) {
        try (InputStream in = quiz.getAssets().open("questions.json")) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("questions");
            Map<String, String> key = new HashMap<>();
            for (int i = 0; i < all.length(); i++) {
                key.put(all.getJSONObject(i).getString("question"), all.getJSONObject(i).getString("correctOption"));
            }
            assertNotEquals(0, key.size());
            return key;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

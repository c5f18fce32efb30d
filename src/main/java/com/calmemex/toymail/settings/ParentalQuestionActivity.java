/*
 * Runs a five-question parental quiz before consent. Multiple-choice questions show on five answer
 * buttons and free-text questions take typed input. QuestionLoader supplies the questions, and the
 * Next handler in onClick advances the shared state of currentIndex, currentQuestion and the
 * answers array, which showCurrentQuestion then redraws. After the fifth answer, all-correct
 * answers open ParentalConsentActivity for a result, and a RESULT_OK from it is passed back to
 * this screen's caller. Any wrong answer shows a dialog offering a fresh set of questions or
 * transaction verification.
 */
package com.calmemex.toymail.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Question;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.QuestionLoader;
import com.calmemex.toymail.util.widget.ToymailAppBar;

import java.util.ArrayList;

public class ParentalQuestionActivity extends AppCompatActivity implements View.OnClickListener {
    private Button nextButton;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Button answerButton5;

    private TextView headingView;
    private TextView questionView;

    private EditText answerInput;

    private LinearLayout answerLayout;

    private ToymailAppBar appBar;

    /**
     * Questions from QuestionLoader; the Next handler reads indexes 0 to 4, so the loader must
     * return at least five.
     */
    private ArrayList<Question> questions;
    private Question currentQuestion;

    /**
     * One stored answer per question index: the chosen option text for multiple choice or the
     * typed text for free input, null until answered.
     */
    private String[] answers = new String[5];
    /**
     * Index of the question on screen; -1 means none has been shown yet, which is the state the
     * first Next click starts from.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_question);
        appBar = (ToymailAppBar) findViewById(R.id.app_bar);
        headingView = (TextView) findViewById(R.id.activity_parental_question_tv_heading);
        questionView = (TextView) findViewById(R.id.activity_parental_question_tv_question);
        answerInput = (EditText) findViewById(R.id.fragment_parental_question_et_answer);
        answerLayout = (LinearLayout) findViewById(R.id.activity_parental_lyt_answer);

        nextButton = (Button) findViewById(R.id.activity_parental_btn_next);
        answerButton1 = (Button) findViewById(R.id.activity_parental_btn_answer1);
        answerButton2 = (Button) findViewById(R.id.activity_parental_btn_answer2);
        answerButton3 = (Button) findViewById(R.id.activity_parental_btn_answer3);
        answerButton4 = (Button) findViewById(R.id.activity_parental_btn_answer4);
        answerButton5 = (Button) findViewById(R.id.activity_parental_btn_answer5);

        Typeface tf = FontsHolder.Fonts.getMediumTypeface();
        headingView.setTypeface(tf);
        questionView.setTypeface(tf);
        answerInput.setTypeface(tf);
        answerButton1.setTypeface(tf);
        answerButton2.setTypeface(tf);
        answerButton3.setTypeface(tf);
        answerButton4.setTypeface(tf);
        answerButton5.setTypeface(tf);
        nextButton.setTypeface(tf);

        nextButton.setOnClickListener(this);
        answerButton1.setOnClickListener(this);
        answerButton2.setOnClickListener(this);
        answerButton3.setOnClickListener(this);
        answerButton4.setOnClickListener(this);
        answerButton5.setOnClickListener(this);

        appBar.setListener(new ToymailAppBar.NavigationListener() {
            @Override
            public void onBackClicked() {
                ParentalQuestionActivity.this.onBackPressed();
            }

            @Override
            public void onRightClicked() {

            }
        });

        QuestionLoader loader = new QuestionLoader();
        // Questions must be loaded before the simulated Next click below, which reads
        // questions.get(0).
        questions = loader.loadQuestions(this);

        // Shows the first question
        nextButton.callOnClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_parental_btn_next) {
            // Typed answers are saved only when Next is pressed and only if the field is
            // non-empty, so an empty field leaves any earlier stored answer in place.
            if (currentQuestion != null && !currentQuestion.isObjective()) {
                if (!(TextUtils.isEmpty(answerInput.getText()))) {
                    answers[currentIndex] = answerInput.getText().toString();
                }
            }

            // The -1 test exempts the initial simulated click, when no question is on screen yet
            // and answers has no entry to check.
            if (currentIndex != -1 && TextUtils.isEmpty(answers[currentIndex])) {
                Toast.makeText(this, R.string.error_answer_question, Toast.LENGTH_LONG).show();
            } else {
                // At the last index the quiz is judged instead of advanced. Example: with answers
                // stored for indexes 0 to 4, Next at index 4 calls allAnswersCorrect, and the
                // increment below is skipped because 4 is not below 4.
                if (currentIndex == 4) {
                    if (allAnswersCorrect()) {
                        openConsent();
                    } else {
                        showTooManyIncorrectDialog();
                    }
                }
                // Advances by one and draws the next question, from -1 to 0 on the first call and
                // up to 4 at most.
                if (currentIndex >= -1 && currentIndex < 4) {
                    currentIndex++;
                    currentQuestion = this.questions.get(currentIndex);
                    showCurrentQuestion();
                }
            }
        } else if (v.getId() == R.id.activity_parental_btn_answer1) {
            // Option buttons store the option text, not its position, and allAnswersCorrect
            // compares that text with each question's correct option.
            answers[currentIndex] = currentQuestion.getOptions()[0];
            highlightOption(1);
        } else if (v.getId() == R.id.activity_parental_btn_answer2) {
            answers[currentIndex] = currentQuestion.getOptions()[1];
            highlightOption(2);
        } else if (v.getId() == R.id.activity_parental_btn_answer3) {
            answers[currentIndex] = currentQuestion.getOptions()[2];
            highlightOption(3);
        } else if (v.getId() == R.id.activity_parental_btn_answer4) {
            answers[currentIndex] = currentQuestion.getOptions()[3];
            highlightOption(4);
        } else if (v.getId() == R.id.activity_parental_btn_answer5) {
            answers[currentIndex] = currentQuestion.getOptions()[4];
            highlightOption(5);
        }
    }

    private void showCurrentQuestion() {
        if (currentQuestion != null) {
            // One-based number for the app bar title, e.g. index 0 is shown as Question 1.
            int currentQuestionIndex = currentIndex + 1;

            // Clears any highlight left from the previous question before a stored answer, if any,
            // is highlighted again below.
            highlightOption(0);
            hideKeyboard();

            appBar.setTitle(getString(R.string.question) + " " + currentQuestionIndex);

            if (currentQuestion.isObjective()) {
                headingView.setText(R.string.solve_the_correct_answer_and_click_next);
                answerInput.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                answerButton1.setText(currentQuestion.getOptions()[0]);
                answerButton2.setText(currentQuestion.getOptions()[1]);
                answerButton3.setText(currentQuestion.getOptions()[2]);
                answerButton4.setText(currentQuestion.getOptions()[3]);
                answerButton5.setText(currentQuestion.getOptions()[4]);

                // Restores the highlight by matching the stored answer text against the button
                // labels, ignoring case; if two options share a label, the first one wins.
                if (!TextUtils.isEmpty(answers[currentIndex])) {
                    if (answerButton1.getText().toString().equalsIgnoreCase(answers[currentIndex])) {
                        highlightOption(1);
                    } else if (answerButton2.getText().toString().equalsIgnoreCase(answers[currentIndex])) {
                        highlightOption(2);
                    } else if (answerButton3.getText().toString().equalsIgnoreCase(answers[currentIndex])) {
                        highlightOption(3);
                    } else if (answerButton4.getText().toString().equalsIgnoreCase(answers[currentIndex])) {
                        highlightOption(4);
                    } else if (answerButton5.getText().toString().equalsIgnoreCase(answers[currentIndex])) {
                        highlightOption(5);
                    }
                }
            } else {
                headingView.setText(R.string.solve_the_math_problem_below_and_click_next);
                answerInput.setVisibility(View.VISIBLE);
                // The field is emptied first so that text from the previous free-text question
                // does not carry over when no answer is stored for this one.
                answerInput.setText("");
                answerLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(answers[currentIndex])) {
                    answerInput.setText(answers[currentIndex]);
                    // Puts the cursor at the end of the restored text.
                    answerInput.setSelection(answers[currentIndex].length());
                }
            }

            questionView.setText(currentQuestion.getQuestion());
        }
    }

    // 0 clears the highlight, 1 to 5 highlights that answer button
    private void highlightOption(int option) {
        // Every button is reset to grey with dark text first, so at most one button ends up pink.
        answerButton1.setBackgroundResource(R.drawable.drawable_button_grey);
        answerButton2.setBackgroundResource(R.drawable.drawable_button_grey);
        answerButton3.setBackgroundResource(R.drawable.drawable_button_grey);
        answerButton4.setBackgroundResource(R.drawable.drawable_button_grey);
        answerButton5.setBackgroundResource(R.drawable.drawable_button_grey);

        answerButton1.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));
        answerButton2.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));
        answerButton3.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));
        answerButton4.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));
        answerButton5.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray));

        switch (option) {
            case 1:
                answerButton1.setBackgroundResource(R.drawable.drawable_button_pink);
                answerButton1.setTextColor(Color.WHITE);
                break;
            case 2:
                answerButton2.setBackgroundResource(R.drawable.drawable_button_pink);
                answerButton2.setTextColor(Color.WHITE);
                break;
            case 3:
                answerButton3.setBackgroundResource(R.drawable.drawable_button_pink);
                answerButton3.setTextColor(Color.WHITE);
                break;
            case 4:
                answerButton4.setBackgroundResource(R.drawable.drawable_button_pink);
                answerButton4.setTextColor(Color.WHITE);
                break;
            case 5:
                answerButton5.setBackgroundResource(R.drawable.drawable_button_pink);
                answerButton5.setTextColor(Color.WHITE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the answer field's window token.
        inputManager.hideSoftInputFromWindow(
                (this.answerInput.getWindowToken()), 0);
    }

    private boolean allAnswersCorrect() {
        if (questions != null && answers != null) {
            for (int i = 0; i < questions.size(); i++) {
                // The comparison ignores case, and a null answer never matches because
                // equalsIgnoreCase returns false for null. Example: a correct option Blue matches
                // a stored blue.
                if (!questions.get(i).getCorrectOption().equalsIgnoreCase(answers[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    private void openConsent() {
        Intent intent = new Intent(this, ParentalConsentActivity.class);
        // ParentalConsentActivity sends this method extra to the server with the consent.
        intent.putExtra("method", "questions");
        // This request code must match the check in onActivityResult for the consent result to be
        // forwarded.
        startActivityForResult(intent, 342);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 342) {
            if (resultCode == RESULT_OK) {
                // Forwarding RESULT_OK lets ParentalActivity, which started this screen for a
                // result, close as well. Any other result keeps the quiz open.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showTooManyIncorrectDialog() {
        View layout = View.inflate(this, R.layout.dialog_parental_failed, null);
        // Reuses the dialog_parental_failed layout with a try-again button and an underlined
        // verify-transaction link.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        TextView heading = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_heading);
        heading.setText(R.string.too_many_incorrect);
        heading.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        TextView message = (TextView) layout.findViewById(R.id.dialog_parental_failed_tv_message);
        message.setText(R.string.let_s_try_again);
        message.setTypeface(FontsHolder.Fonts.getMediumTypeface());

        Button tryAgain = (Button) layout.findViewById(R.id.dialog_parental_failed_btn_try_again);
        tryAgain.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again resets all quiz state and reloads the questions, so the quiz restarts
                // from question 1 with empty answers.
                currentIndex = -1;
                currentQuestion = null;
                answers = new String[5];
                QuestionLoader loader = new QuestionLoader();
                questions = loader.loadQuestions(ParentalQuestionActivity.this);

                // Runs with currentIndex at -1, so the empty-answer check is skipped and index 0
                // is shown.
                nextButton.callOnClick();
                dialog.dismiss();
            }
        });

        TextView verifyTransactionButton = (TextView) layout.findViewById(R.id.activity_parental_btn_verify_transaction);
        verifyTransactionButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        verifyTransactionButton.setPaintFlags(verifyTransactionButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        verifyTransactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentalQuestionActivity.this, VerifyTransactionActivity.class);
                // Started without a result, after which this screen finishes. ParentalActivity
                // then gets RESULT_CANCELED for the quiz and stays open behind
                // VerifyTransactionActivity.
                startActivity(intent);
                ParentalQuestionActivity.this.finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

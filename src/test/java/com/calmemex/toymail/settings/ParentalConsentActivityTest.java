package com.calmemex.toymail.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.ToymailActivity;
import com.calmemex.toymail.api.ApiCall;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.settings.toysetuppresteps.SetupToyPreStepsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Giving parental consent, after the quiz, and where the app goes on from there. */
@RunWith(RobolectricTestRunner.class)
public class ParentalConsentActivityTest extends AppTest {

    @Test
    public void consentIsSavedThenToySetupStarts() {
        ToymailActivity home = inbox("pat");
        ParentalQuestionActivity quiz = passedQuiz(home);
        ParentalConsentActivity consent = next(quiz);
        WebView page = consent.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("consent"));

        consent.findViewById(R.id.activity_parental_consent_btn_agree).performClick();
        waitFor(() -> headingOf(dialog()).equals(consent.getString(R.string.consent_done)));
        assertTrue(consentOnServer());
        click(dialog(), R.id.dialog_parental_failed_btn_try_again); // "Start setup"

        assertTrue(consent.isFinishing());
        Intent setup = shadowOf(consent).getNextStartedActivity();
        assertEquals(SetupToyStep1Actvity.class.getName(), setup.getComponent().getClassName());
        assertTrue((setup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        returnResult(consent, quiz);
        assertTrue(quiz.isFinishing());
        returnResult(quiz, parental);
        assertTrue(parental.isFinishing()); // verification is left behind

        SetupToyStep1Actvity wifiStep = org.robolectric.Robolectric.buildActivity(SetupToyStep1Actvity.class, setup).setup().get();
        waitFor(() -> wifiStep.findViewById(R.id.button_next) != null);
        assertFalse(wifiStep.isFinishing());
        assertEquals(SetupToyPreStepsActivity.class.getName(), started(wifiStep));
    }

    @Test
    public void declinedOrPostponedConsent() {
        ToymailActivity home = inbox("pat");
        ParentalConsentActivity consent = next(passedQuiz(home));
        consent.findViewById(R.id.activity_parental_consent_btn_dnt_agree).performClick();
        AlertDialog declined = dialog();
        assertEquals(consent.getString(R.string.we_need_consent), headingOf(declined));
        click(declined, R.id.dialog_parental_failed_btn_try_again); // "Go back"
        assertFalse(declined.isShowing());
        assertFalse(consent.isFinishing());
        assertFalse(consentOnServer());

        consent.findViewById(R.id.activity_parental_consent_btn_agree).performClick();
        waitFor(() -> headingOf(dialog()).equals(consent.getString(R.string.consent_done)));
        dialog().cancel(); // back on the "consent given" dialog
        idle();
        assertEquals(ToymailActivity.class.getName(), started(consent));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
    }

    private ParentalActivity parental;

    /** Toy setup without consent, then the quiz answered right: the quiz has opened consent. */
    private ParentalQuestionActivity passedQuiz(ToymailActivity home) {
        parental = ParentalActivityTest.parentalFromToySetup(this, home);
        parental.findViewById(R.id.activity_parental_btn_start).performClick();
        ParentalQuestionActivity quiz = next(parental);
        ParentalActivityTest.answerAll(quiz);
        return quiz;
    }

    private boolean consentOnServer() {
        ApiCall<Object> call = new ApiCall<>();
        ToymailApi2.getUserConsent(call);
        return ((Responses.UserConsentResponse) call.get()).ok;
    }

    private static String headingOf(AlertDialog dialog) {
        TextView heading = dialog.findViewById(R.id.dialog_parental_failed_tv_heading);
        return heading == null ? "" : heading.getText().toString();
    }
}

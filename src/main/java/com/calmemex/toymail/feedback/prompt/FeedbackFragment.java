/*
 * Collects a free-text feedback message and sends it to the server. Once the view exists, the skip
 * label and the send button both route clicks to onClick. Skip closes the host activity. Send
 * requires non-empty text, hides the keyboard and calls sendFeedback. sendFeedback checks
 * connectivity, posts the message and, on a positive reply, thanks the user and closes the
 * activity. A negative reply or a failure only shows a toast and leaves the form open for another
 * try.
 */
package com.calmemex.toymail.feedback.prompt;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.ApiError;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onViewCreated and read by onClick, so the send path depends on the view having been
     * created first.
     */
    private EditText feedbackInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.fragment_feedback_tv_heading)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) view.findViewById(R.id.fragment_feedback_tv_bottom)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) view.findViewById(R.id.fragment_feedback_skip)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        // The fragment is the listener for both clickable views, and onClick tells them apart by
        // id.
        view.findViewById(R.id.fragment_feedback_skip).setOnClickListener(this);
        this.feedbackInput = (EditText) view.findViewById(R.id.fragment_feedback_et);
        this.feedbackInput.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) view.findViewById(R.id.fragment_feedback_btn_send)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        view.findViewById(R.id.fragment_feedback_btn_send).setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id. Any id other than skip and send is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_feedback_skip:
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
                return;
            case R.id.fragment_feedback_btn_send:
                // A missing activity and an empty input both end here with the error toast, and
                // nothing is sent. TextUtils.isEmpty treats null and a zero-length text alike.
                if (getActivity() == null || TextUtils.isEmpty(this.feedbackInput.getText())) {
                    Toast.makeText(getActivity(), getString(R.string.error_empty_feedback), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.feedbackInput.getWindowToken(), 0);
                // The text is copied to a String here, so later edits in the field do not change
                // the request already built.
                sendFeedback(this.feedbackInput.getText().toString());
                return;
            default:
                return;
        }
    }

    private void sendFeedback(String message) {
        // With no connection, no request is made and only the short network toast appears.
        if (UiHelper.isNetworkAvailable(getActivity())) {
            ToymailApi2.sendFeedback(message, new ToymailApiCallback<Responses.Ok>() {
                public void onApiSuccess(Responses.Ok ok) {
                    // A reply with ok set to false is not a success. It falls through to the
                    // server-error toast below, and the form stays open.
                    if (ok.ok) {
                        // The fragment may have detached while the request was in flight, so the
                        // activity is checked before showing the toast and finishing.
                        if (FeedbackFragment.this.getActivity() != null) {
                            Toast.makeText(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(R.string.thanks_feedback), Toast.LENGTH_SHORT).show();
                            FeedbackFragment.this.getActivity().finish();
                            return;
                        }
                        return;
                    }
                    // The same detached-fragment check guards the server-error toast.
                    if (FeedbackFragment.this.getActivity() != null) {
                        Toast.makeText(FeedbackFragment.this.getActivity(), ApiError.SERVER.getErrorDescription(), Toast.LENGTH_SHORT).show();
                    }
                }

                // A failure with an empty message shows nothing, so the user simply stays on the
                // form.
                public void onApiFailure(ToymailApiException ex) {
                    if (!TextUtils.isEmpty(ex.getMessage()) && FeedbackFragment.this.getActivity() != null) {
                        Toast.makeText(FeedbackFragment.this.getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.networkErrorShort), Toast.LENGTH_SHORT).show();
        }
    }
}

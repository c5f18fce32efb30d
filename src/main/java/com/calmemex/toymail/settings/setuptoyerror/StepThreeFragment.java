package com.calmemex.toymail.settings.setuptoyerror;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Second pre-pairing step: put the toy into pairing mode. Its button reports to the host through
 * StepThreeListener.
 */
public class StepThreeFragment extends Fragment {
    private StepThreeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_toy_pre_steps_fragment3, container, false);
        Button button = (Button) rootView.findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStepThreeDone();
            }
        });

        ((TextView) rootView.findViewById(R.id.message_title)).setTypeface(FontsHolder.Fonts.getMediumTypeface());
        ((TextView) rootView.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepThreeListener) {
            listener = (StepThreeListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement StepThreeFragment.StepThreeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by SetupToyPreStepsActivity, which moves on to StepFourFragment.
     */
    public interface StepThreeListener {
        void onStepThreeDone();
    }
}

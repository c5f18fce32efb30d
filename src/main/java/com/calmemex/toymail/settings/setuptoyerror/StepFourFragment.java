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
 * Last pre-pairing step: get the Wi-Fi name and password ready. Its button reports to the host
 * through StepFourListener.
 */
public class StepFourFragment extends Fragment {
    private StepFourListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_toy_pre_steps_fragment4, container, false);
        Button button = (Button) rootView.findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowDialog();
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
        if (context instanceof StepFourListener) {
            listener = (StepFourListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement StepFourFragment.StepFourListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by SetupToyPreStepsActivity, which closes the pre-steps and shows the Wi-Fi form.
     */
    public interface StepFourListener {
        void onShowDialog();
    }
}

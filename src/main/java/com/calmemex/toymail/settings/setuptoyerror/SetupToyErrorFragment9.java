/*
 * Asks the user a yes-or-no question after a setup error and reports the answer to the hosting
 * activity. onCreateView inflates the layout and attaches one click handler per button, each
 * calling a different method of the nested listener. onAttach requires the host to implement that
 * listener, and onDetach drops the reference. Unlike the message, the title uses the black
 * typeface, like the buttons.
 */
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

public class SetupToyErrorFragment9 extends Fragment {

    /**
     * Each answer has its own callback, so the host needs no argument to tell the two outcomes
     * apart.
     */
    public interface SetupToyErrorFragment9Listener {
        void onYesClicked();
        void onNoClicked();
    }

    private SetupToyErrorFragment9Listener listener;

    public SetupToyErrorFragment9() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setup_toy_error_fragment9_second_error, container, false);

        // Yes and No get separate anonymous handlers so each maps to exactly one listener method.
        Button buttonYes = (Button) view.findViewById(R.id.button_yes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onYesClicked();
            }
        });

        Button buttonNo = (Button)view.findViewById(R.id.button_no);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNoClicked();
            }
        });

        TextView message = (TextView)view.findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        TextView messageTitle = (TextView)view.findViewById(R.id.message_title);
        messageTitle.setTypeface(FontsHolder.Fonts.getBlackTypeface());


        buttonYes.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        buttonNo.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host missing either method cannot implement the interface at all, so this single check
        // covers both callbacks.
        if (context instanceof SetupToyErrorFragment9Listener) {
            listener = (SetupToyErrorFragment9Listener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToyErrorFragment9.SetupToyErrorListenerFragment9");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }
}

/*
 * Displays a titled setup error with a Done button and reports the tap to the hosting activity via
 * onDoneClicked2. The title and message get the regular typeface and the button the black one. The
 * host reference is taken in onAttach, which rejects hosts lacking the nested listener, and
 * released in onDetach.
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

public class SetupToyErrorFragment8 extends Fragment {

    /**
     * The host must implement this for attachment to succeed; its single method takes no
     * arguments.
     */
    public interface SetupToyErrorFragment8Listener {
        void onDoneClicked2();
    }

    /**
     * Set only while attached; clearing it in onDetach stops the detached fragment from
     * referencing the activity.
     */
    private SetupToyErrorFragment8Listener listener;

    public SetupToyErrorFragment8() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must provide button_done, message and message_title; a missing id would make
        // the following calls throw NullPointerException.
        View view = inflater.inflate(R.layout.setup_toy_error_fragment8, container, false);

        Button buttonDone = (Button)view.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDoneClicked2();
            }
        });

        TextView message = (TextView)view.findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        TextView messageTitle = (TextView)view.findViewById(R.id.message_title);
        messageTitle.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        buttonDone.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SetupToyErrorFragment8Listener) {
            listener = (SetupToyErrorFragment8Listener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToyErrorListenerFragment8.SetupToyErrorListenerFragment8");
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

/*
 * Shows a setup error message with an OK button whose tap is handed to the hosting activity
 * through the nested listener. onAttach takes the host as that listener and throws
 * ClassCastException otherwise. onCreateView wires the button and fonts, and onDetach releases the
 * host reference.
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

public class SetupToyErrorFragment6 extends Fragment {

    /**
     * The framework recreates fragments through this no-argument constructor after a configuration
     * change, so no data is passed in here.
     */
    public SetupToyErrorFragment6() {
        // Required empty public constructor
    }

    public interface SetupToyErrorFragment6Listener {
        void onOkClicked();
    }

    /**
     * Holds the host from onAttach until onDetach; the OK handler calls it directly, so it depends
     * on the fragment being attached when tapped.
     */
    private SetupToyErrorFragment6Listener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_toy_error_fragment6, container, false);

        Button buttonOK = (Button)view.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClicked();
            }
        });

        TextView message = (TextView)view.findViewById(R.id.message);
        // Body text uses the regular typeface while the button uses the black one.
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());


        buttonOK.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SetupToyErrorFragment6Listener) {
            listener = (SetupToyErrorFragment6Listener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToyErrorListenerFragment6.SetupToyErrorListenerFragment6");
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

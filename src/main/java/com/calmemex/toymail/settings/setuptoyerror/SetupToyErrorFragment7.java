/*
 * Shows a setup error screen with a Done button: the view is inflated, fonts are applied to the
 * message and button, and a tap calls onDoneClicked3 on the host. The host is captured in
 * onAttach, which throws if the Context does not implement the nested listener, and it is cleared
 * in onDetach.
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

public class SetupToyErrorFragment7 extends Fragment {

    public interface SetupToyErrorFragment7Listener {
        void onDoneClicked3();
    }

    /**
     * Non-null only between onAttach and onDetach; the click handler relies on being invoked
     * inside that window.
     */
    private SetupToyErrorFragment7Listener listener;

    public SetupToyErrorFragment7() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setup_toy_error_fragment7, container, false);

        Button buttonDone = (Button)view.findViewById(R.id.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries no data; the host decides where the flow goes next.
                listener.onDoneClicked3();
            }
        });

        TextView message = (TextView)view.findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());



        buttonDone.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // instanceof guards the cast so a wrong host gets a descriptive ClassCastException at
        // attach time instead of a bare cast failure.
        if (context instanceof SetupToyErrorFragment7Listener) {
            listener = (SetupToyErrorFragment7Listener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToyErrorListenerFragment7.SetupToyErrorListenerFragment7");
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

/*
 * Shows the first instruction screen, inflated from setup_toy_steps2_fragment1, and passes taps on
 * its next button to the hosting activity through ListenerFragment1.onStep1Next. onAttach requires
 * the host to implement that interface and stores it, and onDetach clears it, so the button only
 * reaches a host while the fragment is attached. The message, the title and the button get their
 * typefaces from FontsHolder.Fonts.
 */
package com.calmemex.toymail.settings.toysetupstep2;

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

public class SetupToyStep1Fragment extends Fragment {
    private ListenerFragment1 listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.setup_toy_steps2_fragment1, container, false);
        Button button = (Button) rootView.findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is null after onDetach() runs, so it is only set while the host is attached
                // through onAttach(Context).
                listener.onStep1Next();
            }
        });

        ((TextView) rootView.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        ((TextView) rootView.findViewById(R.id.message_title)).setTypeface(FontsHolder.Fonts.getMediumTypeface());
        // The three views use three weights of the same font set: regular for the message, medium
        // for the title and black for the button.
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The type check runs at attach time, before any tap can reach the listener, so a host
        // that does not implement the interface fails at once with ClassCastException.
        if (context instanceof ListenerFragment1) {
            listener = (ListenerFragment1) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToySteps2Fragment1.ListenerFragment1");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, listener stays null until onAttach(Context) sets it again.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * The host activity implements this and is called once for each tap on next.
     */
    public interface ListenerFragment1 {
        void onStep1Next();
    }
}

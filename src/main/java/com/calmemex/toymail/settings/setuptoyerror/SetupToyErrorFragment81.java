/*
 * Renders a setup error page with a title, a message, a footer and a Done control, and forwards
 * the Done tap to the host through onDoneClicked. onAttach binds the host as the nested listener
 * or throws, and onDetach unbinds it. onCreateView only inflates the layout, applies the regular
 * typeface to the three texts and wires the click.
 */
package com.calmemex.toymail.settings.setuptoyerror;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class SetupToyErrorFragment81 extends Fragment {

    public interface SetupToyErrorFragment81Listener {
        void onDoneClicked();
    }

    /**
     * Held from onAttach to onDetach; the Done handler depends on the fragment being attached when
     * it fires.
     */
    private SetupToyErrorFragment81Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_toy_error_fragmetn81, container, false);

        // Looked up as a plain View, so only a click listener is set and no typeface is applied to
        // it; any clickable view type in the layout works.
        View done = view.findViewById(R.id.button_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDoneClicked();
            }
        });

        TextView message = (TextView)view.findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());
        TextView messageTitle = (TextView)view.findViewById(R.id.title);
        messageTitle.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        TextView footer = (TextView)view.findViewById(R.id.footer);
        footer.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SetupToyErrorFragment81.SetupToyErrorFragment81Listener) {
            listener = (SetupToyErrorFragment81.SetupToyErrorFragment81Listener) context;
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

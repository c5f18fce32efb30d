package com.calmemex.toymail.cloudapps.dialogs;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Requests;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.cloudapps.activities.AppletUserPickerValueActivity;
import com.calmemex.toymail.databinding.PickerAppletDialogFragment;
import com.calmemex.toymail.databinding.PickerTextViewBinding;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;

/**
 * Lets the parent pick a kid's toy volume from a list of values and saves it to the kid.
 */
public class VolumePickerDialog extends DialogFragment {

    private static final String ARG_KID_ID = "kid_id";
    private static final String ARG_VALUE = "value";
    private static final String ARG_VALUES = "values";

    private PickerAppletDialogFragment binding;
    private String[] values;
    private String selectedValue;

    /**
     * @param kidId    the kid whose volume is set
     * @param volume   the kid's current volume, preselected in the list
     * @param arrayRes the string array of the values offered
     */
    public static VolumePickerDialog newInstance(String kidId, String volume, int arrayRes) {
        VolumePickerDialog dialog = new VolumePickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_KID_ID, kidId);
        args.putString(ARG_VALUE, volume);
        args.putInt(ARG_VALUES, arrayRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.picker_applet_dialog_fragment, container, false);
        values = getResources().getStringArray(getArguments().getInt(ARG_VALUES));
        selectedValue = getArguments().getString(ARG_VALUE);

        binding.dialogTitle.setText(R.string.select_volume);
        binding.dialogTitle.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        // One row per value, between the title and the save button.
        for (final String value : values) {
            PickerTextViewBinding row = DataBindingUtil.inflate(inflater, R.layout.picker_text_view, binding.root, false);
            row.textViewSettings.setText(value);
            row.textViewSettings.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            row.getRoot().setOnClickListener(v -> {
                selectedValue = value;
                showSelection();
            });
            binding.root.addView(row.getRoot(), binding.root.indexOfChild(binding.saveButton));
        }
        showSelection();

        binding.saveButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        binding.saveButton.setOnClickListener(v -> save());
        return binding.getRoot();
    }

    /**
     * Marks the row of the selected value. Values are stored lower case, so they match whatever
     * their case.
     */
    private void showSelection() {
        for (int i = 0; i < binding.root.getChildCount(); i++) {
            PickerTextViewBinding row = DataBindingUtil.getBinding(binding.root.getChildAt(i));
            if (row != null) {
                boolean selected = row.textViewSettings.getText().toString().equalsIgnoreCase(selectedValue);
                row.textViewSettings.setTextColor(ContextCompat.getColor(getContext(),
                        selected ? R.color.primary : R.color.text_dark));
            }
        }
    }

    private void save() {
        final Kid kid = Toymail.realm.where(Kid.class).equalTo("id", getArguments().getString(ARG_KID_ID)).findFirst();
        if (kid == null || selectedValue == null) {
            dismiss();
            return;
        }
        Requests.UpdateKidParams params = new Requests.UpdateKidParams();
        params.setKid(kid);
        params.setVolume(selectedValue.toLowerCase());
        binding.saveButton.setEnabled(false);
        ToymailApi2.updateKid(params, kid, new ToymailApiCallback<Void>() {
            @Override
            public void onApiSuccess(Void result) {
                if (getActivity() instanceof AppletUserPickerValueActivity) {
                    ((AppletUserPickerValueActivity) getActivity()).reloadKids();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onApiFailure(ToymailApiException exception) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    binding.saveButton.setEnabled(true);
                }
            }
        });
    }
}

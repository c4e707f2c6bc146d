/*
 * Shows a dialog in which the user picks one rights-management template, or none, from a spinner,
 * with an optional checkbox to make the choice the default. The static show method stores the
 * current template, the default template id, the template list and the checkbox flag in the
 * fragment arguments, and onCreateDialog builds the spinner from them and preselects the current
 * template. Each spinner selection updates the description text and the checkbox visibility. The
 * OK button reports the chosen template and the checkbox state to the host activity.
 */
package com.zalrenex.maas360.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalrenex.maas360.android.pim.R;
import com.zalrenex.maas360.emailcommon.adrms.RightsManagementTemplate;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ViewIds;

public class ProtectDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemSelectedListener {
    
    /**
     * The host activity must implement this, because onClick casts getActivity() to this type and
     * a host without it fails with ClassCastException when OK is pressed.
     */
    public interface TemplateSelectionListener {
        void onTemplateSelected(RightsManagementTemplate template, boolean setAsDeaultTemplate);
    }

    public Spinner mTemplateSpinner;

    public TextView mDetailsView;

    public CheckBox mDefaultCheckBox;

    /**
     * The values are stored under fixed keys that the methods below read back, so the keys must
     * match. A null template starts the dialog on the none entry.
     */
    public static void show(FragmentManager manager, RightsManagementTemplate template,
            String defaultTemplate, RightsManagementTemplate[] templates, boolean showDeaultCheckbox) {
        ProtectDialogFragment frag = new ProtectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("defaultTemplate", defaultTemplate);
        bundle.putParcelable("template", template);
        bundle.putParcelableArray("templates", templates);
        bundle.putBoolean("showDefaultCheckbox", showDeaultCheckbox);
        frag.setArguments(bundle);
        frag.show(manager, "protectDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RightsManagementTemplate[] templates = CollectionUtils.getParcelableArray(RightsManagementTemplate[].class, getArguments(),
                "templates");
        RightsManagementTemplate selectedTemplate = getArguments()
                .getParcelable("template");
        boolean showDefaultCheckbox = getArguments().getBoolean(
                "showDefaultCheckbox");

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
        aBuilder.setTitle(R.string.protect_dialog_title);
        aBuilder.setPositiveButton(R.string.ok, this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.rights_management_dialog, null);

        mTemplateSpinner = (Spinner) view.findViewById(ViewIds.protect_dialog_spinner);
        mDetailsView = (TextView) view.findViewById(ViewIds.protect_dialog_details);
        mDefaultCheckBox = (CheckBox) view.findViewById(ViewIds.protect_dialog_default_checkbox);

        if (!showDefaultCheckbox) {
            mDefaultCheckBox.setVisibility(View.GONE);
        }

        // Entry 0 is always the none label, so spinner position p maps to templates[p - 1]. With
        // three templates the spinner holds four names.
        List<String> names = new ArrayList<String>();
        names.add(getString(R.string.protect_dialog_none));
        if (templates != null) {
            for (RightsManagementTemplate template : templates) {
                names.add(template.mName);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(R.layout.rights_management_spinner_dropdown);
        mTemplateSpinner.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mTemplateSpinner.setAdapter(adapter);
        mTemplateSpinner.setOnItemSelectedListener(this);
        // Starting at 0 keeps none selected when no current template is given or its id is not in
        // the list.
        mTemplateSpinner.setSelection(0);

        if (selectedTemplate != null && templates != null) {
            // spinner position 0 is "none", so templates start at 1
            int pos = 1;
            // Matching is by mId. If the current template is the second array entry, pos has
            // reached 2 when it matches, and that spinner row is selected.
            for (RightsManagementTemplate template : templates) {
                if (template.mId.equals(selectedTemplate.mId)) {
                    mTemplateSpinner.setSelection(pos);
                    break;
                }
                pos++;
            }
        }

        aBuilder.setView(view);

        // Sets the checkbox for the initial template, and any later selection callback calls this
        // again for the newly chosen row.
        updateDefaultCheckbox(selectedTemplate);

        return aBuilder.create();
    }

    /**
     * Shows the checkbox only when the caller allowed it and the selected template's id differs
     * from the default id. For example, if defaultTemplate equals the selected mId, the checkbox
     * is hidden even when showDefaultCheckbox is true. A null template, the none entry, is
     * compared using a fixed id string instead of an mId.
     */
    public final void updateDefaultCheckbox(RightsManagementTemplate selectedTemplate) {
        String defaultTemplate = getArguments().getString("defaultTemplate");
        boolean showDefaultCheckbox = getArguments().getBoolean(
                "showDefaultCheckbox");
        String selected = "00000000-0000-0000-0000-000000000000";
        if (selectedTemplate != null) {
            selected = selectedTemplate.mId;
        }
        mDefaultCheckBox.setVisibility(showDefaultCheckbox
                && !TextUtils.equals(defaultTemplate, selected) ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RightsManagementTemplate selectedTemplate = null;
        // Only a positive button is registered, so which is not checked. Position 0 leaves
        // selectedTemplate null, which the listener receives as the none choice, and other
        // positions index the array one lower.
        if (mTemplateSpinner.getSelectedItemPosition() != 0) {
            RightsManagementTemplate[] templates = CollectionUtils.getParcelableArray(RightsManagementTemplate[].class, getArguments(),
                    "templates");
            selectedTemplate = templates[mTemplateSpinner
                    .getSelectedItemPosition() - 1];
        }

        ((TemplateSelectionListener) getActivity()).onTemplateSelected(selectedTemplate, mDefaultCheckBox
                .isChecked());
    }
    

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 shows the none description and passes null, so the checkbox is judged against
        // the fixed id used when no template is chosen.
        if (position == 0) {
            mDetailsView.setText(R.string.protect_dialog_none_description);
            updateDefaultCheckbox(null);
        } else {
            RightsManagementTemplate[] templates = CollectionUtils.getParcelableArray(RightsManagementTemplate[].class, getArguments(),
                    "templates");
            RightsManagementTemplate template = templates[position - 1];
            mDetailsView.setText(template.mDescription);
            updateDefaultCheckbox(template);
        }
    }

    /**
     * Required by the interface. The details text and the checkbox keep whatever the last
     * selection set.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

}

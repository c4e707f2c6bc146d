/*
 * Shows a dialog that leads the user from lists of candidate numbers to a phone call, using a
 * four-state machine held in currentState. The main-screen and base-number states list numbers
 * directly. Choosing a base that is not a valid number pair moves to the extension list, and
 * choosing an extension reopens the dialog as a new fragment in the additional-keys state. Every
 * selection is kept in the argument Bundle, which onPause rewrites and onCreate reads back, so a
 * recreated fragment resumes in the same state. Calls go out through callQuickDial, which needs
 * CALL_PHONE and requests it when missing, or through dialNumber, which only opens the dialer.
 */
package unnamed;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QuickDialFragment extends DialogFragment {

    public static final String TAG = "gf0";

    // Dialog states
    private static final int CALLED_FROM_MAIN_SCREEN = 1;
    /**
     * Initial state when standardFormat is false; also entered from the main screen by tapping the
     * entry at selectedIndex.
     */
    private static final int EXTRACTED_BASE_NUMBER = 2;
    /**
     * Entered from the base-number list when the chosen base is not a valid number pair.
     */
    private static final int EXTRACTED_EXTENSION = 3;
    /**
     * Shown in a separate fragment with its own layout, created after an extension or the none
     * entry is chosen.
     */
    private static final int ADDITIONAL_KEYS = 4;
    /**
     * Chooses the starting state in onCreate: true starts on the main screen showing
     * standardFormatList.
     */
    public boolean standardFormat;

    public ArrayList<String> standardFormatList;
    public ArrayList<String> possibleNumbers;
    public ArrayList<String> possibleExtensions;

    public String selectedBase;
    public String selectedExtension;
    public String additionalKeyValue;

    /**
     * Index of the entry that switches the main screen to the base-number list instead of placing
     * a call; addBuildNumberOption sets it to the last item.
     */
    public int selectedIndex;
    /**
     * Set only when the list layout is inflated and null in ADDITIONAL_KEYS, which uses
     * additionalKeyEdit and callContinueView instead.
     */
    public ListView numberList;
    public EditText additionalKeyEdit;
    public TextView callContinueView;
    public int currentState;

    /**
     * Taken from a throwaway TextView so that rows which are not highlighted can be reset to the
     * normal color after recycling.
     */
    public ColorStateList defaultTextColors;
    public int highlightColor;
    /**
     * Text of the no-extension entry; updateExtensionList appends it, and the click handlers
     * recognise it with equals.
     */
    public String noneLabel;

    /**
     * Appends the manual build option only when the last item contains a digit, so a restored list
     * that already ends with the label is not extended again, provided the label has no digit. For
     * example, ["800,,12", "555"] becomes three items with selectedIndex 2. An empty list leaves
     * selectedIndex unchanged.
     */
    public final void addBuildNumberOption() {
        if (!standardFormatList.isEmpty()) {
            int standardItems = standardFormatList.size();
            if (standardFormatList.get(standardItems - 1).matches(".*\\d+.*")) {
                standardFormatList.add(getActivity().getString(R.string.build_number_manually));
            }
            selectedIndex = standardFormatList.size() - 1;
        }
    }

    /**
     * The dial-in numbers found in a message: the standard formats when standardFormat, else the
     * possible numbers with their possible extensions.
     */
    public static QuickDialFragment newInstance(boolean standardFormat, ArrayList<String> standardFormatList,
            ArrayList<String> possibleNumbers, ArrayList<String> possibleExtensions) {
        // These keys match the ones read in onCreate and rewritten in onPause.
        Bundle args = new Bundle();
        args.putBoolean("STANDARD_FORMAT", standardFormat);
        args.putStringArrayList("STANDARD_FORMAT_LIST", standardFormatList);
        args.putStringArrayList("POSSIBLE_NUMBERS_LIST", possibleNumbers);
        args.putStringArrayList("POSSIBLE_EXTENSIONS_LIST", possibleExtensions);
        QuickDialFragment fragment = new QuickDialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads either the original arguments or the values saved by onPause, so the defaults
        // below apply only on first creation.
        standardFormat = getArguments().getBoolean("STANDARD_FORMAT");
        standardFormatList = getArguments().getStringArrayList("STANDARD_FORMAT_LIST");
        addBuildNumberOption();
        possibleNumbers = getArguments().getStringArrayList("POSSIBLE_NUMBERS_LIST");
        possibleExtensions = getArguments().getStringArrayList("POSSIBLE_EXTENSIONS_LIST");
        selectedBase = getArguments().getString("SELECTED_BASE", "");
        selectedExtension = getArguments().getString("SELECTED_EXTENSION", "");
        additionalKeyValue = getArguments().getString("ADDITIONAL_KEY_VALUE", "");
        // Example: standardFormat false with no saved state starts at EXTRACTED_BASE_NUMBER (2).
        currentState = getArguments().getInt("CURRENT_STATE",
                standardFormat ? CALLED_FROM_MAIN_SCREEN : EXTRACTED_BASE_NUMBER);
        defaultTextColors = new TextView(getActivity()).getTextColors();
        highlightColor = getActivity().getResources().getColor(android.R.color.holo_blue_dark);
        noneLabel = getString(R.string.none);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity no dialog can be built, so null is returned.
        if (getActivity() == null) {
            return null;
        }
        View dialogView;
        // The layout decides which view fields are set, and updateState then uses only the views
        // that match currentState.
        if (currentState == ADDITIONAL_KEYS) {
            dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.quickdial_additional_key, null);
            additionalKeyEdit = (EditText) dialogView.findViewById(ViewIds4.additional_key_edit);
            callContinueView = (TextView) dialogView.findViewById(ViewIds4.call_continue);
        } else {
            dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.quickdial_layout, null);
            numberList = (ListView) dialogView.findViewById(ViewIds4.number_list);
        }

        // Fills the views before the dialog exists; getDialog() is still null at this point, so
        // the title comes from the builder below.
        updateState();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (currentState == CALLED_FROM_MAIN_SCREEN) {
            builder.setTitle(getActivity().getResources().getString(R.string.choose_dial_in_number));
        } else if (currentState == EXTRACTED_BASE_NUMBER) {
            builder.setTitle(getActivity().getResources().getString(R.string.choose_base_number));
        } else if (currentState == EXTRACTED_EXTENSION) {
            builder.setTitle(getActivity().getResources().getString(R.string.choose_extension));
        } else if (currentState == ADDITIONAL_KEYS) {
            builder.setTitle(getActivity().getResources().getString(R.string.additional_keys));
        }
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the state into the arguments Bundle rather than savedInstanceState; onCreate reads
        // these keys on recreation, so both places must use the same names.
        Bundle bundle = getArguments();
        bundle.putBoolean("STANDARD_FORMAT", standardFormat);
        bundle.putStringArrayList("STANDARD_FORMAT_LIST", standardFormatList);
        bundle.putStringArrayList("POSSIBLE_NUMBERS_LIST", possibleNumbers);
        bundle.putStringArrayList("POSSIBLE_EXTENSIONS_LIST", possibleExtensions);
        bundle.putString("SELECTED_BASE", selectedBase);
        bundle.putString("SELECTED_EXTENSION", selectedExtension);
        bundle.putString("ADDITIONAL_KEY_VALUE", additionalKeyValue);
        bundle.putInt("CURRENT_STATE", currentState);
    }

    public final void updateState() {
        FileLogger.logInfo(TAG, "Updating state of quickdial " + currentState);
        if (currentState == CALLED_FROM_MAIN_SCREEN) {
            // The null check covers the first call from onCreateDialog; later calls retitle the
            // visible dialog when the state changes in place.
            if (getDialog() != null) {
                getDialog().setTitle(getActivity().getResources().getString(R.string.choose_dial_in_number));
            }
            // The main screen lists standardFormatList, including the manual option appended in
            // onCreate.
            numberList.setAdapter(new QuickDialAdapter(getActivity(), standardFormatList));
        } else if (currentState == EXTRACTED_BASE_NUMBER) {
            if (getDialog() != null) {
                getDialog().setTitle(getActivity().getResources().getString(R.string.choose_base_number));
            }
            numberList.setAdapter(new QuickDialAdapter(getActivity(), possibleNumbers));
        } else if (currentState == EXTRACTED_EXTENSION) {
            if (getDialog() != null) {
                getDialog().setTitle(getActivity().getResources().getString(R.string.choose_extension));
            }
            updateExtensionList();
        } else if (currentState == ADDITIONAL_KEYS) {
            if (getDialog() != null) {
                getDialog().setTitle(getActivity().getResources().getString(R.string.additional_keys));
            }
            // Restores the key text carried in the arguments.
            additionalKeyEdit.setText(additionalKeyValue);
            callContinueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A trailing '#' is dropped, so "4321#" becomes "4321". Empty input calls the
                    // base, plus the extension when one was chosen, with no keys. Input of only
                    // "#" is empty after stripping but still goes on to the join that includes
                    // keys.
                    String keyValue = additionalKeyEdit.getText().toString();
                    if (keyValue != null && keyValue.length() > 0 && keyValue.charAt(keyValue.length() - 1) == '#') {
                        keyValue = keyValue.substring(0, keyValue.length() - 1);
                    } else if (keyValue != null && keyValue.length() == 0) {
                        if (!TextUtils.isEmpty(selectedExtension)) {
                            callQuickDial(DialInNumberParser.joinParts(selectedBase, selectedExtension));
                        } else {
                            callQuickDial(DialInNumberParser.joinParts(selectedBase));
                        }
                        return;
                    }
                    // The extension is included only when one was chosen, so after the none entry
                    // the call joins just the base and the keys.
                    if (!TextUtils.isEmpty(selectedExtension)) {
                        callQuickDial(DialInNumberParser.joinParts(selectedBase, selectedExtension, keyValue));
                    } else {
                        callQuickDial(DialInNumberParser.joinParts(selectedBase, keyValue));
                    }
                }
            });
        }
    }

    public final void updateExtensionList() {
        // Builds a new list so possibleExtensions itself is not modified.
        ArrayList<String> extensionList = new ArrayList<String>();
        extensionList.addAll(possibleExtensions);
        if (possibleNumbers != null) {
            // A possible number also becomes an extension candidate unless it is blank, already
            // listed, or contains ",,," or "+".
            for (String possibleNumber : possibleNumbers) {
                if (!TextUtils.isEmpty(possibleNumber) && !possibleExtensions.contains(possibleNumber)
                        && !possibleNumber.contains(",,,")
                        && !possibleNumber.contains("+")) {
                    extensionList.add(possibleNumber);
                }
            }
        }
        // Removes the chosen base so it cannot be picked as its own extension; List.remove drops
        // only the first occurrence.
        if (!TextUtils.isEmpty(selectedBase)) {
            extensionList.remove(selectedBase);
        }
        // The none entry is added only once. Example: extensions ["55"], numbers ["+18005550100",
        // "9876", "55"] and base "9876" give ["55", noneLabel].
        if (!extensionList.contains(noneLabel)) {
            extensionList.add(noneLabel);
        }
        numberList.setAdapter(new QuickDialAdapter(getActivity(), extensionList));
    }

    /**
     * Caches the three row views in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView numberView;
        public TextView hostKeyView;
        public TextView moreView;
    }

    /**
     * Draws each number row and routes taps by the enclosing fragment's currentState, which is
     * read when the tap happens, not when the row was bound.
     */
    public class QuickDialAdapter extends ArrayAdapter<String> {

        public final Context context;
        public final List<String> items;

        public QuickDialAdapter(Context context, List<String> items) {
            super(context, R.layout.quickdial_number_layout, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated once and then reused, so text size, color and visibility are set
            // again on every bind to clear values left from the previous row.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.quickdial_number_layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.numberView = (TextView) rowView.findViewById(ViewIds4.quick_dial_number);
                // Underlines the number; this is done only on inflation because the paint flag
                // stays with the recycled view.
                viewHolder.numberView.setPaintFlags(viewHolder.numberView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.hostKeyView = (TextView) rowView.findViewById(ViewIds4.add_host_key);
                viewHolder.moreView = (TextView) rowView.findViewById(ViewIds4.add_more);
                rowView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.numberView.setText(items.get(position));
            // Highlights the entry at selectedIndex with a larger, colored font, and only on the
            // main screen.
            if (currentState == CALLED_FROM_MAIN_SCREEN && position == selectedIndex) {
                holder.numberView.setTextSize(18);
                holder.numberView.setTextColor(highlightColor);
            } else {
                holder.numberView.setTextSize(16);
                holder.numberView.setTextColor(defaultTextColors);
            }

            if (currentState == CALLED_FROM_MAIN_SCREEN) {
                holder.numberView.setGravity(Gravity.CENTER);
            }

            // Handles taps on the number text. Unlike a row tap, a base that is not a valid number
            // pair opens the dialer through dialNumber instead of the extension list, and an
            // extension is called at once without asking for additional keys.
            holder.numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentState == CALLED_FROM_MAIN_SCREEN) {
                        if (position == selectedIndex) {
                            currentState = EXTRACTED_BASE_NUMBER;
                            updateState();
                        } else {
                            getOuterFragment().callQuickDial(items.get(position));
                        }
                    } else if (currentState == EXTRACTED_BASE_NUMBER) {
                        if (DialInNumberParser.isValidNumberPair(items.get(position))) {
                            getOuterFragment().callQuickDial(items.get(position));
                        } else {
                            getOuterFragment().dialNumber(items.get(position));
                        }
                    } else if (currentState == EXTRACTED_EXTENSION) {
                        if (noneLabel.equals(items.get(position))) {
                            callQuickDial(DialInNumberParser.joinParts(selectedBase));
                        } else {
                            callQuickDial(DialInNumberParser.joinParts(selectedBase, items.get(position)));
                        }
                    }

                }
            });

            // The host-key hint shows only in the base state and the more hint only in the
            // extension state; both are hidden for any item that is already a valid number pair.
            if (currentState == EXTRACTED_BASE_NUMBER) {
                holder.hostKeyView.setVisibility(View.VISIBLE);
            } else {
                holder.hostKeyView.setVisibility(View.GONE);
            }

            if (currentState == EXTRACTED_EXTENSION) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }

            if (DialInNumberParser.isValidNumberPair(items.get(position))) {
                holder.hostKeyView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            }

            // Row taps drive the state machine, storing the chosen base or extension in the
            // fragment's fields before the state changes.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentState == CALLED_FROM_MAIN_SCREEN) {
                        if (position == selectedIndex) {
                            currentState = EXTRACTED_BASE_NUMBER;
                            updateState();
                        } else {
                            getOuterFragment().callQuickDial(items.get(position));
                        }
                    } else if (currentState == EXTRACTED_BASE_NUMBER) {
                        // Stored even when the call goes out directly, so later states and onPause
                        // see it.
                        selectedBase = items.get(position);
                        if (DialInNumberParser.isValidNumberPair(selectedBase)) {
                            callQuickDial(selectedBase);
                        } else {
                            currentState = EXTRACTED_EXTENSION;
                            updateState();
                        }
                    } else if (currentState == EXTRACTED_EXTENSION) {
                        // Choosing none leaves selectedExtension as it came from the arguments,
                        // which is empty unless a value was restored.
                        if (noneLabel.equals(items.get(position))) {
                            currentState = ADDITIONAL_KEYS;
                        } else {
                            selectedExtension = items.get(position);
                            currentState = ADDITIONAL_KEYS;
                        }
                        // The additional-keys layout is inflated only in onCreateDialog, so this
                        // dialog is dismissed and a new fragment is shown with all state copied
                        // into its arguments.
                        getDialog().dismiss();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        QuickDialFragment df = new QuickDialFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("STANDARD_FORMAT", standardFormat);
                        bundle.putStringArrayList("STANDARD_FORMAT_LIST", standardFormatList);
                        bundle.putStringArrayList("POSSIBLE_NUMBERS_LIST", possibleNumbers);
                        bundle.putStringArrayList("POSSIBLE_EXTENSIONS_LIST", possibleExtensions);
                        bundle.putString("SELECTED_BASE", selectedBase);
                        bundle.putString("SELECTED_EXTENSION", selectedExtension);
                        bundle.putString("ADDITIONAL_KEY_VALUE", additionalKeyValue);
                        bundle.putInt("CURRENT_STATE", currentState);
                        df.setArguments(bundle);
                        df.show(ft, QuickDialFragment.class.getSimpleName());
                    }
                }
            });
            return rowView;
        }

        final QuickDialFragment getOuterFragment() {
            return QuickDialFragment.this;
        }

    }

    /**
     * Places the call only when CALL_PHONE is held, then closes the dialog; otherwise it asks for
     * the permission and leaves the dialog open. URLEncoder percent-encodes characters such as ','
     * and '#' in the tel URI. Any exception, including no activity able to handle the call, is
     * logged and swallowed.
     */
    public void callQuickDial(String number) {
        try {
            if (PermissionStore.hasPermission(AppContext.getContext(), Manifest.permission.CALL_PHONE)) {
                Intent dataIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + URLEncoder.encode(number, "UTF-8")));
                startActivity(dataIntent);
                dismiss();
            } else {
                requestCallPermission(number);
            }
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception parsing quick dial number");
        }
    }

    /**
     * Starts the permission request screen described by a TransferPacket naming CALL_PHONE and
     * passes an ACTION_CALL intent for the number along with it in an IntentCallback. This intent
     * encodes the number with Uri.encode, whereas callQuickDial uses URLEncoder.
     */
    public final void requestCallPermission(String number) {
        FileLogger.logInfo(TAG, "CALL_PHONE permission not available. Starting AppPermissionActivity");
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        String title = getString(R.string.call_permission_blocking_title);
        String rationaleTitle =
                String.format(getString(R.string.call_storage_blocking_msg),
                        getString(R.string.pim_app_name));

        TransferPacket importPermissionPacket = new TransferPacket(
                PermissionScreen.DO_NOT_SHOW_RATIONALE_SCREEN, 1,
                PermissionStore.toList(new String[]{Manifest.permission.CALL_PHONE}),
                "", "",
                title,
                rationaleTitle
        );

        Intent dummy = PermissionStore.createRequestIntent(AppContext.getContext(), importPermissionPacket, new IntentCallback(
                intent
        ));
        startActivity(dummy);

    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL needs no CALL_PHONE permission, so
     * no check is made. The dialog is dismissed only after startActivity succeeds, and failures
     * are logged.
     */
    public void dialNumber(String number) {
        try {
            Intent dataIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + URLEncoder.encode(number, "UTF-8")));
            startActivity(dataIntent);
            dismiss();
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Exception parsing quick dial number");
        }
    }
}

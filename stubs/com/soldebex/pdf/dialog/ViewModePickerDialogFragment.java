// Stand-in for the PDF engine's view mode picker (the engine is not served): a list dialog of
// the page presentation modes and the day, sepia and night colour modes; a pick goes to the
// listener.
package com.soldebex.pdf.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.soldebex.pdf.PDFViewCtrl;

import java.util.ArrayList;

public class ViewModePickerDialogFragment extends DialogFragment {
    public enum ViewModePickerItems { ITEM_ID_REFLOW, ITEM_ID_FACING_COVER, ITEM_ID_ROTATION, ITEM_ID_USERCROP }

    public interface ViewModePickerDialogFragmentListener {
        void onViewModePickerDialogFragmentDismiss();

        void onViewModeSelected(String viewMode);

        int onReflowZoomInOut(boolean zoomIn);

        boolean onViewModeColorSelected(int colorMode);

        boolean onCustomColorModeSelected(int bgColor, int txtColor);

        boolean checkTabConversionAndAlert(int messageId, boolean allowConverted);
    }

    /** The view mode names the listener gets, in the order of the presentation modes. */
    private static final String[] VIEW_MODES = {"singlepage", "facing", "continuous", "facing_cont", "facingcover"};
    private static final String[] LABELS = {"Single page", "Facing", "Continuous", "Facing continuous", "Facing with cover", "Day", "Sepia", "Night"};

    private ViewModePickerDialogFragmentListener listener;

    /** @param mode the current mode, checked in the list (the other arguments are not used) */
    public static ViewModePickerDialogFragment newInstance(PDFViewCtrl.PagePresentationMode mode, boolean a, boolean b, int c, ArrayList<Integer> d) {
        ViewModePickerDialogFragment fragment = new ViewModePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public void setViewModePickerDialogFragmentListener(ViewModePickerDialogFragmentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(LABELS, getArguments().getInt("mode"), (dialog, which) -> {
                    if (listener != null) {
                        if (which < VIEW_MODES.length) {
                            listener.onViewModeSelected(VIEW_MODES[which]);
                        } else {
                            listener.onViewModeColorSelected(which - VIEW_MODES.length + 1);
                        }
                    }
                    dismiss();
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onViewModePickerDialogFragmentDismiss();
        }
    }
}

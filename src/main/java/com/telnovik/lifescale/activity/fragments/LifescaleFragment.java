/*
 * Base class for the app's screens. It keeps the hosting LifescaleActivity from attach until
 * destroy, and sets up the page header with the subclass's title once the view exists. It tracks
 * at most one dialog at a time and locks orientation while that dialog is up. It also holds a
 * data-updated flag that a read clears.
 */
package com.telnovik.lifescale.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telnovik.lifescale.activity.LifescaleActivity;
import com.telnovik.lifescale.application.LifescaleApp;
import com.telnovik.lifescale.data.api.response.Response;
import com.telnovik.lifescale.dialogs.PlainDialog;
import com.telnovik.lifescale.dialogs.PlainDialog_;

public class LifescaleFragment extends Fragment {
    protected LifescaleActivity lifescaleActivity;
    protected DialogFragment dialogFragment;
    protected boolean dataUpdated;

    public LifescaleActivity getLifescaleActivity() {
        return lifescaleActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LifescaleActivity, or this cast throws.
        lifescaleActivity = (LifescaleActivity)context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, so code running after that, such as background callbacks, has to
        // check it for null.
        lifescaleActivity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that do not override getPageTitle pass a null title.
        getLifescaleActivity().setupHeader(view, getPageTitle());
    }

    protected String getPageTitle() {
        return null;
    }

    public DialogFragment createPlainDialog(String text) {
        PlainDialog dialog = new PlainDialog_();
        dialog.setText(text);
        return dialog;
    }

    public void showDialog(DialogFragment dialogFragment) {
        // Orientation stays locked until hideDialog. An earlier dialog is dismissed first, so only
        // one is ever tracked, and the lock follows, as that dismissal unlocks.
        if (this.dialogFragment != null) {
            hideDialog();
        }
        blockOrientationChange();

        this.dialogFragment = dialogFragment;
        this.dialogFragment.show(getLifescaleActivity().getSupportFragmentManager(), "plain_dialog");
    }

    /**
     * Any exception from dismiss is ignored, and the reference is cleared anyway. The orientation
     * is unlocked even when no dialog was tracked.
     */
    public void hideDialog() {
        if (dialogFragment != null) {
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
            }
            dialogFragment = null;
        }

        unblockOrientationChange();
    }

    public void fragmentReactive() {

    }

    /**
     * Only sets the flag; the response is not used here.
     */
    public void dataUpdated(Response res) {
        dataUpdated = true;
    }

    /**
     * Returns the flag and clears it in finally. The first call after an update gives true, and
     * the next gives false.
     */
    protected boolean hasDataUpdate() {
        try {
            return dataUpdated;
        } finally {
            dataUpdated = false;
        }
    }

    /**
     * Skipped when no activity is attached, as after onDestroy.
     */
    protected void blockOrientationChange() {
        if (getLifescaleActivity() != null) {
            LifescaleApp.blockOrientationChange(getLifescaleActivity());
        }
    }

    protected void unblockOrientationChange() {
        if (getLifescaleActivity() != null) {
            LifescaleApp.unblockOrientationChange(getLifescaleActivity());
        }
    }
}

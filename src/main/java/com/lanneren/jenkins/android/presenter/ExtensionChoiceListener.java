/*
 * Keeps the pending list of chosen extensions in step with the dialog's check boxes.
 */
package com.lanneren.jenkins.android.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Keeps the filter dialog's pending extension list in step with its checked items, in the order
 * of the choices.
 */
class ExtensionChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final ArtifactsFragmentPresenter presenter;
    final ArrayList<String> newSelectedExtensions;
    final boolean[] selection;

    ExtensionChoiceListener(ArtifactsFragmentPresenter presenter, ArrayList<String> newSelectedExtensions, boolean[] selection) {
        this.presenter = presenter;
        this.newSelectedExtensions = newSelectedExtensions;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The list is rebuilt in full on each click, so it follows the order of extensionChoices,
        // not the click order. For example, with choices {apk, txt, zip}, checking zip and then
        // apk gives [apk, zip], and a choice never appears twice.
        selection[which] = isChecked;
        newSelectedExtensions.clear();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i])
                newSelectedExtensions.add(presenter.extensionChoices[i]);
        }
    }
}

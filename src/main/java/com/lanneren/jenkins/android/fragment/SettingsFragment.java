/*
 * Settings screen built from the settings XML, where three preferences get click listeners that
 * call back into openQuestions, openAbout and requestStoragePermission. The first two start their
 * activities. requestStoragePermission asks only for whichever of external-storage read and write
 * is not yet granted, and shows a toast when there is nothing to ask for.
 */
package com.lanneren.jenkins.android.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.lanneren.jenkins.android.activity.AboutActivity;
import com.lanneren.jenkins.android.activity.QuestionsActivity;
import com.lanneren.jenkins.android.util.PermissionHelper;
import com.lanneren.jenkins.app.R;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Stays 0 and is passed with every storage permission request.
     */
    private int permissionRequestCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // findPreference returns null when a key is absent from the XML, and the setter call would
        // then throw.
        Preference questionsPreference = findPreference(getString(R.string.questions));
        questionsPreference.setOnPreferenceClickListener(new QuestionsClickListener(this));
        Preference aboutPreference = findPreference(getString(R.string.about));
        aboutPreference.setOnPreferenceClickListener(new AboutClickListener(this));
        Preference storagePermissionPreference =
                findPreference(getString(R.string.grant_write_permission));
        storagePermissionPreference.setOnPreferenceClickListener(new StoragePermissionClickListener(this));
    }

    final void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    final void openQuestions() {
        Intent intent = new Intent(getActivity(), QuestionsActivity.class);
        startActivity(intent);
    }

    final void requestStoragePermission() {
        // When runtime permissions are not required, nothing is requested and only a toast is
        // shown.
        if (PermissionHelper.requiresRuntimePermissions()) {
            if (PermissionHelper.arePermissionsMissing()) {
                // These Activity permission checks exist only on API 23 and up and are reached
                // only through the runtime-permission branch.
                int readResult = getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE);
                int writeResult = getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE);
                List<String> permissionRequests = new ArrayList<>();

                // Only ungranted permissions are collected; for example, read granted and write
                // denied requests just write.
                if (readResult != PackageManager.PERMISSION_GRANTED) {
                    permissionRequests.add(READ_EXTERNAL_STORAGE);
                }
                if (writeResult != PackageManager.PERMISSION_GRANTED) {
                    permissionRequests.add(WRITE_EXTERNAL_STORAGE);
                }
                // If both turn out to be granted after all, the list is empty and nothing is
                // requested or shown.
                if (!permissionRequests.isEmpty()) {
                    String[] permissions = permissionRequests
                            .toArray(new String[permissionRequests.size()]);
                    requestPermissions(permissions, permissionRequestCode);
                }
            } else {
                Toast.makeText(getActivity(), R.string.permissions_granted,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_permission_needed
                    , Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows a form for a Jenkins account's URL, protocol, port, username, password and certificate
 * trust, filled from the stored account named in the intent extra or from a blank Account. The
 * login button leads to submitLogin, which builds an Account with an encrypted password and hands
 * it to LoginManager while a cancelable progress dialog is shown. The result arrives as a
 * LoginEvent on the default EventBus, which this activity receives only between onResume and
 * onPause. A successful event starts the job list and saves the account as the current one. When a
 * stored account is being edited, the menu offers deletion, which clears its preferences, files,
 * monitoring, store entry and widget and then returns to account selection.
 */
package com.lanneren.jenkins.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanneren.jenkins.android.crypto.PasswordCipher;
import com.lanneren.jenkins.android.event.LoginEvent;
import com.lanneren.jenkins.android.network.model.Account;
import com.lanneren.jenkins.android.network.monitoring.SyncAdapter;
import com.lanneren.jenkins.android.network.utils.IOUtils;
import com.lanneren.jenkins.android.network.utils.NetworkUtils;
import com.lanneren.jenkins.android.session.LoginManager;
import com.lanneren.jenkins.android.storage.AccountStore;
import com.lanneren.jenkins.android.util.ServerSettings;
import com.lanneren.jenkins.app.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lets the user enter the host name, port, username and password of a Jenkins account.
 *
 * On successful login, the account is saved and the {@link JobListActivity}
 * is started
 */
public class LoginActivity extends BaseActivity{


    EditText portField;
    CheckBox trustCertificatesBox;
    EditText passwordField;
    TextView errorHolder;
    CheckBox showPasswordBox;
    private EditText urlField;
    private RadioButton httpButton;
    private RadioButton httpsButton;
    private EditText usernameField;
    /**
     * Created anew by each startLogin and dismissed when a LoginEvent arrives; it stays null until
     * the first login attempt.
     */
    private ProgressDialog progressDialog;
    /**
     * Account whose values fill the form; loadAccountFromIntent makes sure it is non-null before
     * fillFieldsFromAccount reads it.
     */
    Account account;
    /**
     * Key of the stored account being edited, read from the intent; null means a new account,
     * which hides the delete menu and skips removing an old entry in saveAccount.
     */
    private String accountKey = null;
    /**
     * Starts false, and while it is false fillFieldsFromAccount disables the show-password
     * checkbox.
     */
    boolean showPasswordEnabled = false;
    private MenuItem deleteMenuItem;
    private EventBus eventBus = EventBus.getDefault();
    TextView urlPrefixView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_login);
        urlField = (EditText) findViewById(R.id.txt_jenkins_url);
        portField = (EditText) findViewById(R.id.txt_custom_port);
        usernameField = (EditText) findViewById(R.id.txt_username);
        urlPrefixView =(TextView)  findViewById(R.id.txt_jenkins_url_prefix);
        passwordField = (EditText) findViewById(R.id.txt_password);
        trustCertificatesBox = (CheckBox) findViewById(R.id.cb_trust_certificates);

        // A Drawable draws nothing until it has bounds, so it is given its intrinsic size before
        // being handed to the listener.
        Drawable warningImg = getResources().getDrawable(R.drawable.indicator_input_error_yellow);
        warningImg.setBounds(new Rect(0, 0, warningImg.getIntrinsicWidth(), warningImg.getIntrinsicHeight()));
        trustCertificatesBox.setOnCheckedChangeListener(new TrustCertificatesListener(warningImg));

        errorHolder = (TextView) findViewById(R.id.error_holder);
        errorHolder.setOnClickListener(new ErrorHolderClickListener(this));

        httpsButton = (RadioButton) findViewById(R.id.rdb_https);
        httpsButton.setOnCheckedChangeListener(new ProtocolCheckedListener(this));
        httpButton = (RadioButton) findViewById(R.id.rdb_http);

        Drawable infoImg = getResources().getDrawable(R.drawable.indicator_input_error_blue);
        infoImg.setBounds(new Rect(0, 0, infoImg.getIntrinsicWidth(), infoImg.getIntrinsicHeight()));

        showPasswordBox = (CheckBox) findViewById(R.id.cb_show_password);

        Button loginButton = (Button) findViewById(R.id.btn_save_config_and_login);
        loginButton.setOnClickListener(new LoginClickListener(this));

        passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
        showPasswordBox.setOnCheckedChangeListener(new ShowPasswordListener(this));

        // Both calls need the views bound above, and the account must be loaded before the fields
        // can be filled from it.
        loadAccountFromIntent();
        fillFieldsFromAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the calls paired, so a LoginEvent
        // posted while the activity is paused is not delivered to it.
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action exists only for a stored account; for a new account deleteMenuItem
        // stays null, so the identity check in onOptionsItemSelected never matches.
        if (accountKey != null) {
            getMenuInflater().inflate(R.menu.login_menu, menu);
            deleteMenuItem = menu.findItem(R.id.action_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through openAccountSelection, which also finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            openAccountSelection();


        } else if(item == deleteMenuItem) {
            showDeleteDialog();
        }
        return true;
    }

    private void showDeleteDialog() {
        // The dialog is cancelable, so back dismisses it; only the positive button reaches
        // ConfirmDeleteListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel_button_text), new CancelDeleteListener(this));
        builder.setPositiveButton(getString(R.string.delete), new ConfirmDeleteListener(this));
        builder.setTitle(getString(R.string.delete_credentials));
        builder.setMessage(getString(R.string.delete_credentials_message));
        builder.show();
    }

    /**
     * Removes the account being edited: its preferences and files, its monitoring, its stored
     * entry and its widget state, then returns to account selection.
     */
    final void deleteAccount() {
        // Delete shared and internal storage data and return to the account selection:

        deleteAccountData(ServerSettings.getInstance().getAccountPrefix(), account.getBaseUrl());
        // Monitoring is stopped through an intent that carries the account serialized to JSON with
        // Gson.
        MonitoringActivity.stopMonitoring(LoginActivity.this, MonitoringActivity.createMonitoringIntent(LoginActivity.this, new Gson().toJson(account)));
        AccountStore.deleteAccount(account.getBaseUrl());
        SyncAdapter.refreshWidget(this, account.getBaseUrl(), null);

        // The preferences and files are cleared using the account URL before the store entry goes,
        // and finishing here keeps the deleted account from showing again on this form.
        openAccountSelection();
    }

    /**
     * Checks one problem at a time: blank URL, then a port above 65535, then host validity, so at
     * most one field gets an error per call. For example, a URL of "   " has no characters left
     * once spaces are stripped, so it is cleared and flagged even if the port is also 70000.
     */
    final boolean isInputValid() {
        boolean isInputValid = true;
        // check url for emptiness or blankness:
        if (isFieldEmpty(urlField) || urlField.getText().toString().replace(" ", "").length() == 0) {
            urlField.setText("");
            urlField.setError(getText(R.string.jenkins_url_empty));
            isInputValid = false;
            // check custom port for allowance:
        } else if (!isFieldEmpty(portField) && Integer.parseInt(portField.getText().toString()) > 65535) {
            portField.setText("");
            portField.setError(getString(R.string.port_not_allowed));
            isInputValid = false;
            // check host name for validity:
        } else {
            String URL = (httpButton.isChecked() ? "http://" : "https://") + urlField.getText().toString();
            if (!NetworkUtils.isHostValid(URL)) {
                urlField.setError(getString(R.string.error_host_name_invalid));
                isInputValid = false;
            }
        }
        return isInputValid;
    }

    /**
     * Null text and "" count as empty; text made only of spaces does not.
     */
    private boolean isFieldEmpty(EditText editText){
        return editText.getText() == null || editText.getText().toString().equals("");
    }

    /**
     * Hides the keyboard and builds the Account from the fields, following the same port and
     * password rules as submitLogin. It then replaces the edited account's stored entry, stores
     * the new one and makes it current.
     */
    private void saveAccount() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

        String baseUrl = urlField.getText().toString();
        int customPort;
        if (!isFieldEmpty(portField)) {
            customPort = Integer.parseInt(portField.getText().toString());
        } else {
            // An empty port defaults to 443 for HTTPS and 80 otherwise, and the default is written
            // back into the field.
            customPort = httpsButton.isChecked() ? 443 : 80;
            portField.setText(Integer.toString(customPort));
        }
        int httpsb = !httpsButton.isChecked() ? Account.HTTP : Account.HTTPS;
        boolean trustCertificates = trustCertificatesBox.isChecked();
        String username = usernameField.getText().toString();
        String password = null;
        if (!passwordField.getText().toString().equals("")) {
            // The key is derived from the URL and username, so fillFieldsFromAccount can decrypt
            // the password only with that same pair; an empty password is stored as null.
            password = PasswordCipher.encrypt(passwordField.getText().toString(), PasswordCipher.createKey(baseUrl,username));
        }
        Account jenkinsAccount = new Account(baseUrl, customPort, httpsb, username, password, trustCertificates);
        if(accountKey != null) {
            // The old entry is deleted by its own URL, so changing the URL leaves one stored entry
            // rather than two.
            AccountStore.deleteAccount(account.getBaseUrl());
        }
        AccountStore.saveAccount(jenkinsAccount);
        // The logged-in account becomes the one in use, which the job list talks to.
        AccountStore.setCurrentAccount(jenkinsAccount);
    }


    private void openAccountSelection() {
        // start account selection activity:
        Intent sendIntent = new Intent(LoginActivity.this, AccountSelectionActivity.class);
        startActivity(sendIntent);
        // Finishing removes the form from the back stack, so pressing back in account selection
        // does not return here.
        finish();
    }

    /**
     * If there are no extras, no key, or no stored account for the key, a blank Account is used,
     * so account is never null afterwards.
     */
    private void loadAccountFromIntent() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            accountKey = extras.getString(this.getString(R.string.jenkins_account_extra), null);
        }
        if(accountKey != null) {
            account = AccountStore.getAccount(accountKey);
        }

        if(account == null) {
            account = new Account();
        }
    }

    public void fillFieldsFromAccount() {
        // Set initial state:
        httpsButton.setChecked(account.getHttp_https() == Account.HTTPS);
        httpButton.setChecked(account.getHttp_https() != Account.HTTPS);
        trustCertificatesBox.setChecked(account.isTrustAllCerts());
        errorHolder.clearFocus();

        String baseUrl = account.getBaseUrl();
        if (baseUrl != null) {
            urlField.setText(baseUrl);
        }

        int port = account.getCustomPort();
        // The port is always written, so a blank account shows its default port value as text.
        portField.setText("" + port);

        // Fill username:
        String user = account.getUsername();
        if (user != null) {
            usernameField.setText(user);
        }

        // Fill password:
        String encryptedPassword = account.getPassword();
        if (encryptedPassword != null) {
            // Decrypts with the key built from the stored URL and username, which are the values
            // used when the password was encrypted.
            String password = PasswordCipher.decrypt(encryptedPassword, PasswordCipher.createKey(baseUrl, user));
            passwordField.setText(password);
        }

        // If a URL is known but no username is stored, focus moves to the username field.
        if (baseUrl != null && user == null) {
            usernameField.requestFocus();
        }

        if (!showPasswordEnabled) {
            showPasswordBox.setEnabled(false);
        }

        errorHolder.clearFocus();
    }

    private void startLogin(Account account) {
        // Canceling the dialog runs ProgressCancelListener; the same dialog is passed to
        // LoginManager along with the account.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.login));
        progressDialog.show();
        LoginManager.login(account, this, progressDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        Log.e(getClass().getSimpleName(), "LoginEvent received");
        dismissProgress();
        if (event.isSuccessful()) {
            startActivity(new Intent(LoginActivity.this, JobListActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            saveAccount();
            finish();
        }
    }

    private void dismissProgress() {
        // Does nothing if no login was started or the dialog is already gone; an
        // IllegalArgumentException from dismiss is logged instead of being thrown out of the event
        // handler.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("PROGRESS", e.getMessage());
            }
        }
    }


    /**
     * Builds the login account much as saveAccount does, except that an empty username becomes
     * null for both the account and the encryption key. Nothing starts if any of the three fields
     * is unbound.
     */
    final void submitLogin() {
        Account account =null;
        if (urlField != null && usernameField != null && passwordField != null) {
                String baseUrl = urlField.getText().toString();
                int port;
                if (!isFieldEmpty(portField)) {
                    port = Integer.parseInt(portField.getText().toString());
                } else {
                    port = httpsButton.isChecked() ? 443 : 80;
                    portField.setText(Integer.toString(port));
                }
                int httpsB = httpsButton.isChecked() ? Account.HTTPS : Account.HTTP;
                boolean trustCertificates = trustCertificatesBox.isChecked();
                String user = usernameField.getText().toString();
                if (user.equals("")) {
                    user = null;
                }
                String encryptedPassword = null;
                if (!passwordField.getText().toString().equals("")) {
                    encryptedPassword = PasswordCipher.encrypt(passwordField.getText().toString(), PasswordCipher.createKey(baseUrl,user));
                }
                 account = new Account(baseUrl, port, httpsB, user, encryptedPassword, trustCertificates);
        }
        if (account != null) {
            startLogin(account);
        }
    }



    /**
     * A preference is removed when its key contains the account prefix and one of the five
     * per-account setting names, or when its value's string form contains the account URL.
     */
    private void deleteAccountData(String accountPrefix, String accountUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        Iterator iterator = preferences.getAll().entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = entry.getKey().toString();
            Log.d("Found key: ", key);
            if(key.contains(accountPrefix)
                    && (key.contains(getString(R.string.pref_job_list_sorting))
                        || key.contains(getString(R.string.pref_last_selected))
                        || key.contains(getString(R.string.pref_filters))
                        || key.contains(getString(R.string.pref_download_instantly))
                        || key.contains(getString(R.string.pref_sync_interval)))) {
                Log.d("Removed key: ", key);
                editor.remove(key);
            } else if(entry.getValue() != null && entry.getValue().toString().contains(accountUrl)) {
                // Remove other shared preferences values which contain the account URL:
                Log.d("Removed key: ", key);
                editor.remove(key);
            }
            iterator.remove();
        }
        editor.apply();

        // Delete the monitored jobs file of the account (named as MonitoringActivity.saveJobs names
        // it, in the files directory) and all files whose names start with the prefix:
        IOUtils.deleteFile(new File(getFilesDir(), (getString(R.string.pref_monitored_jobs) + accountUrl).replace("/", "_") + ".txt").getAbsolutePath());

        // Every .txt file returned by IOUtils.getListFiles whose name starts with the account
        // prefix is deleted as well.
        List<File> files = IOUtils.getListFiles(".txt");
        for(File file:files) {
            if(file.getName().startsWith(accountPrefix)) {
                IOUtils.deleteFile(file.getAbsolutePath());
            }
        }
    }

}

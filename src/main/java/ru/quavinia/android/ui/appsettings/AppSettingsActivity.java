/*
 * Lets the user switch the launcher icon and enrol biometric unlock for the app. The icon taps
 * flip which of two splash components is enabled. The biometric tap checks `BiometricManager`,
 * then builds a `BiometricPrompt` around an AES cipher whose keystore key needs user
 * authentication for each use. Stored preference data decides the mode: decrypt when data was
 * saved before, otherwise encrypt with a fresh IV. A successful prompt sets the biometric-enabled
 * preference and closes the screen, and the enrolment launched with request code 222 re-enters the
 * flow through `onActivityResult`.
 */
package ru.quavinia.android.ui.appsettings;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.quavinia.android.R;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;

/**
 * App Settings screen
 */
public class AppSettingsActivity extends AppCompatActivity {
    private static final String TAG = AppSettingsActivity.class.toString();
    /**
     * Alias of the AES entry in AndroidKeyStore; generation, lookup and deletion all use this one
     * name, so changing it leaves the old key orphaned and creates a new one.
     */
    private static final String ANDROID_X_BROWSER_KEY = "androidx.browser.trusted.sharing.KEY_FILE_NAME";

    /**
     * UI fields
     */
    ConstraintLayout oldIconLayout;

    ConstraintLayout newIconLayout;

    AppCompatImageView closeButton;

    Button biometricButton;


    TextView statusText;


    String unusedToken = "abZ1De";

    /**
     *  'fields for biometrics'
     */
    private Executor executor;
    /**
     * Built once in onCreate and reused by every biometric flow, while promptInfo is rebuilt by
     * initPromptInfo on each flow.
     */
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;


    /**
     * Both start true and are set to false by startBiometricFlow2 when stored data is found; the
     * success callback logs them.
     */
    boolean isEncrypt = true;
    boolean isEncryptDeviceCreds = true;


    /**
     * UI callbacks
     */
    private void onOldIconClicked(View view) {
        enableOldIcon();
    }

    private void onNewIconClicked(View view) {
        enableNewIcon();
    }

    private static void onCloseClicked(Activity activity, View view) {
        activity.finish();
    }

    /**
     * When the check fails on API 30+ with nothing enrolled, enrolment has already been launched
     * and the toast still shows; the flow restarts from onActivityResult.
     */
    private void onBiometricClicked(View view) {
        boolean isBiometricSupported = isBiometricSupported();

        Log.d(TAG, "----------> isBiometricSupported = " + isBiometricSupported);

        if (isBiometricSupported) {
            startBiometricFlow2();
        } else {
            ToastHelper.showToast(this, "Biometric and device pin are not supported!");
        }
    }

    /**
     *  UI methods
     */
    private void enableOldIcon() {
        // The two components are kept in opposite states so that one launcher entry is visible;
        // DONT_KILL_APP keeps this process running while the component state changes.
        PackageManager pm = getPackageManager();
        // Enable old icon
        pm.setComponentEnabledSetting(
                new ComponentName(this, "ru.quavinia.android.ui.splash.SplashActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
        // Disable new icon
        pm.setComponentEnabledSetting(
                new ComponentName(this, "ru.quavinia.android.ui.splash.SplashActivityAlias1"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );

        // Show confirmation
        Toast.makeText(this, "Enable Old Icon", Toast.LENGTH_LONG).show();
    }


    private void enableNewIcon() {
        PackageManager pm = getPackageManager();
        // Disable old icon
        pm.setComponentEnabledSetting(new ComponentName(this,
                "ru.quavinia.android.ui.splash.SplashActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        // Enable new icon
        pm.setComponentEnabledSetting(new ComponentName(this,
                "ru.quavinia.android.ui.splash.SplashActivityAlias1"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );

        // Show confirmation
        Toast.makeText(this, "Enable New Icon", Toast.LENGTH_LONG).show();
    }

    private void closeScreen(){
        finish();
    }

    /**
     * 'biometrics' methods
     */

    private void startBiometricFlow2() {
        Log.d(TAG, "------------> startBiometricFlow()");

        // Makes sure the keystore key exists, generating it on first use, before any cipher is
        // built.
        getSecretKey2();

        BiometricPrompt.CryptoObject cryptoObject;

        // Example: nothing stored yet falls to the third branch, so encrypt mode with both
        // authenticators; after data is stored, the first branch chooses decrypt with strong
        // biometrics only.
        final byte[] encodedIv = AppPreferences.getInstance().getEncryptedData();

        int cipherMode;
        if (encodedIv != null) {
            isEncrypt = false;

            Log.d(TAG, "-------> initPromptInfo #1");
            // With only BIOMETRIC_STRONG allowed, the prompt builder needs a negative button,
            // hence true here.
            initPromptInfo(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG,
                    true
            );
            cipherMode = Cipher.DECRYPT_MODE;
        } else {
            byte[] encryptedDeviceCredential = AppPreferences
                    .getInstance()
                    .getEncryptedDeviceCredential();
            if (encryptedDeviceCredential != null) {
                isEncryptDeviceCreds = false;

                Log.d(TAG, "-------> initPromptInfo #2");
                // DEVICE_CREDENTIAL is allowed here, and the prompt builder rejects negative
                // button text in that case, so false is passed.
                initPromptInfo(
                        BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                        false
                );
                cipherMode = Cipher.DECRYPT_MODE;
            } else {
                Log.d(TAG, "-------> initPromptInfo #3");
                initPromptInfo(
                        BiometricManager.Authenticators.BIOMETRIC_STRONG
                                | BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                        false
                );
                // Encrypt mode makes getCipher2 save a freshly chosen IV, which later decrypt
                // flows read back.
                cipherMode = Cipher.ENCRYPT_MODE;
            }
        }

        Cipher cipher = getCipher2(cipherMode);

        // The key requires authentication for each use, so this cipher becomes usable only after
        // the prompt succeeds.
        cryptoObject = new BiometricPrompt.CryptoObject(cipher);

        biometricPrompt.authenticate(promptInfo, cryptoObject);
    }


    /**
     * Returns true on BIOMETRIC_SUCCESS. Below API 30 with nothing enrolled, it returns false,
     * since the per-use key needs an enrolled biometric there. On API 30+ it launches enrollment with request code 222 and
     * returns false. Every other status logs and returns false.
     */
    private boolean isBiometricSupported() {
        // The same mask is passed to the enrolment intent, so enrolment offers the kinds of
        // credential this check accepts.
        int authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL;

        BiometricManager biometricManager = BiometricManager.from(this);
        int canAuthenticateStatus = biometricManager.canAuthenticate(authenticators);

        Log.d(TAG, "-------> checkBiometricSupport() canAuthenticateStatus = " + canAuthenticateStatus);

        switch (canAuthenticateStatus) {
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e(TAG, "----> biometric msg = 'Biometric features are currently unavailable.'");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e(TAG, "----> biometric msg = 'BIOMETRIC_ERROR_NONE_ENROLLED'");

                // ACTION_BIOMETRIC_ENROLL exists only from API 30, and older devices cannot unlock a
                // per-use key with the device credential, so they report unsupported.
                if (Build.VERSION.SDK_INT < 30) {
                    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    Log.e(TAG, "----> biometric msg = 'No biometric enrolled' isDeviceSecure = " + keyguardManager.isDeviceSecure());
                    return false;
                } else {
                    final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                    enrollIntent.putExtra(
                            Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                            authenticators
                    );

                    // Request code 222 is matched in onActivityResult. The switch then breaks and
                    // returns false, so the current tap does not start a prompt.
                    startActivityForResult(enrollIntent, 222);
                }
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e(TAG, "----> biometric msg = 'No biometric features available on this device.'");
                break;
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                Log.e(TAG, "----> biometric msg = 'BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED'");
                break;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                Log.e(TAG, "----> biometric msg = 'BIOMETRIC_ERROR_UNSUPPORTED'");
                break;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                Log.e(TAG, "----> biometric msg = 'BIOMETRIC_STATUS_UNKNOWN'");
                break;
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.d(TAG, "----> biometric msg = 'App can authenticate using biometrics.'");
                return true;
        }

        // Reached by every status except BIOMETRIC_SUCCESS and the pre-30 early return.
        return false;
    }

    /**
     * Static entry point used by the anonymous prompt callback to close this screen.
     */
    static void finishAfterAuth(AppSettingsActivity activity) {
        activity.closeScreen();
    }


    static String getLogTag() {
        return TAG;
    }


    private void generateSecretKey2() {
        Log.d(TAG, "---------> generateSecretKey()");

        final int sdkInt = Build.VERSION.SDK_INT;

        // AES/CBC/PKCS7 key for both encrypt and decrypt. Without a validity duration below API
        // 30, authentication is required for every use.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(ANDROID_X_BROWSER_KEY,
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true);

        if (sdkInt >= 24) {
            // Invalidate secret key when new biometric was been added
            builder.setInvalidatedByBiometricEnrollment(true);
        }

        // A timeout of 0 means every cipher use needs fresh authentication, by either device
        // credential or strong biometric.
        if (sdkInt >= 30) {
            builder.setUserAuthenticationParameters(
                    0,
                    KeyProperties.AUTH_DEVICE_CREDENTIAL
                            | KeyProperties.AUTH_BIOMETRIC_STRONG
            );
        }

        KeyGenParameterSpec keyGenParameterSpec = builder.build();


        try {
            // Initialization and generation of Secret Key
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            // The key is stored under the alias inside AndroidKeyStore, so nothing is returned;
            // getSecretKey2 fetches it afterwards.
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException exception) {
            Log.e(TAG, "---------> generateSecretKey() exception = " + exception.getMessage());
            throw new RuntimeException(exception);
        }
    }


    private SecretKey getSecretKey2() {
        Log.d(TAG, "---------> getSecretKey()");

        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before use; it takes no stream, hence null.
            keyStore.load(null);

            // Check if Secret Key was previously created
            boolean isSecretKeyCreated = keyStore.containsAlias(ANDROID_X_BROWSER_KEY);

            if (!isSecretKeyCreated) {
                generateSecretKey2();
            }

            // Keystore entries have no password, so null is passed.
            return ((SecretKey) keyStore.getKey(ANDROID_X_BROWSER_KEY, null));
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableKeyException exception) {
            Log.e(TAG, "---------> getSecretKey() exception = " + exception.getMessage());
            throw new RuntimeException(exception);
        }
    }

    private void deleteSecretKey2() {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Called only after a permanently invalidated key is detected, so the next
            // getSecretKey2 generates a replacement.
            keyStore.deleteEntry(ANDROID_X_BROWSER_KEY);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException exception) {
            throw new RuntimeException(exception);
        }
    }


    private void setupBiometricPrompt() {
        // The main-thread executor lets the callbacks show toasts and finish the activity
        // directly.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(AppSettingsActivity.this,
                executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Toast.makeText(getApplicationContext(),
                                        "Authentication error: " + errString, Toast.LENGTH_SHORT)
                                .show();
                    }


                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult authenticationResult) {
                        super.onAuthenticationSucceeded(authenticationResult);

                        Toast.makeText(getApplicationContext(),
                                        "Authentication succeeded!", Toast.LENGTH_SHORT)
                                .show();

                        Log.d(TAG, "---------> onAuthenticationSucceeded() isEncrypt = " + isEncrypt +
                                " | isEncryptDeviceCreds = " + isEncryptDeviceCreds +
                                "| authType = " + authenticationResult.getAuthenticationType());
                        AppPreferences.getInstance().setBiometricEnabled(true);

                        finishAfterAuth(AppSettingsActivity.this);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                        Toast.makeText(getApplicationContext(),
                                        "Authentication failed", Toast.LENGTH_SHORT)
                                .show();
                    }
                });

    }


    /**
     * Returns a cipher initialised with the keystore key. Encrypt mode lets the cipher pick a
     * random IV and saves it. Decrypt mode reuses the saved IV, and IvParameterSpec throws on a
     * null array, so a prior encrypt must have stored one. A permanently invalidated key is
     * replaced; every other checked failure is rethrown unchecked.
     */
    private Cipher getCipher2(int cipherMode) {
        Cipher cipher;

        try {
            // Resolves to the transformation "AES/CBC/PKCS7Padding", matching the block mode and
            // padding the key was generated with.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (cipherMode == Cipher.ENCRYPT_MODE) {
                final SecretKey secretKey = getSecretKey2();

                Log.d(TAG, "--------> secretKey#1 = " + secretKey);

                cipher.init(cipherMode, secretKey);

                // The cipher chose a random IV during init; it is read back and stored so a later
                // decrypt can use the same one.
                byte[] iv = cipher.getParameters()
                        .getParameterSpec(IvParameterSpec.class)
                        .getIV();

                AppPreferences.getInstance().setIv(iv);
            } else {
                final SecretKey secretKey = getSecretKey2();

                Log.d(TAG, "--------> secretKey#2 = " + secretKey);

                cipher.init(cipherMode, secretKey, new IvParameterSpec(AppPreferences.getInstance().getIv()));
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException exception) {
            Log.d(TAG, "---------> getCipher() e = " + exception.getMessage());
            throw new RuntimeException(exception);
        } catch (KeyPermanentlyInvalidatedException exception) {
            Log.e(TAG, "---------> getCipher() key invalidated = " + exception.getMessage());
            // The recursive call reaches getSecretKey2, which finds no alias and generates a new
            // key before the cipher is initialised again.
            deleteSecretKey2();
            return getCipher2(cipherMode);
        } catch (InvalidParameterSpecException | InvalidKeyException | InvalidAlgorithmParameterException exception) {
            throw new RuntimeException(exception);
        }
        return cipher;
    }

    private void initPromptInfo(int authenticators, boolean isSetNegativeText) {
        Log.d(TAG, "----------> initPromptInfo: isSetNegativeText =  " + isSetNegativeText);

        // Confirmation is required, so a passive biometric such as a face still needs an explicit
        // confirm tap.
        final BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setAllowedAuthenticators(authenticators)
                .setConfirmationRequired(true);

        if (isSetNegativeText) {
            Log.d(TAG, "----------> setNegativeButtonText: Use account password");

            builder.setNegativeButtonText("Cancel");
        }

        promptInfo = builder.build();
    }


    /**
     * Override Android methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound and the prompt built before the listeners are attached, because the
        // biometric click uses biometricPrompt.
        super.onCreate(savedInstanceState);
        // Set the content view to your settings layout
        setContentView(R.layout.activity_settings);

        // Initialize views and set up click listeners
        oldIconLayout = findViewById(R.id.settings_layout_icon_old);
        newIconLayout = findViewById(R.id.settings_layout_icon_new);
        closeButton = findViewById(R.id.base_close_button);

        biometricButton = findViewById(R.id.biometric_btn);
        statusText = findViewById(R.id.status_tv);

        // Set up biometric prompt with listener
        setupBiometricPrompt();

        // Set click listeners
        oldIconLayout.setOnClickListener(this::onOldIconClicked);
        newIconLayout.setOnClickListener(this::onNewIconClicked);
        // The lambda captures this activity and hands it to the static close helper.
        closeButton.setOnClickListener(view -> onCloseClicked(this, view));
        biometricButton.setOnClickListener(this::onBiometricClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "---------> onActivityResult() requestCode = " + requestCode +
                " | resultCode = " + resultCode);

        // 222 is the code used when enrolment is launched from isBiometricSupported; RESULT_OK
        // restarts the whole flow, so the support check is not run again.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                startBiometricFlow2();
            } else {
                Log.e(TAG, "-------------> user rejected biometric ");
            }
        }
    }
}

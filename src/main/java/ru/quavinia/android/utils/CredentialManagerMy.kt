/*
 * Runs a Google sign-in through androidx Credential Manager and reports the outcome on two
 * LiveData fields. startGoogleSignIn builds a GetGoogleIdOption for the given server client id,
 * wraps it in a GetCredentialRequest, and calls getCredential in a coroutine on the main
 * dispatcher. A GetCredentialException is turned into a CredentialError on errorLiveData. A
 * returned credential goes to handleSignIn2, which posts to idTokenLiveData only when it holds a
 * parsable Google ID token. Passkey, password and unknown credentials are only logged, so
 * observers see no change for them.
 */
package ru.quavinia.android.utils

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.MutableLiveData
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@RequiresApi(Build.VERSION_CODES.P)
class CredentialManagerMy(val context: Context) {
    var credentialManager = CredentialManager.create(context)

    val tag = "CredentialManagerMy"
    /**
     * Assigned on each startGoogleSignIn call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleIdOption: GetGoogleIdOption

    /**
     * Written with value, which LiveData allows only on the main thread; handleSignIn2 is public,
     * so any caller outside the coroutine must also be on the main thread.
     */
    val idTokenLiveData = MutableLiveData<String>()

    val errorLiveData = MutableLiveData<CredentialError>()

    /**
     * Holds the type, errorMessage and message of a GetCredentialException; toString turns a null
     * errorMessage or message into the text null.
     */
    data class CredentialError(val type: String,
                               val errorMsg: String,
                               val message: String)

    fun startGoogleSignIn(clientId: String) {


        // Instantiate a Google sign-in request
        googleIdOption = GetGoogleIdOption.Builder()// Your server's client ID, not your Android client ID.
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(clientId)
            .setAutoSelectEnabled(true)
            .build()
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // getCredential is a suspend function and needs a coroutine; the Main dispatcher lets the
        // LiveData writes use value directly.
        CoroutineScope(Dispatchers.Main).launch {

            try {
                val result = credentialManager.getCredential(
                    context,
                    request
                )
                handleSignIn2(result)
            } catch (e: GetCredentialException) {

                Log.e(tag, "----------> exception = $e")

                // User cancellation and the case of no available credential arrive as
                // GetCredentialException subclasses, so they land here and differ only in their
                // type string.
                errorLiveData.value = CredentialError(
                    type = e.type,
                    errorMsg = e.errorMessage.toString(),
                    message = e.message.toString()
                )


            }
        }
    }

    fun handleSignIn2(result: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = result.credential

        val responseJson: String
        val username: String

        Log.d(tag, "----------> handleSignIn()")

        when (credential) {

            // Passkey credential
            is PublicKeyCredential -> {
                responseJson = credential.authenticationResponseJson

                Log.d(tag, "----------> signInType: PublicKeyCredential | responseJson = $responseJson")
            }

            // Password credential
            is PasswordCredential -> {
                username = credential.id

                Log.d(tag, "----------> signInType: PasswordCredential | username = $username")
            }

            // GoogleId credential
            is CustomCredential -> {
                // Google ID tokens arrive as a CustomCredential whose type string marks them;
                // createFrom parses credential.data and throws GoogleIdTokenParsingException when
                // the bundle does not fit.
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        Log.d(tag, "----------> signInType: TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")

                        idTokenLiveData.value = googleIdTokenCredential.idToken
                    } catch (e: GoogleIdTokenParsingException) {
                        // A malformed token is only logged, and neither LiveData is updated.
                        Log.e(tag, "Received an invalid google id token response", e)
                    }
                } else {
                    // Catch any unrecognized credential type here.
                    Log.e(tag, "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e(tag, "Unexpected type of credential")
            }
        }
    }

}

package com.lansalix.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationResult
import com.microsoft.aad.adal.AuthenticationSettings
import com.microsoft.aad.adal.PromptBehavior
import com.microsoft.identity.common.internal.platform.Device
import com.lansalix.R
import com.lansalix.data.Settings

import org.apache.http.HttpRequest

/**
 * Presents the AD SSO activity (login).
 *
 * Requires some `intent` keys:
 *  - KEY_AUTHORITY       The URL of the authority
 *  - KEY_RESOURCE        The resource
 *  - KEY_CLIENT          The application ID
 */
class ActiveDirectorySsoActivity : AppCompatActivity() {

    private var requestRunning = false
    private lateinit var authContext: AuthenticationContext

    /**
     * Invoked when the activity is created/opened
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.active_directory_sso_activity)
        requestRunning = true
        // Request permission to access accounts
        ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.GET_ACCOUNTS), GET_ACCOUNTS_PERMISSION_REQUEST_CODE)
    }

    /**
     * Handler for the permission request result.
     *
     * Continues the AD SSO flow if the permission was granted, otherwise finishes with an error.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Check response of permission request; empty arrays mean the request was cancelled
        if (requestCode == GET_ACCOUNTS_PERMISSION_REQUEST_CODE && permissions.firstOrNull() == Manifest.permission.GET_ACCOUNTS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            authenticate()
        } else {
            requestRunning = false
            Log.w(this.javaClass.simpleName, "Permission to access accounts denied!")
            setResult(RESULT_ERROR)
            finish()
        }
    }

    private fun authenticate() {
        AuthenticationSettings.INSTANCE.useBroker = true

        // Remove the slash from the redirect URI to avoid double slash if we append the package name.
        val rawRedirectUri = getString(R.string.msauth_redirect).removePrefix("/")

        val platformParam = Device.PlatformIdParameters()

        // Runs only after GET_ACCOUNTS was granted. The true argument turns on authority
        // validation in ADAL.
        authContext = AuthenticationContext(applicationContext, intent.getStringExtra(KEY_AUTHORITY), true)
        authContext.acquireToken(
                this,
                intent.getStringExtra(KEY_RESOURCE),
                intent.getStringExtra(KEY_CLIENT),
                "msauth://$packageName/" + Uri.encode(rawRedirectUri),
                PromptBehavior.Auto,
                object : AuthenticationCallback<AuthenticationResult> {
                    override fun onSuccess(result: AuthenticationResult?) {
                        // The callback may arrive off the main thread; setResult, finish and Toast
                        // run on the UI thread.
                        runOnUiThread {
                            // User has been successfully authenticated and the result contains an access token.
                            if (result == null) {
                                setResult(RESULT_ERROR)
                            } else {
                                val intent = Intent()
                                intent.putExtra(KEY_ACCESS_TOKEN, result.accessToken)
                                intent.putExtra(KEY_USER_ID, result.userInfo.userId)
                                setResult(RESULT_SUCCESS, intent)
                            }
                            finish()
                            // Cleared after finish(), so isFinishing is already true and onResume
                            // does not finish a second time.
                            requestRunning = false
                        }
                    }

                    override fun onError(exc: Exception?) {
                        // An error happened during AD SSO sign in
                        runOnUiThread {
                            Toast.makeText(this@ActiveDirectorySsoActivity, exc?.message ?: "", Toast.LENGTH_LONG).show()
                            setResult(RESULT_ERROR)
                            finish()
                            requestRunning = false
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // The activity finishes itself on any resume once no sign-in is in progress, e.g. when
        // returning to it after the result was already delivered. requestRunning is set before the
        // permission dialog so that resuming behind the dialog does not close it.
        if (!requestRunning and !isFinishing)
            finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the interactive or broker result back to ADAL, which then invokes the callback
        // passed to acquireToken.
        authContext.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        const val GET_ACCOUNTS_PERMISSION_REQUEST_CODE = 1

        /**
         * Kept apart from RESULT_OK (-1) and RESULT_CANCELED (0); a back press still reports
         * RESULT_CANCELED.
         */
        const val RESULT_SUCCESS = 1000
        const val RESULT_ERROR = 1001

        private const val KEY_AUTHORITY = "KEY_AUTHORITY"
        private const val KEY_RESOURCE = "KEY_RESOURCE"
        private const val KEY_CLIENT = "KEY_CLIENT"

        private const val KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN"
        private const val KEY_USER_ID = "KEY_USER_ID"

        /**
         * Starts the AD SSO activity from the given activity
         */
        @JvmStatic
        fun startForResult(authority: String, resource: String, clientId: String, activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ActiveDirectorySsoActivity::class.java)
            intent.putExtra(KEY_AUTHORITY, authority)
            intent.putExtra(KEY_RESOURCE, resource)
            intent.putExtra(KEY_CLIENT, clientId)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Only meaningful for data returned with RESULT_SUCCESS; these extras are set on no other
         * path.
         */
        @JvmStatic
        fun getTokenFromResult(data: Intent): String = data.getStringExtra(KEY_ACCESS_TOKEN)

        @JvmStatic
        fun getUserIdFromResult(data: Intent): String = data.getStringExtra(KEY_USER_ID)

        /**
         * Adds the OAuth2 Bearer Token to the given HTTP request, if there is one in our settings
         */
        @JvmStatic
        fun addTokenToRequest(request: HttpRequest, context: Context) {
            val settings = Settings.getSettings(context).globalSettingsDAO.globalSettings
            val token = settings.adToken
            // An empty stored token adds no header, so the request goes out unauthenticated.
            // Otherwise the header reads "Authorization: Bearer <token>".
            if (token.isNotEmpty())
                request.addHeader("Authorization", "Bearer $token")
        }


        /**
         * Synchronously refreshes an AD authentication token, returns an empty string on failure
         * @param context only used for `context::applicationContext`!
         */
        @JvmStatic
        fun refreshToken(authority: String, resource: String, clientId: String, userId: String, context: Context): String {
            val authContext = AuthenticationContext(context.applicationContext, authority, true)
            return try {
                // Blocks the calling thread and shows no UI; any failure, including no cached
                // account for userId, becomes "".
                authContext.acquireTokenSilentSync(resource, clientId, userId).accessToken
            } catch (exc: Exception) {
                ""
            }
        }

        /**
         * Clears all related SSO tokens
         * @param context only used for `context::applicationContext`!
         */
        @JvmStatic
        fun clearTokens(context: Context) {
            val settings = Settings.getSettings(context.applicationContext)
            val globalSettingsDAO = settings.globalSettingsDAO
            val globalSettings = globalSettingsDAO.globalSettings
            // Read before the fields are cleared; the ADAL cache is emptied only when an authority
            // is stored.
            val authority = globalSettings.adAuthorityUrl
            globalSettings.adUserId = ""
            globalSettings.adToken = ""

            if (!authority.isNullOrEmpty())
                AuthenticationContext(context.applicationContext, authority, true)
                        .cache
                        .removeAll()

            // Changes above exist only on the in-memory object until this save.
            globalSettingsDAO.saveGlobalSettings(globalSettings)
        }

    }

}

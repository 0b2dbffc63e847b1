/*
 * Plays the Google sign-in round trip. A login click from the page must start a sign-in screen for
 * result that asks for the server client ID. The test's answer to that screen decides what the
 * activity sends to the page.
 */
package com.jaldario.battledudesio

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class SignInTest : AppTest() {
    /** Clicks login in the page and answers the sign-in screen with [account] (null: backed out). */
    private fun signIn(resultCode: Int, account: Intent?) {
        bridge.onGoogleLoginClick()
        idle()
        val signInScreen = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(activity.getString(R.string.server_client_id),
            signInScreen.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID))
        // receiveResult hands the result to the activity with the request code that the activity
        // started that screen with.
        shadowOf(activity).receiveResult(signInScreen, resultCode, account)
    }

    private fun account(idToken: String?) = Intent()
        .putExtra(GoogleSignIn.EXTRA_EMAIL, "player@game.example")
        .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken)

    @Test
    fun loginHandsTheIdTokenToThePage() {
        start()
        signIn(Activity.RESULT_OK, account("id-token-1"))
        assertEquals("window.androidLoginStart('id-token-1')", page.lastEvaluatedJavascript)
    }

    @Test
    fun loginWithoutIdTokenOrCancelled() {
        start()
        signIn(Activity.RESULT_OK, account(null))
        assertEquals("if (window.androidLoginError) window.androidLoginError('Android: Google ID token not found')",
            page.lastEvaluatedJavascript)

        signIn(Activity.RESULT_CANCELED, null)
        // The cancel sends no script, leaving only the error from the token-less attempt; 12501 is
        // the Google Sign-In status code for a cancelled sign-in.
        assertEquals(1, page.scripts.size)
        assertTrue(ShadowLog.getLogsForTag(activity.TAG).any { it.msg == "signInResult:failed code=12501" })
    }

    @Test
    fun newGameIdTokenQueriesPurchasesAndGemsAgain() {
        start()
        finishPageLoad()
        bridge.onNewGameIdToken("game-token")
        idle()
        assertEquals("game-token", activity.gameIdToken)
        // One list is sent when the page finishes loading, and one more after the new token.
        assertEquals(2, page.scripts.count { it.startsWith("window.appleFillGemsCurrencyList(") })
    }
}

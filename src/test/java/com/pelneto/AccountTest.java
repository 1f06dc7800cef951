package com.pelneto;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.pelneto.activities.FacebookSigninActivity;
import com.pelneto.activities.FollowActivity;
import com.pelneto.activities.FriendsActivity;
import com.pelneto.activities.HomeActivity;
import com.pelneto.activities.NumberLoginActivity;
import com.pelneto.activities.SettingsActivity;
import com.pelneto.activities.SigninActivity;
import com.pelneto.activities.TwitterSigninActivity;
import com.pelneto.activities.VerifyPhoneActivity;
import com.pelneto.cards.SessionManager;
import com.pelneto.fragments.ProfileFragment;
import com.pelneto.util.ApiUrls;
import com.pelneto.web.jsbridge.JsWebHandlers;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelneto.TestApplication.store;
import static com.pelneto.Screens.await;

/**
 * Sign in by phone and by each provider, the Me tab's profile, sign out, following a person.
 * The phone sign-in's dialling-code list; a person's row in the following list opens their profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleSignInStandIn.class)
public class AccountTest {

    /**
     * Home's Me tab -> sign in -> phone -> dialling code picked from its list, number -> verify, with
     * the Firebase stand-in handing back the verified account.
     */
    private static Activity signInByPhone(String number, String uid) {
        HomeActivity home = (HomeActivity) Screens.home();
        Screens.meTab(home).getView().findViewById(R.id.mf_signin).performClick();
        Activity signin = Screens.followNext(home);
        assertTrue("the Me tab's sign-in should open SigninActivity, got " + signin, signin instanceof SigninActivity);
        signin.findViewById(R.id.signin_phone).performClick();
        Activity numberLogin = Screens.followNext(signin);
        assertTrue("phone sign-in should open NumberLoginActivity", numberLogin instanceof NumberLoginActivity);
        TextView code = numberLogin.findViewById(R.id.country_code_spinner);
        code.performClick();
        Screens.idle();
        View codes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        Screens.layout(codes);
        View india = shown(codes, "India\t+91");
        assertNotNull("the dialling-code list should show India's code", india);
        ((View) india.getParent()).performClick();
        assertEquals("the picked code should fill the field", "+91", code.getText().toString());
        ((EditText) numberLogin.findViewById(R.id.enter_number_edittext)).setText(number);
        numberLogin.findViewById(R.id.login_btn).performClick();
        Activity verify = Screens.followNext(numberLogin);
        if (verify == null) return null;
        assertTrue("a valid number should open VerifyPhoneActivity", verify instanceof VerifyPhoneActivity);
        FirebaseAuth.setCurrentUser(new FirebaseUser(uid, "+91" + number, "id-token-" + uid));
        verify.findViewById(R.id.verify_btn).performClick();
        await("the phone sign-in should finish the verify screen", verify::isFinishing);
        return verify;
    }

    @Test
    public void phoneSignInShowsUserOnMeTabAndSignOutEndsSession() throws Exception {
        // a number too short is refused on the number screen, before any verification
        assertNull("a short number must not reach verification", signInByPhone("12345", "u0"));

        signInByPhone("9876543210", "u1");
        assertTrue("the session should be stored", SessionManager.getInstance().isLoggedIn());
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse("the sign-in reply must not reach the log: " + line.msg, line.msg.contains("PLAY_SESSION"));
        }
        assertEquals("ph-u1", SessionManager.getInstance().getUser().getUserId());
        synchronized (store()) {
            assertTrue("the server should hold the session", store().sessions.containsValue("ph-u1"));
            assertEquals("+919876543210", store().profiles.get("ph-u1").get("ph"));
        }

        HomeActivity home = (HomeActivity) Screens.home();
        ProfileFragment me = Screens.meTab(home);
        TextView name = me.getView().findViewById(R.id.mf_signin);
        assertEquals("the Me tab should show the user's name", "+919876543210", name.getText().toString());

        // the name opens the profile editor; a new display name reaches the server and the Me tab
        name.performClick();
        Activity edit = Screens.followNext(home);
        assertTrue("the name should open the profile editor, got " + edit, edit instanceof com.pelneto.activities.EditProfileActivity);
        ((EditText) edit.findViewById(R.id.edit_profile_name)).setText("Priya Rao");
        edit.findViewById(R.id.edit_profile_save).performClick();
        await("saving should close the editor", edit::isFinishing);
        synchronized (store()) {
            assertEquals("Priya Rao", store().profiles.get("ph-u1").get("n"));
        }
        org.robolectric.Shadows.shadowOf(home).receiveResult(edit.getIntent(), Activity.RESULT_OK, new android.content.Intent());
        await("the Me tab should show the new name", () -> {
            Screens.layout(home.getWindow().getDecorView());
            return "Priya Rao".contentEquals(((TextView) Screens.meTab(home).getView().findViewById(R.id.mf_signin)).getText());
        });
        me = Screens.meTab(home);

        // sign out from the Me tab's settings: confirm, the device is deregistered and the session dropped
        me.getView().findViewById(R.id.collapsing_toolbar_settings).performClick();
        Activity settings = Screens.followNext(home);
        assertTrue("settings should open, got " + settings, settings instanceof SettingsActivity);
        View signOut = settings.findViewById(R.id.pref_key_signout);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        Screens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("sign out should ask first", dialog);
        dialog.findViewById(R.id.dialog_btn_ptv).performClick();
        await("sign out should end the session", () -> !SessionManager.getInstance().isLoggedIn());
        synchronized (store()) {
            assertFalse("sign out should end the session at the server (device deregister)", store().sessions.containsValue("ph-u1"));
        }
    }

    /** Registers a provider's account (token "tok-" + id, Google account id@example.org); opens sign-in. */
    private static Activity signinWith(String network, String id, String name) {
        synchronized (store()) {
            store().providerAccounts.put("tok-" + id, Map.of("network", network, "id", id, "name", name, "account", id + "@example.org"));
        }
        return Robolectric.buildActivity(SigninActivity.class).setup().get();
    }

    /** The provider's web sign-in page that the button opens, as the page's bridge sees it. */
    private static JsWebHandlers page(Activity signin, int button, Class<?> type) {
        signin.findViewById(button).performClick();
        Activity page = Screens.followNext(signin);
        assertTrue(type.getSimpleName() + " should open, got " + page, type.isInstance(page));
        return (JsWebHandlers) Shadows.shadowOf((WebView) page.findViewById(R.id.signin_webView)).getJavascriptInterface(ApiUrls.appTag);
    }

    /** The sign-in ended with the user's session on the app and the server and their name on the Me tab. */
    private static void signedInAs(String user, String name) {
        await(user + " should be signed in", () -> SessionManager.getInstance().isLoggedIn()
                && user.equals(SessionManager.getInstance().getUser().getUserId()));
        synchronized (store()) {
            assertTrue("the server should hold the session", store().sessions.containsValue(user));
            assertEquals(name, store().profiles.get(user).get("n"));
        }
        TextView shown = Screens.meTab((HomeActivity) Screens.home()).getView().findViewById(R.id.mf_signin);
        assertEquals("the Me tab should show the user's name", name, shown.getText().toString());
    }

    @Test
    public void providerSignInShowsUserOnMeTab() throws Exception {
        // Google: the account picker's choice, the token from Google's stand-in, its userinfo, then the server
        Activity signin = signinWith("gp", "g41", "Asha Gupta");
        signin.findViewById(R.id.signin_google).performClick();
        Shadows.shadowOf(signin).receiveResult(Shadows.shadowOf(signin).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "g41@example.org"));
        signedInAs("gp-g41", "Asha Gupta");

        // Facebook and Twitter: their sign-in page hands the provider's token to the app's bridge
        page(signinWith("fb", "f52", "Ben Fox"), R.id.signin_facebook, FacebookSigninActivity.class)
                .facebookCallback(new JSONObject().put("access_token", "tok-f52").put("network_id", "f52").toString());
        signedInAs("fb-f52", "Ben Fox");
        page(signinWith("tw", "t63", "Chen Tao"), R.id.signin_twitter, TwitterSigninActivity.class)
                .twitterCallback(new JSONObject().put("access_token", "tok-t63").put("network_id", "t63")
                        .put("token_secret", "secret").toString());
        signedInAs("tw-t63", "Chen Tao");
    }

    @Test
    public void followedPersonShowsUnderFollowing() throws Exception {
        synchronized (store()) {
            store().profiles.put("ph-writer", new java.util.LinkedHashMap<>(Map.of("n", "Rita Writer")));
            store().profiles.put("ph-editor", new java.util.LinkedHashMap<>(Map.of("n", "Omar Editor")));
        }
        signInByPhone("9123456780", "reader");
        // the search box of my following list (Me tab) finds people by a typed part of their name
        HomeActivity home = (HomeActivity) Screens.home();
        Screens.meTab(home).getView().findViewById(R.id.mf_following_wrapper).performClick();
        Activity following = Screens.followNext(home);
        assertTrue("the Me tab's following count should open FollowActivity, got " + following, following instanceof FollowActivity);
        View found = listed(following, "rit", "Rita Writer");
        assertNotNull("typing a name should list the matching person", found);
        assertNull("a person whose name doesn't match should not be listed", shown(found, "Omar Editor"));
        // a tap on the person's name opens their profile, which the device hasn't kept: Follow
        View target = shown(found, "Rita Writer");
        while (!target.hasOnClickListeners() && !(target.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            target = (View) target.getParent();
        assertTrue("the person's name should be inside the row's tap target", target.hasOnClickListeners() && target.getHeight() > 0);
        target.performClick();
        Activity friend = Screens.followNext(following);
        assertTrue("the person's row should open FriendsActivity, got " + friend, friend instanceof FriendsActivity);
        await("the person's profile should load", () -> {
            TextView name = friend.findViewById(R.id.mf_signin);
            return name != null && "Rita Writer".contentEquals(name.getText());
        });
        friend.findViewById(R.id.toolbar_follow).performClick();
        await("the follow should reach the server", () -> {
            synchronized (store()) {
                return store().followed("ph-reader", "author").contains("ph-writer");
            }
        });

        // my following list shows the person, the person's followers show me
        assertTrue(listed(FollowActivity.TYPE_FOLLOWING, "ph-reader", "Rita Writer"));
        assertTrue(listed(FollowActivity.TYPE_FOLLOWERS, "ph-writer", "+919123456780"));
    }

    /** Whether FollowActivity's list of this type for the user shows the name. */
    private static boolean listed(int type, String user, String name) {
        return listed(Robolectric.buildActivity(FollowActivity.class, new android.content.Intent()
                .putExtra(com.pelneto.util.ApiUrls.userId, user).putExtra(com.pelneto.util.ApiUrls.type, type)).setup().visible().get(),
                null, name) != null;
    }

    /** The FollowActivity's screen once it shows the name, after typing the query if any; else null. */
    private static View listed(Activity list, String query, String name) {
        if (query != null) {
            ((EditText) list.findViewById(R.id.search_suggestions)).setText(query);
        }
        for (int i = 0; i < 40; i++) {
            Screens.idleDelayed();
            Screens.layout(list.getWindow().getDecorView());
            if (shown(list.getWindow().getDecorView(), name) != null) return list.getWindow().getDecorView();
        }
        return null;
    }

    /** The text view under v that shows the text, or null. */
    private static View shown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shown(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}

/*
 * Drives SplashActivity's account flows end to end under Robolectric: choosing a role, signing in
 * and out, guest entry, sign-up with photos and city coordinates, code verification, resend,
 * mobile number change, forgotten and reset passwords, and the refusals each form shows. Screens
 * are reached through launch and welcome and driven with click, type and pick, which run the main
 * looper after each action. Answers from the web service are awaited with StandIn.waitFor before
 * asserting. Server-side effects are read back by posting to the web service directory directly,
 * as signInAnswer does with a new account.
 */
package com.dev.laptoprepair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.laptoprepair.staff.StaffHome;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.CameraActivity;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Built in setUp from the same application context the activities use, so it reads what the
     * screens stored; tests compare its user type, user and URLs after each flow.
     */
    private AppSession session;

    @Before
    public void setUp() {
        // Runs first so accounts registered by one test, such as the repeated customer sign-ups
        // under the same mobile number, are not there when the next test starts.
        StandIn.reset();
        // Granted before any screen opens, so the location, camera and storage paths of sign-up
        // never stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        session = new AppSession(RuntimeEnvironment.getApplication());
    }

    /**
     * Picking a role stores it in the session and titles the Login screen for it; back returns to
     * the role choice so the other tile can be tried.
     */
    @Test
    public void roleChoiceOpensLoginForThatRole() {
        SplashActivity app = welcome();
        click(app, R.id.linlayout_staff);
        assertTrue(screen(app) instanceof Login);
        assertEquals("staff_member", session.getUserType());
        assertEquals("ENGINEER SIGN IN", text(app, R.id.toolbar_title));
        // Back pops Login off the container, and idle applies the pop so the welcome tiles are on
        // screen again.
        app.onBackPressed();
        idle();
        click(app, R.id.linlayout_user);
        assertEquals("user", session.getUserType());
        assertEquals("USER SIGN IN", text(app, R.id.toolbar_title));
        // Customer login offers guest sign-in.
        assertTrue(app.findViewById(R.id.b_guest_sign_in).isShown());
    }

    /**
     * The customer signs in by email and the engineer by mobile number; each lands on its own
     * role's home activity and its session flag.
     */
    @Test
    public void customerAndEngineerSignIn() {
        assertEquals(DashboardActivity.class.getName(), started(signIn(R.id.linlayout_user, "customer@example.com", "customer123", false)).getComponent().getClassName());
        assertTrue(session.isLoginUser());
        assertEquals("Asha", session.getUser().getFirstName());
        // Clears the stored session; without it welcome() would fail, because a stored session
        // makes launch go straight to a home activity, as the next test shows.
        newDevice();
        assertEquals(StaffHome.class.getName(), started(signIn(R.id.linlayout_staff, "9123456780", "engineer123", false)).getComponent().getClassName());
        assertTrue(session.isLogin());
        assertEquals("engineer@example.com", session.getUser().getEmail());
    }

    /**
     * A stored session skips the role choice: launch alone starts that role's home activity.
     */
    @Test
    public void signedInUserStartsAtHome() {
        started(signIn(R.id.linlayout_user, "customer@example.com", "customer123", false));
        assertEquals(DashboardActivity.class.getName(), started(launch()).getComponent().getClassName());
        newDevice();
        started(signIn(R.id.linlayout_staff, "engineer@example.com", "engineer123", false));
        assertEquals(StaffHome.class.getName(), started(launch()).getComponent().getClassName());
    }

    @Test
    public void signOutEndsTokenAndRememberMePrefillsNextSignIn() {
        Intent home = started(signIn(R.id.linlayout_user, "customer@example.com", "customer123", true));
        // Kept so the server can be asked after sign-out whether it still accepts this token.
        String token = session.getUser().getToken();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logOut, 0);
        assertEquals(SplashActivity.class.getName(), started(dashboard).getComponent().getClassName());
        assertFalse(session.isLoginUser());
        assertNull(session.getUser());
        // The profile call with the old Bearer token shows sign-out ended the token on the server
        // too, not only the local session.
        assertTrue(post(webService("profile"), "user_type=user", token).contains("Your session has ended"));
        SplashActivity app = welcome();
        click(app, R.id.linlayout_user);
        // Remember me brings back the login id, while the password field is left empty.
        assertEquals("customer@example.com", text(app, R.id.et_email));
        assertEquals("", text(app, R.id.et_password));

        home = started(signIn(R.id.linlayout_staff, "9123456780", "engineer123", true));
        token = session.getUser().getToken();
        StaffHome staffHome = Robolectric.buildActivity(StaffHome.class, home).setup().get();
        ListView menu = staffHome.findViewById(R.id.lv_menu_list);
        // Position 3 of the staff menu list is the entry that logs out, as the following asserts
        // show.
        menu.performItemClick(null, 3, 3);
        assertEquals(SplashActivity.class.getName(), started(staffHome).getComponent().getClassName());
        assertFalse(session.isLogin());
        assertTrue(post(webService("profile"), "user_type=staff_member", token).contains("Your session has ended"));
        app = welcome();
        click(app, R.id.linlayout_staff);
        assertEquals("9123456780", text(app, R.id.et_email));
        assertEquals("", text(app, R.id.et_password));
        // Neither the login-time nor the session preference file may hold either password in any
        // stored value, even with remember me checked.
        for (String prefs : new String[]{"User_logintime", "laptop_repair_session"}) {
            String stored = RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).getAll().toString();
            assertFalse(stored.contains("customer123") || stored.contains("engineer123"));
        }
    }

    /**
     * Guest entry stores the guest type with no user and finishes SplashActivity; logging out of
     * the guest dashboard leads back to SplashActivity.
     */
    @Test
    public void guestEntersAndLeavesWithoutCalls() {
        SplashActivity app = welcome();
        click(app, R.id.linlayout_user);
        click(app, R.id.b_guest_sign_in);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("guest", session.getUserType());
        assertNull(session.getUser());
        assertTrue(app.isFinishing());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, home).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logOut, 0);
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerSignsUpWithPhoto() throws Exception {
        SplashActivity app = signUpScreen(R.id.linlayout_user);
        File photo = jpeg();
        // The picture tap starts CameraActivity for a result, which camera answers with the JPEG's
        // path.
        click(app, R.id.iv_profilePicture);
        camera(app, photo);
        fillSignUp(app, "Meera", "9000000001", "meera@example.com");
        click(app, R.id.b_sign_Up);
        otpScreen(app);
        assertEquals("OTP has been sent to your mobile number 9000000001", text(app, R.id.tv_heading_verification));
        // Read back by signing in straight against the web service, since the app now sits on the
        // OTP screen; the new account stays NotVerified until the code is entered.
        JSONObject user = signInAnswer("user", "9000000001", "meera123").getJSONObject("result");
        assertEquals("NotVerified", user.getString("mobile_verification_status"));
        // The sent code is never prefilled on screen.
        assertEquals("", text(app, R.id.tv_set_otp));
        // The stored profile picture, fetched from the user image URL joined with its stored file
        // name, must equal the JPEG byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(session.getUrls().getResult().getUser() + user.getString("profile_picture")));
    }

    /**
     * The engineer's stored lat and long are those of the chosen city, 12.9716 and 77.5946 with
     * city id 3, while the address is stored as typed and the photo id as type, space, hyphen,
     * space, number.
     */
    @Test
    public void engineerSignUpSendsCityCoordinates() throws Exception {
        SplashActivity app = engineerSignUpFilled("Bengaluru", "Flat #4B, Lakeview Towers");
        click(app, R.id.b_sign_Up);
        otpScreen(app);
        JSONObject user = signInAnswer("staff_member", "9000000002", "meera123").getJSONObject("result");
        assertEquals("12.9716", user.getString("lat"));
        assertEquals("77.5946", user.getString("long"));
        assertEquals("3", user.getString("city_id"));
        assertEquals("Flat #4B, Lakeview Towers", user.getString("address"));
        assertEquals("Aadhaar - 123456789012", user.getString("photo_id_number"));
        // Only checks that some image was stored under the staff photo id thumbnail path.
        assertTrue(get(session.getUrls().getResult().getStaffPhotoIdThumbnail() + user.getString("photo_id")).length > 0);
    }

    /**
     * An address the app cannot place gets a dialog and no account; after choosing another city
     * and address, the second try's coordinates are the ones stored.
     */
    @Test
    public void engineerSignUpRefusesAddressThatCannotBePlacedThenSendsTheNextTrysCoordinates() throws Exception {
        SplashActivity app = engineerSignUpFilled("Hampi", "House 12 near the old bazaar");
        click(app, R.id.b_sign_Up);
        StandIn.waitFor("the geocoding answer", () -> "Please enter valid address".equals(dialogMessage()));
        assertTrue(screen(app) instanceof Registration);
        // success is false for the would-be account, so the refused try registered nothing.
        assertEquals("false", signInAnswer("staff_member", "9000000002", "meera123").getString("success"));
        pick(app, R.id.spinner_city, "Bengaluru");
        type(app, R.id.et_address_l1, "Plot 7 & 8, Sunrise Layout");
        click(app, R.id.b_sign_Up);
        otpScreen(app);
        assertEquals("12.9716", signInAnswer("staff_member", "9000000002", "meera123").getJSONObject("result").getString("lat"));
    }

    /**
     * Each role's sign-up links to its own terms text, which comes from the base URL answer.
     */
    @Test
    public void termsShowTheRolesTermsFromTheBaseUrl() {
        SplashActivity app = signUpScreen(R.id.linlayout_user);
        assertTrue(terms(app).startsWith("By signing up you agree that repair estimates"));
        app = signUpScreen(R.id.linlayout_staff);
        assertTrue(terms(app).startsWith("By signing up as an engineer"));
    }

    @Test
    public void verifiedCodeOpensHomeForCustomerAndSignInForEngineer() throws Exception {
        SplashActivity app = customerAtOtp("9000000001");
        // The code is read from the server's sign-in answer, since the app never shows it.
        enterCode(app, sentCode("user", "9000000001", "meera123"));
        click(app, R.id.b_verifyMobile);
        assertEquals(DashboardActivity.class.getName(), started(app).getComponent().getClassName());
        assertTrue(session.isLoginUser());
        assertEquals("Verified", signInAnswer("user", "9000000001", "meera123").getJSONObject("result").getString("mobile_verification_status"));

        // Registered directly against the web service, so the app meets an unverified engineer
        // account at sign-in.
        post(webService("registration"), "user_type=staff_member&first_name=Kiran&mobile_number=9000000003&email=kiran@example.com"
                + "&password=kiran123&country_id=1&state_id=1&city_id=2&address=7+Baner+Road&lat=18.5204&long=73.8567", null);
        newDevice();
        app = signIn(R.id.linlayout_staff, "kiran@example.com", "kiran123", false);
        // Signing in with an unverified mobile leads to the OTP screen instead of the engineer's
        // home.
        otpScreen(app);
        enterCode(app, sentCode("staff_member", "9000000003", "kiran123"));
        click(app, R.id.b_verifyMobile);
        // An engineer's verification ends at SplashActivity with no session, so the engineer has
        // to sign in again.
        assertEquals(SplashActivity.class.getName(), started(app).getComponent().getClassName());
        assertFalse(session.isLogin());
        assertNull(session.getUser());
        assertEquals("Verified", signInAnswer("staff_member", "9000000003", "kiran123").getJSONObject("result").getString("mobile_verification_status"));
    }

    /**
     * Resend issues a code that is neither shown nor logged and that verifies like the first.
     */
    @Test
    public void resendGivesANewCodeThatVerifies() throws Exception {
        SplashActivity app = customerAtOtp("9000000001");
        click(app, R.id.b_resend);
        StandIn.waitFor("the new code", () -> "A new verification code has been sent".equals(dialogMessage()));
        String code = sentCode("user", "9000000001", "meera123");
        assertEquals("", text(app, R.id.tv_set_otp));
        // The new code must not turn up in any log line.
        assertCodeNotLogged(code);
        enterCode(app, code);
        click(app, R.id.b_verifyMobile);
        assertEquals(DashboardActivity.class.getName(), started(app).getComponent().getClassName());
    }

    /**
     * A number already held by the seeded customer is refused; a free number replaces the old one
     * and is marked Verified.
     */
    @Test
    public void changeMobileNumberRefusesTakenNumber() throws Exception {
        SplashActivity app = customerAtOtp("9000000001");
        // The sent code is entered first, so the change that follows finishes verification and
        // opens the dashboard.
        enterCode(app, sentCode("user", "9000000001", "meera123"));
        changeMobile(app, "9876543210");
        StandIn.waitFor("the refusal", () -> "This mobile number is already registered".equals(dialogMessage()));
        changeMobile(app, "9000000009");
        assertEquals(DashboardActivity.class.getName(), started(app).getComponent().getClassName());
        assertEquals("9000000009", session.getUser().getMobileNumber());
        assertEquals("Verified", signInAnswer("user", "9000000009", "meera123").getJSONObject("result").getString("mobile_verification_status"));
        // No account signs in under the old number once it has been changed.
        assertEquals("false", signInAnswer("user", "9000000001", "meera123").getString("success"));
    }

    /**
     * An unknown mobile number is refused; a known one opens ResetPassword without handing it the
     * code.
     */
    @Test
    public void forgotPasswordSendsCodeForKnownNumberOnly() throws Exception {
        SplashActivity app = welcome();
        click(app, R.id.linlayout_user);
        click(app, R.id.tv_ForgotPass);
        type(app, R.id.et_mobileNo_forgotpwd, "9000000099");
        click(app, R.id.b_forgotpwd);
        StandIn.waitFor("the refusal", () -> "This mobile number is not registered".equals(dialogMessage()));
        type(app, R.id.et_mobileNo_forgotpwd, "9876543210");
        click(app, R.id.b_forgotpwd);
        StandIn.waitFor("the reset screen", () -> screen(app) instanceof ResetPassword);
        // The reset screen gets no verification code in its arguments and shows none.
        assertNull(screen(app).getArguments().getString("mobile_verification_code"));
        assertEquals("", text(app, R.id.tv_otp));
        assertCodeNotLogged(sentCode("user", "9876543210", "customer123"));
    }

    /**
     * The reset needs the sent code, returns to Login after the confirmation, and only the new
     * password signs in afterwards.
     */
    @Test
    public void resetPasswordNeedsTheCodeThenReturnsToLogin() throws Exception {
        SplashActivity app = welcome();
        click(app, R.id.linlayout_user);
        click(app, R.id.tv_ForgotPass);
        type(app, R.id.et_mobileNo_forgotpwd, "9876543210");
        click(app, R.id.b_forgotpwd);
        StandIn.waitFor("the reset screen", () -> screen(app) instanceof ResetPassword);
        assertEquals(View.GONE, app.findViewById(R.id.tv_otp).getVisibility());
        String code = sentCode("user", "9876543210", "customer123");
        type(app, R.id.et_password_resetpwd, "fresh456");
        type(app, R.id.et_confirm_password_resetpwd, "fresh456");
        // A wrong code first: it is refused and the screen stays, ready for the right one.
        type(app, R.id.et_enter_otp, "0000");
        click(app, R.id.b_submit);
        StandIn.waitFor("the refusal", () -> "The verification code is incorrect".equals(dialogMessage()));
        type(app, R.id.et_enter_otp, code);
        click(app, R.id.b_submit);
        StandIn.waitFor("the confirmation", () -> "Your password has been changed, please sign in".equals(dialogMessage()));
        ((AlertDialog) shownWith(android.R.id.message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen(app) instanceof Login);
        // The old password no longer signs in.
        assertEquals("false", signInAnswer("user", "9876543210", "customer123").getString("success"));
        type(app, R.id.et_email, "9876543210");
        type(app, R.id.et_password, "fresh456");
        click(app, R.id.b_email_sign_in);
        assertEquals(DashboardActivity.class.getName(), started(app).getComponent().getClassName());
        // Back from Login lands on Welcome, so the forgot and reset screens are not left on the
        // back stack.
        app.onBackPressed();
        idle();
        assertTrue(screen(app) instanceof Welcome);
    }

    /**
     * Empty login, an invalid login and an empty password are caught on screen before any call; a
     * wrong password and an unknown account come back as server messages.
     */
    @Test
    public void signInRefusesEmptyFieldsWrongPasswordAndUnknownAccount() {
        SplashActivity app = welcome();
        click(app, R.id.linlayout_user);
        click(app, R.id.b_email_sign_in);
        assertEquals(app.getString(R.string.please_enter_your_email_mob_number), dialogMessage());
        // 12345 is neither an email nor a valid mobile number, so the second message appears.
        type(app, R.id.et_email, "12345");
        click(app, R.id.b_email_sign_in);
        assertEquals(app.getString(R.string.please_enter_valid_email_mob_number), dialogMessage());
        type(app, R.id.et_email, "customer@example.com");
        click(app, R.id.b_email_sign_in);
        assertEquals(app.getString(R.string.please_enter_password), dialogMessage());
        type(app, R.id.et_password, "customer321");
        click(app, R.id.b_email_sign_in);
        StandIn.waitFor("the refusal", () -> "The password is incorrect".equals(dialogMessage()));
        type(app, R.id.et_email, "nobody@example.com");
        type(app, R.id.et_password, "customer123");
        click(app, R.id.b_email_sign_in);
        StandIn.waitFor("the refusal", () -> "No account was found with these details".equals(dialogMessage()));
        assertNull(session.getUser());
        assertTrue(screen(app) instanceof Login);
    }

    /**
     * The empty name and mismatched passwords are caught on screen; the taken mobile number is
     * refused by the server, which then holds no account with the new password.
     */
    @Test
    public void signUpRefusesEmptyNameUnmatchedPasswordsAndTakenMobile() throws Exception {
        SplashActivity app = signUpScreen(R.id.linlayout_user);
        click(app, R.id.b_sign_Up);
        assertEquals(app.getString(R.string.please_enter_full_name), dialogMessage());
        fillSignUp(app, "Meera", "9876543210", "meera@example.com");
        type(app, R.id.et_confirmpassword, "meera321");
        click(app, R.id.b_sign_Up);
        assertEquals(app.getString(R.string.your_password_and_confirm_password_do_not_match), dialogMessage());
        type(app, R.id.et_confirmpassword, "meera123");
        click(app, R.id.b_sign_Up);
        StandIn.waitFor("the refusal", () -> "This mobile number is already registered".equals(dialogMessage()));
        assertTrue(screen(app) instanceof Registration);
        assertEquals("false", signInAnswer("user", "9876543210", "meera123").getString("success"));
    }

    @Test
    public void verificationRefusesEmptyAndWrongCode() throws Exception {
        SplashActivity app = customerAtOtp("9000000001");
        click(app, R.id.b_verifyMobile);
        assertEquals(app.getString(R.string.please_enter_otp), dialogMessage());
        // Picks a code sure to differ from the sent one: 1111, or 2222 if the sent code is 1111.
        enterCode(app, sentCode("user", "9000000001", "meera123").equals("1111") ? "2222" : "1111");
        click(app, R.id.b_verifyMobile);
        StandIn.waitFor("the refusal", () -> "The verification code is incorrect".equals(dialogMessage()));
        assertTrue(screen(app) instanceof MobileVerification);
        assertEquals("NotVerified", signInAnswer("user", "9000000001", "meera123").getJSONObject("result").getString("mobile_verification_status"));
    }

    /**
     * A digit typed in any box moves focus on: 5 in the second box moves to the third, 6 to the
     * fourth, and 4 in the first to the second.
     */
    @Test
    public void codeBoxesMoveTheCursorAsTyped() {
        SplashActivity app = customerAtOtp("9000000001");
        EditText one = app.findViewById(R.id.et_one), two = app.findViewById(R.id.et_two);
        EditText three = app.findViewById(R.id.et_three), four = app.findViewById(R.id.et_four);
        two.requestFocus();
        two.setText("5");
        assertTrue(three.isFocused());
        three.setText("6");
        assertTrue(four.isFocused());
        one.requestFocus();
        one.setText("4");
        assertTrue(two.isFocused());
    }

    /**
     * Back on an empty stack asks first; the dialog alone does not finish the activity, only Yes
     * does.
     */
    @Test
    public void backOnEmptyStackAsksThenYesFinishes() {
        SplashActivity app = welcome();
        app.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.exit_app_message), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(app.isFinishing());
        dialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(app.isFinishing());
    }

    /**
     * Runs SplashActivity through its whole start-up, waits for the session to hold the base URL
     * answer, then moves the main looper's clock three seconds on, so delayed start-up work has
     * run before any screen is checked.
     */
    private SplashActivity launch() {
        SplashActivity app = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.waitFor("the base URL", () -> session.getUrls() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return app;
    }

    /**
     * Needs an empty session: a stored user makes launch go to a home activity and this assertion
     * fails.
     */
    private SplashActivity welcome() {
        SplashActivity app = launch();
        assertTrue(screen(app) instanceof Welcome);
        return app;
    }

    // The app as on another device: no session yet.
    private static void newDevice() {
        // commit rather than apply, so the clear is written before the next screen reads the
        // session.
        RuntimeEnvironment.getApplication().getSharedPreferences("laptop_repair_session", 0).edit().clear().commit();
    }

    /**
     * Direct calls use the web service directory from the base URL answer, so launch must have run
     * first or getUrls is null.
     */
    private String webService(String path) {
        return session.getUrls().getResult().getWebServiceDirectory() + path;
    }

    /**
     * Goes from welcome to the role's login and submits, returning without waiting; callers follow
     * with started or otpScreen.
     */
    private SplashActivity signIn(int role, String login, String password, boolean remember) {
        SplashActivity app = welcome();
        click(app, role);
        type(app, R.id.et_email, login);
        type(app, R.id.et_password, password);
        ((CheckBox) app.findViewById(R.id.cb_RememMe)).setChecked(remember);
        click(app, R.id.b_email_sign_in);
        return app;
    }

    private SplashActivity signUpScreen(int role) {
        SplashActivity app = welcome();
        click(app, role);
        click(app, R.id.tv_signup);
        assertTrue(screen(app) instanceof Registration);
        return app;
    }

    /**
     * Password and confirmation are always the same fixed value, which the later direct sign-ins
     * in these tests reuse.
     */
    private static void fillSignUp(Activity app, String name, String mobile, String email) {
        type(app, R.id.et_firstName, name);
        type(app, R.id.et_mobileno, mobile);
        type(app, R.id.et_email_registr, email);
        type(app, R.id.et_password_registr, "meera123");
        type(app, R.id.et_confirmpassword, "meera123");
    }

    // An engineer's sign-up in that city of Karnataka, filled but not sent.
    private SplashActivity engineerSignUpFilled(String city, String address) throws IOException {
        SplashActivity app = signUpScreen(R.id.linlayout_staff);
        pick(app, R.id.spinner_country, "India");
        pick(app, R.id.spinner_state, "Karnataka");
        pick(app, R.id.spinner_city, city);
        fillSignUp(app, "Meera", "9000000002", "meera@example.com");
        type(app, R.id.et_photoidtype, "Aadhaar");
        type(app, R.id.et_photoidnumber, "123456789012");
        type(app, R.id.et_address_l1, address);
        // This tap starts CameraActivity for the photo id image, answered at once by camera.
        click(app, R.id.iv_upload_image_submitprob);
        camera(app, jpeg());
        return app;
    }

    // Picks the entry of that name once the spinner's list has come from the stand-in and no request is pending.
    private static void pick(Activity app, int id, String name) {
        Spinner spinner = app.findViewById(id);
        // A count of one is not taken as loaded, and a pending request means the list may still
        // change.
        StandIn.waitFor(name, () -> !StandIn.loading() && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // Every match selects, so with duplicate names the last one wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
        }
        // The short clock step lets the selection handler run, which may start loading the next
        // spinner's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Fails when no entry had that name.
        assertEquals(name, spinner.getSelectedItem().toString());
    }

    // CameraActivity's answer to the photo request the screen made, as Android hands it back.
    private static void camera(Activity app, File photo) {
        Intent request = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), request.getComponent().getClassName());
        // Result code 2, the same code pickPicture in DashboardTest sees CameraActivity set, with
        // the file path in the image extra.
        shadowOf(app).receiveResult(request, 2, new Intent().putExtra("image", photo.getPath()));
        idle();
    }

    /**
     * An 8 by 8 black RGB JPEG in the app's cache directory, so the app can read it by path.
     */
    private static File jpeg() throws IOException {
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static void otpScreen(SplashActivity app) {
        StandIn.waitFor("the OTP screen", () -> screen(app) instanceof MobileVerification);
    }

    /**
     * Signs in by mobile with an empty email straight against the web service, leaving the app's
     * session alone; the raw answer has success false when no such account exists.
     */
    private JSONObject signInAnswer(String userType, String mobile, String password) throws JSONException {
        return new JSONObject(post(webService("login"), "user_type=" + userType + "&email=&mobile_number=" + mobile + "&password=" + password, null));
    }

    // The verification code the stand-in has sent to that mobile number (its sign-in answer holds it).
    private String sentCode(String userType, String mobile, String password) throws JSONException {
        return signInAnswer(userType, mobile, password).getJSONObject("result").getString("mobile_verification_code");
    }

    // No log line carries the code as a JSON value, as a logged answer would.
    private static void assertCodeNotLogged(String code) {
        // Looks for the code inside double quotes, so only the code as a JSON string value counts,
        // not the same digits inside a longer number.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("\"" + code + "\""));
    }

    /**
     * Reads the whole body at that URL; try-with-resources closes the stream even when reading
     * fails.
     */
    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    // The dialog shown last, still showing, that has that view (the greeting box of Welcome may pop up in between).
    private static Dialog shownWith(int viewId) {
        Dialog shown = null;
        // Keeps the last matching dialog in the shown order; null when no showing dialog has the
        // view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(viewId) != null) shown = dialog;
        return shown;
    }

    /**
     * The last showing dialog's standard message, or null, which the waits treat as not there yet.
     */
    private static String dialogMessage() {
        Dialog dialog = shownWith(android.R.id.message);
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Registers a new customer with this mobile number and leaves the app on the OTP screen.
     */
    private SplashActivity customerAtOtp(String mobile) {
        SplashActivity app = signUpScreen(R.id.linlayout_user);
        fillSignUp(app, "Meera", mobile, "meera@example.com");
        click(app, R.id.b_sign_Up);
        otpScreen(app);
        return app;
    }

    /**
     * One character per box, so the code needs at least four characters or substring throws; each
     * box's text change also moves focus on.
     */
    private static void enterCode(Activity app, String code) {
        int[] boxes = {R.id.et_one, R.id.et_two, R.id.et_three, R.id.et_four};
        for (int i = 0; i < 4; i++) type(app, boxes[i], code.substring(i, i + 1));
    }

    /**
     * The dialog is found by its userInput field, filled and confirmed; the answer is not awaited
     * here.
     */
    private static void changeMobile(Activity app, String mobile) {
        click(app, R.id.tv_change_mobileNo);
        AlertDialog dialog = (AlertDialog) shownWith(R.id.userInput);
        ((EditText) dialog.findViewById(R.id.userInput)).setText(mobile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Taps the "Terms and Conditions." link: the text of the dialog it opens.
    private static String terms(Activity app) {
        TextView link = app.findViewById(R.id.cb_tc);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        idle();
        return ((TextView) shownWith(R.id.txt_terms_and_conditions_text).findViewById(R.id.txt_terms_and_conditions_text)).getText().toString();
    }

    // A form POST to the stand-in as the app makes it (Bearer token when given): the answer's text.
    private static String post(String url, String form, String token) {
        return StandIn.call(url, form, token);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which stops the loop; each chunk is at most
        // 8192 bytes.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /**
     * Waits until some activity has been started, then consumes it, so the next call sees the one
     * after.
     */
    private static Intent started(Activity app) {
        StandIn.waitFor("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The fragment now in SplashActivity's container, or null when none is there.
     */
    private static Fragment screen(SplashActivity app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Idles after the click so posted work and fragment transactions from the handler are applied
     * before the next step.
     */
    private static void click(Activity app, int id) {
        app.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text without idling; text watchers on the field run at once.
     */
    private static void type(Activity app, int id, String text) {
        ((EditText) app.findViewById(id)).setText(text);
    }

    private static String text(Activity app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

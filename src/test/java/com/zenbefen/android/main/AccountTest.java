/*
 * Drives the app's account screens end to end under Robolectric against a local ContentServer.
 * Tests start activities through AppDriver, type into fields, click views by the method their
 * android:onClick names, and then check both the server's stored records and the client state in
 * UserContext and Variable. setUp takes the shared server, loads the tabbed configuration again
 * and clears the user, the recorded started intents and the toasts. Accounts the test needs are
 * made by direct HTTP posts, so only the flow under test goes through the screens. Server replies
 * arrive asynchronously, so results are polled with AppDriver.waitFor.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.file.UserInfo;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.setting.PhoneConfirmActivity;
import com.zenbefen.android.main.setting.PhoneInputActivity;
import com.zenbefen.android.main.setting.PhoneLoginActivity;
import com.zenbefen.android.main.setting.SettingForTabActivity;
import com.zenbefen.android.main.setting.SettingPasswordActivity;
import com.zenbefen.android.main.setting.UserCenterActivity;
import com.zenbefen.android.main.setting.UserInfoEditActivity;
import com.zenbefen.android.main.setting.UserRegisterActivity;
import com.zenbefen.android.main.util.InitUtil;
import com.zenbefen.server.ContentServer;
import com.zenbefen.server.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The account jobs and start-up's user refresh, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Counter mixed into generated names and phone numbers; static so it keeps growing across
	 * tests in one run, and only changed inside the synchronized helpers.
	 */
	private static int seq;
	/**
	 * Replaced in failedCodeRequestStopsItsCountdownAndResendSendsTheCode, where the server is
	 * stopped and started again.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		AppDriver.configure("tabbed");
		UserContext.clear();
		// Tests read AppDriver.nextStarted right after a click, so intents recorded by an earlier
		// test must be gone first.
		AppDriver.clearStarted();
		// Without this reset, getTextOfLatestToast could return a toast from an earlier test.
		ShadowToast.reset();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void settingsAvatarOpensLoginThatLogsInWithUsernameAndPassword() throws Exception {
		String name = newUser("pw", "secret1");
		Activity settings = AppDriver.start(new Intent(app(), SettingForTabActivity.class));
		// Gives work posted by the settings screen time to run before its avatar is tapped.
		AppDriver.idle(200);
		// Logged out, the avatar opens LoginActivity; userCenterShowsTheUserAndLogsOff shows the
		// same tap opening UserCenterActivity once logged in.
		settings.findViewById(R.id.user_center_head_img).performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		final Activity login = AppDriver.start(next);
		final ListView plats = (ListView) login.findViewById(R.id.list_view);
		// The platform list fills asynchronously, so rows are counted only after it becomes
		// visible.
		assertTrue(AppDriver.waitFor(visible(plats), 5000));
		assertEquals(4, plats.getAdapter().getCount());
		// Four platform rows, the second of them labelled as the QQ login.
		assertEquals("QQ登录", texts(plats).get(1));

		type(login, R.id.et_username, name);
		type(login, R.id.et_password, "secret1");
		click(login, "login");
		// A successful login is seen as the login screen finishing; a username login is expected
		// to record the platform mark shouji.
		assertTrue(AppDriver.waitFor(finishing(login), 5000));
		UserInfo u = UserContext.getUser();
		assertEquals(name, u.getMember_name());
		assertEquals(server.user(name).get("token"), UserContext.getToken());
		assertEquals("shouji", UserContext.getLoginPlat());
		assertTrue(UserContext.isLogin());
		// the readers of Variable see the same user (comments, web bridges)
		assertEquals(UserContext.getToken(), Variable.SETTING_USER_TOKEN);
		assertEquals(u.getMember_id(), Variable.SETTING_USER_ID);
	}

	@Test
	public void qqRowLogsInThroughShareSdkAndTheServer() throws Exception {
		final Activity login = openLogin();
		// Picks the row by its PlatInfoBean mark; the login then goes to the server with the
		// platform id and type the form fields below must carry.
		clickPlat(login, "qq");
		assertTrue(AppDriver.waitFor(finishing(login), 5000));
		UserInfo u = UserContext.getUser();
		assertEquals("qq", u.getType());
		assertEquals("QZone", UserContext.getLoginPlat());
		// lastRequest gives the latest request to that path, so its form shows what the app sent
		// for this login.
		Request r = server.lastRequest("/user/login");
		assertEquals("standin-QZone", r.form.get("platform_id"));
		assertEquals("qq", r.form.get("type"));
		assertNotNull(r.form.get("appkey"));
		assertEquals(server.user(u.getMember_name()).get("token"), UserContext.getToken());
	}

	@Test
	public void phoneRowChecksTheBindingThenLogsInWithThePassword() throws Exception {
		// The number is registered through a real code first, so it is already bound when typed.
		String tel = newPhoneUser("telpw1");
		Activity input = openPhoneInput();
		type(input, R.id.tel_login_input_et, tel);
		click(input, "login");
		// A bound number leads to PhoneLoginActivity with the number in the tel extra; waitStarted
		// polls because the check asks the server first.
		Intent next = waitStarted();
		assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tel, next.getStringExtra("tel"));
		Activity login = AppDriver.start(next);
		type(login, R.id.login_tel_pwd_et, "telpw1");
		click(login, "login");
		assertTrue(AppDriver.waitFor(finishing(login), 5000));
		assertEquals(tel, UserContext.getUser().getMobile());
		assertEquals(server.user(tel).get("token"), UserContext.getToken());
	}

	@Test
	public void registerFromLoginCreatesTheAccountAndLogsIn() throws Exception {
		Activity login = openLogin();
		// The register button starts UserRegisterActivity at once, so nextStarted is read without
		// waiting.
		click(login, "register");
		Intent next = AppDriver.nextStarted();
		assertEquals(UserRegisterActivity.class.getName(), next.getComponent().getClassName());
		Activity reg = AppDriver.start(next);
		String name = "reg" + unique();
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_password, "pass22");
		type(reg, R.id.et_password_2, "pass22");
		click(reg, "register");
		assertTrue(AppDriver.waitFor(finishing(reg), 5000));
		// server.user gives the stored record as a string map; a registration from the app must
		// store type m2o and log in with the new token.
		Map<String, String> held = server.user(name);
		assertEquals("pass22", held.get("password"));
		assertEquals("m2o", held.get("type"));
		assertEquals(name, UserContext.getUser().getMember_name());
		assertEquals(held.get("token"), UserContext.getToken());
	}

	@Test
	public void newNumberGetsAnSmsCodeThenSetsItsPassword() throws Exception {
		String tel = newTel();
		Activity input = openPhoneInput();
		type(input, R.id.tel_login_input_et, tel);
		click(input, "login");
		// A number the server does not know leads to PhoneConfirmActivity instead of the password
		// screen seen in phoneRowChecksTheBindingThenLogsInWithThePassword.
		Intent next = waitStarted();
		assertEquals(PhoneConfirmActivity.class.getName(), next.getComponent().getClassName());
		final Activity confirm = AppDriver.start(next);
		// The confirm screen requests a code on its own; codeFor turns non-null once the server
		// has issued one.
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel) != null, 5000));
		final TextView countdown = (TextView) confirm.findViewById(R.id.tel_confirm_send_time_btn);
		// The prefix ends at the first digit of the remaining count, so the check passes only
		// while that count starts with 5; the send button stays hidden meanwhile.
		assertTrue(AppDriver.waitFor(() -> countdown.getText().toString().startsWith("重新发送验证码(5"), 3000));
		assertEquals(View.GONE, confirm.findViewById(R.id.tel_confirm_send_btn).getVisibility());

		// Types the code the server really issued, read back from ContentServer.
		type(confirm, R.id.tel_confirm_code_et, server.codeFor(tel));
		click(confirm, "ok");
		Intent set = waitStarted();
		assertEquals(SettingPasswordActivity.class.getName(), set.getComponent().getClassName());
		// The lookup defaults to true, so this proves the forget extra is present and false for a
		// new number.
		assertFalse(set.getBooleanExtra("forget", true));
		Activity pwd = AppDriver.start(set);
		type(pwd, R.id.set_pwd_et, "smspw1");
		type(pwd, R.id.set_pwd_again_et, "smspw1");
		click(pwd, "ok");
		assertTrue(AppDriver.waitFor(finishing(pwd), 5000));
		Map<String, String> held = server.user(tel);
		assertEquals("smspw1", held.get("password"));
		assertEquals(tel, held.get("mobile"));
		assertEquals(held.get("token"), UserContext.getToken());
	}

	@Test
	public void forgottenPasswordIsResetByCodeAndLogsInAutomatically() throws Exception {
		String tel = newPhoneUser("oldpw1");
		Intent i = new Intent(app(), PhoneLoginActivity.class).putExtra("tel", tel);
		Activity login = AppDriver.start(i);
		View forget = login.findViewById(R.id.login_tel_forgte_btn);
		// The forget link starts hidden and appears only after a failed password login.
		assertEquals(View.GONE, forget.getVisibility());
		type(login, R.id.login_tel_pwd_et, "nope");
		click(login, "login");
		assertTrue(AppDriver.waitFor(() -> forget.getVisibility() == View.VISIBLE, 5000));
		click(login, "forgetTel");
		Intent next = AppDriver.nextStarted();
		// The lookup defaults to false, so this proves the extra is set to true on the forget
		// path.
		assertTrue(next.getBooleanExtra("forget", false));
		Activity confirm = AppDriver.start(next);
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel) != null, 5000));
		type(confirm, R.id.tel_confirm_code_et, server.codeFor(tel));
		click(confirm, "ok");
		Intent set = waitStarted();
		assertTrue(set.getBooleanExtra("forget", false));
		Activity pwd = AppDriver.start(set);
		type(pwd, R.id.set_pwd_et, "newpw1");
		type(pwd, R.id.set_pwd_again_et, "newpw1");
		click(pwd, "ok");
		assertTrue(AppDriver.waitFor(finishing(pwd), 5000));
		assertEquals("newpw1", server.user(tel).get("password"));
		// After the reset the app logs in by itself, with the phone number as member name.
		assertEquals(tel, UserContext.getUser().getMember_name());
		assertEquals(server.user(tel).get("token"), UserContext.getToken());
	}

	@Test
	public void userCenterShowsTheUserAndLogsOff() throws Exception {
		String name = newUser("uc", "ucpw11");
		loginInApp(name, "ucpw11");
		Activity settings = AppDriver.start(new Intent(app(), SettingForTabActivity.class));
		AppDriver.idle(200);
		settings.findViewById(R.id.user_center_head_img).performClick();
		Intent next = AppDriver.nextStarted();
		assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
		Activity center = AppDriver.start(next);
		assertEquals(name, AppDriver.text(center, R.id.user_center_name_tv));
		// The ID line wraps the member name as (ID: name ), and the mark line names a plain
		// username account.
		assertEquals("(ID: " + name + " )", AppDriver.text(center, R.id.tv_memberid));
		assertEquals("普通注册登录", AppDriver.text(center, R.id.user_center_mark_tv));

		click(center, "logOff");
		// Log off asks for confirmation; the dialog button labelled 退出 finishes it synchronously,
		// so the checks below need no wait.
		clickDialogButton(ShadowDialog.getLatestDialog(), "退出");
		assertTrue(center.isFinishing());
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertNull(UserContext.getUser());
		assertFalse(UserContext.isLogin());
		// Logged off, getToken gives an empty string while Variable.SETTING_USER_TOKEN goes back
		// to null.
		assertEquals("", UserContext.getToken());
		assertNull(Variable.SETTING_USER_TOKEN);
		// The logoff must also have broadcast the app's ACTION_USER_INFO intent.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(b -> "com.zenbefen.android.app1958.ACTION_USER_INFO".equals(b.getAction())));
	}

	@Test
	public void editSendsTheNicknameAndTheNewPassword() throws Exception {
		String name = newUser("ed", "edpw11");
		loginInApp(name, "edpw11");
		Activity edit = openEdit();
		// The password section is visible for a username account.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.user_update_pwd_layout).getVisibility());
		type(edit, R.id.update_nick_et, "新昵称" + name);
		type(edit, R.id.update_old_pwd_et, "edpw11");
		type(edit, R.id.update_pwd_et, "edpw22");
		type(edit, R.id.update_repwd_et, "edpw22");
		// The edit screen saves through its action bar menu, not a view with an onClick method.
		submit(edit);
		assertTrue(AppDriver.waitFor(finishing(edit), 5000));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新昵称" + name, server.user(name).get("nick_name"));
		assertEquals("edpw22", server.user(name).get("password"));
		assertEquals("新昵称" + name, UserContext.getUser().getNick_name());
	}

	@Test
	public void cameraPhotoIsUploadedAsTheAvatar() throws Exception {
		String name = newUser("av", "avpw11");
		loginInApp(name, "avpw11");
		final Activity edit = openEdit();
		click(edit, "modifyAvatar");
		// Item 1 of the avatar choice dialog is the camera; pickFromGallery uses item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = AppDriver.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app chooses where the camera writes, and the test writes a real 64 by 64 JPEG there
		// with ImageIO in the camera's place.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", new File(out.getPath()));
		// Returns RESULT_OK with null data, so the app must read the photo from the output Uri.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppDriver.waitFor(() -> "新头像已成功上传到服务器".equals(ShadowToast.getTextOfLatestToast()), 5000));
		String avatar = server.user(name).get("avatar");
		// The stored avatar URL must point under /upload/ and be the same in the user object and
		// in Variable.
		assertTrue(avatar, avatar.contains("/upload/"));
		assertEquals(avatar, UserContext.getUser().getAvatar().getUrl());
		assertEquals(avatar, Variable.SETTING_USER_AVATAR);
		// the reduced copy, named yyyyMMddHHmmss.jpg, in the image cache folder
		File dir = new File(out.getPath()).getParentFile();
		// \d{14} matches a fourteen-digit name, and exactly one such file must appear beside the
		// camera output.
		assertTrue(AppDriver.waitFor(() -> dir.list((d, n) -> n.matches("\\d{14}\\.jpg")).length == 1, 5000));
	}

	@Test
	public void userCenterBindsAPhoneAndRefreshesTheUser() throws Exception {
		String name = newUser("bd", "bdpw11");
		loginInApp(name, "bdpw11");
		Activity center = AppDriver.start(new Intent(app(), UserCenterActivity.class));
		click(center, "bindPhone");
		Intent next = AppDriver.nextStarted();
		// The lookup defaults to false, so the user center's bind button must set rebind.
		assertTrue(next.getBooleanExtra("rebind", false));
		Activity input = AppDriver.start(next);
		String tel = newTel();
		type(input, R.id.tel_login_input_et, tel);
		click(input, "login");
		next = AppDriver.nextStarted();
		assertEquals(PhoneConfirmActivity.class.getName(), next.getComponent().getClassName());
		// The rebind flag is passed on from phone input to the confirm screen.
		assertTrue(next.getBooleanExtra("rebind", false));
		final Activity confirm = AppDriver.start(next);
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel) != null, 5000));
		type(confirm, R.id.tel_confirm_code_et, server.codeFor(tel));
		click(confirm, "ok");
		// With rebind the confirm screen finishes after the code is accepted, without starting a
		// password screen.
		assertTrue(AppDriver.waitFor(finishing(confirm), 5000));
		assertEquals(tel, server.user(name).get("mobile"));
		// A /user/info request shows the app loaded the user again after binding, and the new
		// mobile must reach both UserContext and Variable.
		assertNotNull(server.lastRequest("/user/info"));
		assertEquals(tel, UserContext.getUser().getMobile());
		assertEquals(tel, Variable.SETTING_USER_MOBILE);
	}

	@Test
	public void startUpRefreshesTheStoredUserFromItsArrayForm() throws Exception {
		String name = newUser("st", "stpw11");
		loginInApp(name, "stpw11");
		// Renames the user on the server with the stored token, outside the app, so only a refresh
		// can bring the new nickname in.
		post("user/update?x=1", "access_token", UserContext.getToken(), "nick_name", "服务器改名");
		// InitUtil.init runs the start-up work; the refreshed nickname is awaited because the
		// refresh is asynchronous.
		InitUtil.init(app());
		assertTrue(AppDriver.waitFor(() -> "服务器改名".equals(UserContext.getUser().getNick_name()), 5000));
		assertEquals(name, UserContext.getUser().getMember_name());
		assertEquals("服务器改名", Variable.SETTING_USER_NAME);
	}

	@Test
	public void startUpLogsOutAUserTheServerRefuses() throws Exception {
		String name = newUser("sx", "sxpw11");
		loginInApp(name, "sxpw11");
		// A token the server does not know makes start-up's refresh fail, so the stored user must
		// be dropped.
		UserContext.saveToken("expired");
		InitUtil.init(app());
		assertTrue(AppDriver.waitFor(() -> UserContext.getUser() == null, 5000));
		assertNull(Variable.SETTING_USER_TOKEN);
	}

	@Test
	public void aLoggedInUsersCommentCarriesItsToken() throws Exception {
		String name = newUser("cm", "cmpw11");
		loginInApp(name, "cmpw11");
		// Opens the comment screen for content 1003, and the new comment is expected first in that
		// content's list on the server.
		Activity comment = AppDriver.start(new Intent(app(), com.zenbefen.android.main.comment.CreateCommentActivity.class)
				.putExtra("contentid", "1003"));
		String text = "评论" + name;
		type(comment, R.id.comment_edit_input, text);
		comment.findViewById(R.id.comment_submit).performClick();
		assertTrue(AppDriver.waitFor(finishing(comment), 5000));
		assertEquals(text, server.comments("1003").get(0));
		// param reads access_token from the latest /comment/add request, which must be the
		// logged-in user's token.
		assertEquals(server.user(name).get("token"), server.lastRequest("/comment/add").param("access_token"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void errorsShowTheTextForHexCodes() throws Exception {
		String name = newUser("er", "erpw11");
		Activity login = openLogin();
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, "wrong");
		click(login, "login");
		// A wrong password shows 密码错误 and keeps the login screen open with nobody logged in.
		assertTrue(AppDriver.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(login.isFinishing());
		assertNull(UserContext.getUser());

		Activity reg = AppDriver.start(new Intent(app(), UserRegisterActivity.class));
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_password, "x1");
		type(reg, R.id.et_password_2, "x1");
		click(reg, "register");
		// A taken name shows 用户名已存在, and the existing account's password stays unchanged.
		assertTrue(AppDriver.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("erpw11", server.user(name).get("password"));
	}

	@Test
	public void registrationChecksItsFieldsBeforeSending() throws Exception {
		Activity reg = AppDriver.start(new Intent(app(), UserRegisterActivity.class));
		// Counts requests first so the end can prove both checks failed locally without sending
		// anything.
		int before = server.requests().size();
		click(reg, "register");
		// These toasts are checked at once because the field checks run synchronously on click.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_username, "chk" + unique());
		type(reg, R.id.et_password, "a1");
		type(reg, R.id.et_password_2, "a2");
		click(reg, "register");
		assertEquals("密码输入不一致", ShadowToast.getTextOfLatestToast());
		// A mismatch also clears the first password field.
		assertEquals("", AppDriver.text(reg, R.id.et_password));
		// Gives any stray request time to reach the server before the count is compared.
		AppDriver.idle(300);
		assertEquals(before, server.requests().size());
	}

	@Test
	public void passwordFieldsAreAllOrNone() throws Exception {
		String name = newUser("an", "anpw11");
		loginInApp(name, "anpw11");
		Activity edit = openEdit();
		type(edit, R.id.update_pwd_et, "anpw22");
		submit(edit);
		// Each submit fills one more field, and the toast names the first missing or mismatched
		// one: the old password, then the repeat, then equality.
		assertEquals("请输入你的原密码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.update_old_pwd_et, "anpw11");
		submit(edit);
		assertEquals("请再输入一次你要修改的密码", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.update_repwd_et, "anpw33");
		submit(edit);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		AppDriver.idle(200);
		// None of the refused submits may have changed the stored password.
		assertEquals("anpw11", server.user(name).get("password"));

		// none filled: only the nickname changes
		type(edit, R.id.update_old_pwd_et, "");
		type(edit, R.id.update_pwd_et, "");
		type(edit, R.id.update_repwd_et, "");
		type(edit, R.id.update_nick_et, "只改昵称");
		submit(edit);
		assertTrue(AppDriver.waitFor(finishing(edit), 5000));
		assertEquals("只改昵称", server.user(name).get("nick_name"));
		assertEquals("anpw11", server.user(name).get("password"));

		// a wrong old password: the server's text is shown and nothing changes
		edit = openEdit();
		type(edit, R.id.update_old_pwd_et, "bad");
		type(edit, R.id.update_pwd_et, "anpw44");
		type(edit, R.id.update_repwd_et, "anpw44");
		submit(edit);
		// The refusal text comes back from the server and is shown as a toast.
		assertTrue(AppDriver.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("anpw11", server.user(name).get("password"));
	}

	@Test
	public void wrongVerificationCodeIsRefused() throws Exception {
		String tel = newTel();
		Activity confirm = AppDriver.start(new Intent(app(), PhoneConfirmActivity.class).putExtra("tel", tel));
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel) != null, 5000));
		// Types a code certain to differ from the one issued.
		type(confirm, R.id.tel_confirm_code_et, wrong(server.codeFor(tel)));
		click(confirm, "ok");
		assertTrue(AppDriver.waitFor(() -> "验证码输入不正确".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// nextStarted giving null proves no next screen opened after the refusal.
		assertNull(AppDriver.nextStarted());

		// rebinding with a wrong code: the server's text, and the phone stays unbound
		String name = newUser("wc", "wcpw11");
		loginInApp(name, "wcpw11");
		String tel2 = newTel();
		Activity bind = AppDriver.start(new Intent(app(), PhoneConfirmActivity.class).putExtra("tel", tel2)
				.putExtra("rebind", true));
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel2) != null, 5000));
		type(bind, R.id.tel_confirm_code_et, wrong(server.codeFor(tel2)));
		click(bind, "ok");
		// On the rebind path the refusal text differs from the 验证码输入不正确 shown above, and the
		// account's mobile stays empty on the server.
		assertTrue(AppDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("", server.user(name).get("mobile"));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void blockedNumberClosesTheCodeScreen() throws Exception {
		// The code request for this number is expected to be refused, after which the confirm
		// screen closes itself and shows the toast below.
		Activity confirm = AppDriver.start(new Intent(app(), PhoneConfirmActivity.class).putExtra("tel", "13000000000"));
		assertTrue(AppDriver.waitFor(finishing(confirm), 5000));
		assertEquals("该号码异常，请使用其他渠道注册登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCodeRequestStopsItsCountdownAndResendSendsTheCode() throws Exception {
		String tel = newTel();
		// Stops the server before the screen opens so its own code request fails; the finally
		// block starts it again even if the wait fails, so later tests still have a server.
		ContentServer.stopServer();
		Activity confirm;
		try {
			confirm = AppDriver.start(new Intent(app(), PhoneConfirmActivity.class).putExtra("tel", tel));
			// A failed request shows the send button again.
			assertTrue(AppDriver.waitFor(visible(confirm.findViewById(R.id.tel_confirm_send_btn)), 5000));
		} finally {
			// ContentServer.start gives a new instance, so the field is replaced.
			server = ContentServer.start();
		}
		TextView countdown = (TextView) confirm.findViewById(R.id.tel_confirm_send_time_btn);
		AppDriver.idle(200);
		String shown = countdown.getText().toString();
		AppDriver.idle(1500);
		// Samples the countdown, waits 1.5 seconds and expects the same text, which a running
		// countdown would have changed.
		assertEquals(shown, countdown.getText().toString());

		// reSend asks for the code again now that the server is back, and the countdown starts
		// over from a count beginning with 5.
		click(confirm, "reSend");
		assertTrue(AppDriver.waitFor(() -> server.codeFor(tel) != null, 5000));
		assertTrue(AppDriver.waitFor(() -> countdown.getText().toString().startsWith("重新发送验证码(5"), 3000));
		assertEquals(View.VISIBLE, countdown.getVisibility());
	}

	@Test
	public void socialLoginReplyWithoutAUserFails() throws Exception {
		Activity login = openLogin();
		// Points login_url at a comment list URL, whose reply holds no user, so the social login
		// has no user to take.
		setApi("login_url", ContentServer.url("comment/list?id=1001&offset=1000"));
		clickPlat(login, "qq");
		assertTrue(AppDriver.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(login.isFinishing());
		assertNull(UserContext.getUser());
	}

	/** An avatar pick that yields no file, or made offline, closes the upload dialog and says so. */
	@Test
	public void avatarPickWithoutAFileOrOfflineIsReportedAndUploadsNothing() throws Exception {
		String name = newUser("nf", "nfpw11");
		loginInApp(name, "nfpw11");
		Activity edit = openEdit();
		click(edit, "modifyAvatar");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = AppDriver.nextStarted();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", new File(out.getPath()));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppDriver.waitFor(() -> "新头像已成功上传到服务器".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Counts avatar uploads after the one good upload, so the failing picks below can be shown
		// to add none.
		long uploads = server.requests().stream().filter(r -> r.path.equals("/user/avatar")).count();

		// a gallery Uri with no file behind it, then a result with only a thumbnail
		for (Intent result : new Intent[] { new Intent().setData(Uri.parse("content://media/none/1")),
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)) }) {
			// Reset each round so the wait sees this round's 上传失败 and not the previous one.
			ShadowToast.reset();
			pickFromGallery(edit, result);
			assertTrue(AppDriver.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
			// The upload dialog must be closed after each failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// With no active network the pick is refused at once, so the no_connection text is checked
		// without waiting.
		shadowOf((android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		pickFromGallery(edit, new Intent().setData(Uri.parse("content://media/none/1")));
		assertEquals(app().getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.idle(300);
		// The idle lets any late upload arrive before the counts are compared.
		assertEquals(uploads, server.requests().stream().filter(r -> r.path.equals("/user/avatar")).count());
	}

	// ------------------------------------------------------------------ check

	@Test
	public void registeredUserLogsOutLogsInIsRefusedAndSeesEdits() throws Exception {
		Activity reg = AppDriver.start(new Intent(app(), UserRegisterActivity.class));
		String name = "cyc" + unique();
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_password, "cycpw1");
		type(reg, R.id.et_password_2, "cycpw1");
		click(reg, "register");
		// Registering logs the new user in, so the user center can log them off.
		assertTrue(AppDriver.waitFor(finishing(reg), 5000));

		Activity center = AppDriver.start(new Intent(app(), UserCenterActivity.class));
		click(center, "logOff");
		clickDialogButton(ShadowDialog.getLatestDialog(), "退出");
		assertNull(UserContext.getUser());

		Activity login = openLogin();
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, "cycpw2");
		click(login, "login");
		// After logoff, a wrong password is refused and nobody is logged in; the right one then
		// logs in with the server's token.
		assertTrue(AppDriver.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(UserContext.getUser());
		loginInApp(name, "cycpw1");
		assertEquals(server.user(name).get("token"), UserContext.getToken());

		// Built with an ActivityController, unlike AppDriver.start, so the test can pause and
		// resume it later.
		org.robolectric.android.controller.ActivityController<UserCenterActivity> shown =
				org.robolectric.Robolectric.buildActivity(UserCenterActivity.class).setup();
		center = shown.get();
		click(center, "modifyInfo");
		Activity edit = AppDriver.start(AppDriver.nextStarted());
		type(edit, R.id.update_nick_et, "改后" + name);
		submit(edit);
		assertTrue(AppDriver.waitFor(finishing(edit), 5000));
		// Pausing and resuming makes the user center show the user again, which must now carry the
		// nickname saved on the server.
		shown.pause().resume();
		assertEquals(server.user(name).get("nick_name"), AppDriver.text(center, R.id.user_center_name_tv));
		assertEquals("改后" + name, AppDriver.text(center, R.id.user_center_name_tv));
	}

	// ------------------------------------------------------------------ helpers

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static synchronized String unique() {
		// Base 36 of the low eight decimal digits of nanoTime, then the counter; for example
		// nanoTime ending 12345678 with seq 3 gives 7clzi3.
		return Long.toString(System.nanoTime() % 100000000L, 36) + (seq++);
	}

	private static synchronized String newTel() {
		// 15 followed by nine zero-padded digits from microseconds plus seq times 7919, mod one
		// billion; for example a sum of 42 gives 15000000042.
		return "15" + String.format("%09d", (System.nanoTime() / 1000 + seq++ * 7919L) % 1000000000L);
	}

	private static String wrong(String code) {
		// Gives a six-digit code that never equals the issued one: 111111 when the issued code is
		// 000000, else 000000.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Registers a username account on the server (setup, not the job under test). */
	private String newUser(String prefix, String password) throws Exception {
		String name = prefix + unique();
		// Registering over HTTP keeps setup out of the screens, and the assert stops the test
		// early if the server did not store the account.
		post("user/register?x=1", "member_name", name, "password", password, "type", "m2o");
		assertNotNull(server.user(name));
		return name;
	}

	/** Registers a phone account on the server through its code (setup). */
	private String newPhoneUser(String password) throws Exception {
		String tel = newTel();
		// A code is requested first so the server holds one to check at registration.
		post("user/sendcode?x=1", "mobile", tel);
		post("user/register?x=1", "member_name", tel, "password", password, "type", "shouji", "mobile_verifycode",
				server.codeFor(tel));
		assertNotNull(server.user(tel));
		return tel;
	}

	/**
	 * kv holds name and value pairs in turn, so it must have an even count; the pairs are posted
	 * as a form and the reply body is returned.
	 */
	private static String post(String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Only values are URL-encoded; for example mobile and 1 2 give mobile=1+2.
			sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(ContentServer.url(path)).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
		// getInputStream throws on an HTTP error status, so a failed setup call fails the test.
		java.io.InputStream in = c.getInputStream();
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		in.close();
		return new String(b.toByteArray(), "UTF-8");
	}

	/** Logs in through the login screen. */
	private void loginInApp(String name, String password) throws Exception {
		Activity login = openLogin();
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, password);
		click(login, "login");
		// Waits for the login screen to finish, then checks the server's user reached UserContext.
		assertTrue(AppDriver.waitFor(finishing(login), 5000));
		assertEquals(name, UserContext.getUser().getMember_name());
	}

	private Activity openLogin() {
		Activity login = AppDriver.start(new Intent(app(), LoginActivity.class));
		// The platform list becoming visible marks the login screen as ready.
		assertTrue(AppDriver.waitFor(visible(login.findViewById(R.id.list_view)), 5000));
		return login;
	}

	/** The login screen's phone row, as the app opens phone input. */
	private Activity openPhoneInput() {
		Activity login = openLogin();
		// The phone row finishes the login screen and starts PhoneInputActivity instead of logging
		// in.
		clickPlat(login, "shouji");
		assertTrue(login.isFinishing());
		Intent next = AppDriver.nextStarted();
		assertEquals(PhoneInputActivity.class.getName(), next.getComponent().getClassName());
		return AppDriver.start(next);
	}

	private Activity openEdit() {
		Activity center = AppDriver.start(new Intent(app(), UserCenterActivity.class));
		click(center, "modifyInfo");
		Intent next = AppDriver.nextStarted();
		assertEquals(UserInfoEditActivity.class.getName(), next.getComponent().getClassName());
		return AppDriver.start(next);
	}

	/** Points one user API of the loaded configuration elsewhere (setUp loads it again). */
	private static void setApi(String key, String url) throws Exception {
		// Reaches ConfigureUtils' private static doc field and rewrites the text of the first
		// element with that tag name.
		Field f = com.zenbefen.android.main.util.ConfigureUtils.class.getDeclaredField("doc");
		f.setAccessible(true);
		((org.w3c.dom.Document) f.get(null)).getElementsByTagName(key).item(0).setTextContent(url);
	}

	/** Picks from the avatar dialog's gallery row; the gallery returns the result. */
	private static void pickFromGallery(Activity edit, Intent result) {
		click(edit, "modifyAvatar");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Answers the gallery intent the pick started with RESULT_OK and the given data.
		shadowOf(edit).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, result);
	}

	private static void clickPlat(Activity login, String mark) {
		ListView list = (ListView) login.findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are matched by mark, not position, so a change in row order does not break the
			// tests.
			if (mark.equals(((com.zenbefen.android.main.bean.PlatInfoBean) item).getMark())) {
				// The row view is built through the adapter so performItemClick has a real view to
				// pass on.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + mark);
	}

	/** Taps the action bar's submit menu (menu id 1). */
	private static void submit(Activity edit) {
		// findViewWithTag compares tags with equals, so the Integer 1 matches the menu item view
		// tagged 1.
		edit.getWindow().getDecorView().findViewWithTag(1).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static List<String> texts(View v) {
		return AppDriver.texts(v);
	}

	private static Intent waitStarted() {
		final Intent[] got = new Intent[1];
		// The one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local.
		assertTrue(AppDriver.waitFor(() -> (got[0] = AppDriver.nextStarted()) != null, 5000));
		return got[0];
	}

	private static Callable<Boolean> finishing(final Activity a) {
		return () -> a.isFinishing();
	}

	private static Callable<Boolean> visible(final View v) {
		return () -> v.getVisibility() == View.VISIBLE;
	}

	private static void clickDialogButton(Dialog dialog, String text) {
		// AppDriver.find looks up the dialog view by its text.
		View button = AppDriver.find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	/** Clicks the view whose android:onClick names the method, as a tap on it would. */
	private static void click(Activity a, String method) {
		View v = withOnClick(a.getWindow().getDecorView(), method);
		assertNotNull("no view with onClick " + method, v);
		v.performClick();
	}

	private static View withOnClick(View v, String method) {
		// Depth-first search that returns the first match in child order, checking a view before
		// its children.
		if (method.equals(declaredOnClick(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withOnClick(((ViewGroup) v).getChildAt(i), method);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String declaredOnClick(View v) {
		try {
			// android:onClick from XML installs a listener whose class name ends in
			// DeclaredOnClickListener and whose mMethodName field holds the method name; it is
			// read through View's hidden listener info.
			Method m = View.class.getDeclaredMethod("getListenerInfo");
			m.setAccessible(true);
			Object info = m.invoke(v);
			Field f = info.getClass().getDeclaredField("mOnClickListener");
			f.setAccessible(true);
			Object l = f.get(info);
			if (l == null || !l.getClass().getName().endsWith("DeclaredOnClickListener")) {
				return null;
			}
			Field name = l.getClass().getDeclaredField("mMethodName");
			name.setAccessible(true);
			return (String) name.get(l);
		} catch (Exception e) {
			// Any reflection failure gives null, so that view simply does not match.
			return null;
		}
	}
}

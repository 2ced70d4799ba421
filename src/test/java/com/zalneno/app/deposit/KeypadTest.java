/*
 * Drives the numeric keypad activity in its three uses: a money amount, a new password typed
 * twice, and a password checked against a stored value. Each test builds the keypad from an
 * intent, types keys and taps OK, then reads the display button's text or the result intent's
 * "InputNumber" extra.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalneno.app.deposit.controls.ImageButtonEx;
import com.zalneno.app.deposit.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class KeypadTest {

	/**
	 * Runs the activity through its setup lifecycle so its views exist before any key is typed.
	 */
	private static NumKeyboard keypad(Intent intent) {
		return Robolectric.buildActivity(NumKeyboard.class, intent).setup().get();
	}

	private static Intent amount(String number) {
		return new Intent(RuntimeEnvironment.getApplication(), NumKeyboard.class).putExtra("Number", number);
	}

	private static Intent password() {
		// The prompt travels as the starting value; the keypad shows it until keys are typed, and
		// shows it again after a confirm mismatch.
		return amount("请输入新的账簿密码").putExtra("IsPassword", true).putExtra("IsCharInput", true);
	}

	private static String shown(NumKeyboard keypad) {
		return ((ImageButtonEx) keypad.findViewById(R.id.btnNumber)).getText();
	}

	private static void ok(NumKeyboard keypad) {
		tap(keypad.findViewById(R.id.btnOK));
	}

	@Test
	public void amountReplacesALeadingZeroKeepsOneDecimalAndCaps() {
		NumKeyboard keypad = keypad(amount("0.0"));
		assertEquals("0", shown(keypad));
		// A 0 typed over the shown "0" is dropped, so "05" gives "5"; ".25" then keeps one
		// decimal, "5.2".
		type(keypad, "05");
		assertEquals("5", shown(keypad));
		type(keypad, ".25");
		assertEquals("5.2", shown(keypad));
		ok(keypad);
		assertEquals("5.2", shadowOf(keypad).getResultIntent().getStringExtra("InputNumber"));

		keypad = keypad(amount("0.0"));
		// Eight nines show as seven, so an amount is capped at seven digits.
		type(keypad, "99999999");
		assertEquals("9999999", shown(keypad));
	}

	@Test
	public void newPasswordIsMaskedAndConfirmedTwice() {
		NumKeyboard keypad = keypad(password().putExtra("NeedConfirm", true).putExtra("ConfirmText", "请再次确认账簿密码"));
		type(keypad, "1234");
		assertEquals("****", shown(keypad));
		ok(keypad);
		assertEquals("请再次确认账簿密码", shown(keypad));
		type(keypad, "1235");
		ok(keypad);
		// A mismatch toasts and starts over at the first prompt, so two more entries are needed.
		assertEquals("两次输入不匹配,请重新输入", toast());
		assertEquals("请输入新的账簿密码", shown(keypad));
		type(keypad, "1234");
		ok(keypad);
		type(keypad, "1234");
		ok(keypad);
		// Result code 1 comes only once both entries match.
		assertEquals(1, shadowOf(keypad).getResultCode());
		assertEquals("1234", shadowOf(keypad).getResultIntent().getStringExtra("InputNumber"));
	}

	@Test
	public void comparedPasswordAsksAgainAfterAWrongOneAndKeepsLeadingZeros() {
		AppContext.setPwdMode(RuntimeEnvironment.getApplication(), false);
		NumKeyboard keypad = keypad(password().putExtra("IsComparing", true).putExtra("ComparingStr", "0520")
				.putExtra("ComparingText", "密码错误,请重新输入"));
		type(keypad, "4321");
		ok(keypad);
		assertEquals("密码错误,请重新输入", shown(keypad));
		// Tapping the display while it shows the error neither clears the prompt nor closes the
		// keypad.
		tap(keypad.findViewById(R.id.btnNumber));
		assertEquals("密码错误,请重新输入", shown(keypad));
		assertFalse(keypad.isFinishing());
		type(keypad, "0520");
		ok(keypad);
		// The value comes back as the typed string, with its leading zero kept.
		assertEquals("0520", shadowOf(keypad).getResultIntent().getStringExtra("InputNumber"));
	}
}

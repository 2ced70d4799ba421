/*
 * Checks the option-wheel pickers: the date picker's day column follows the month, and a category
 * picker's child stays put after its parent turns. In the time picker, OK does nothing until the
 * options are drawn. Each picker gets its starting values from its intent and returns its choice
 * in the result intent.
 */
package com.zalneno.app.deposit;

import static com.zalneno.app.deposit.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalneno.app.deposit.controls.Option;
import com.zalneno.app.deposit.controls.OptionEntity;
import com.zalneno.app.deposit.controls.OptionsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PickerTest {

	@Test
	public void dateDayColumnFollowsTheMonth() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DatePicker.class)
				.putExtra("Year", 2025).putExtra("Month", 1).putExtra("Day", 31);
		DatePicker picker = Robolectric.buildActivity(DatePicker.class, intent).setup().get();
		// Drawing lays out the option columns; the day column is index 2, after year and month.
		draw(picker);
		OptionEntity days = ((OptionsLayout) picker.findViewById(R.id.layOptions)).getOptions().get(2);
		assertEquals(31, days.getOptions().size());
		// Turning the month column moves 2025-01-31 into February, which has 28 days, so the
		// selected day is clamped to 28.
		turn(picker, 1);
		assertEquals(28, days.getOptions().size());
		assertEquals("28", days.getSelectedOption().getKey());
		tap(picker.findViewById(R.id.btnOK));
		assertEquals("2025-02-28", shadowOf(picker).getResultIntent().getStringExtra("InputDate"));
	}

	@Test
	public void categoryChildrenSettleOnceTheParentTurns() throws Exception {
		freshDatabase();
		// Launching first creates the database that the category picker reads its options from.
		launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPicker.class).putExtra("DictType", 1);
		CategoryPicker picker = Robolectric.buildActivity(CategoryPicker.class, intent).setup().get();
		draw(picker);
		turn(picker, 0);
		OptionEntity children = ((OptionsLayout) picker.findViewById(R.id.layOptions)).getOptions().get(1);
		Option chosen = children.getSelectedOption();
		// A second draw must not swap the chosen child for another option.
		draw(picker);
		assertSame(chosen, children.getSelectedOption());
		assertTrue(children.getOptions().contains(chosen));
	}

	@Test
	public void okWaitsForASelection() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimePicker.class)
				.putExtra("Hour", 9).putExtra("Minute", 5);
		TimePicker picker = Robolectric.buildActivity(TimePicker.class, intent).setup().get();
		// Before the first draw OK is ignored and the picker stays open.
		tap(picker.findViewById(R.id.btnOK));
		assertFalse(picker.isFinishing());
		draw(picker);
		tap(picker.findViewById(R.id.btnOK));
		assertTrue(picker.isFinishing());
		// Hour and minute come back zero-padded.
		assertEquals("09:05", shadowOf(picker).getResultIntent().getStringExtra("InputTime"));
	}
}

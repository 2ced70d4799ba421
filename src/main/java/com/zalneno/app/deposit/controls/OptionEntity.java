/*
 * Holds a named group of Option entries, the selected one, and scroll state for it: a begin index,
 * a start and last middle fling value, a middle flag and a weight. It is a plain holder, and none
 * of its setters checks one field against another.
 */
package com.zalneno.app.deposit.controls;

import java.util.List;

public class OptionEntity {
	private String _name;
	/**
	 * The index and both fling values start at zero, the middle flag at false and the weight at
	 * 0.0.
	 */
	private int _beginIndex = 0;
	private int _startFlingValue = 0;
	private int _lastMiddleFlingValue = 0;
	private boolean _hasMiddle;
	private double _weight;
	private List<Option> _options;
	private Option _selectedOption;

	public OptionEntity(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setBeginIndex(int beginIndex) {
		_beginIndex = beginIndex;
	}

	public int getBeginIndex() {
		return _beginIndex;
	}

	public void setStartFlingValue(int startFlingValue) {
		_startFlingValue = startFlingValue;
	}

	public int getStartFlingValue() {
		return _startFlingValue;
	}

	public void setLastMiddleFlingValue(int lastMiddleFlingValue) {
		_lastMiddleFlingValue = lastMiddleFlingValue;
	}

	public int getLastMiddleFlingValue() {
		return _lastMiddleFlingValue;
	}

	public boolean hasMiddle() {
		return _hasMiddle;
	}

	public void setHasMiddle(boolean value) {
		_hasMiddle = value;
	}

	public void setWeight(double weight) {
		_weight = weight;
	}

	public double getWeight() {
		return _weight;
	}

	public void setOptions(List<Option> options) {
		// Stores the caller's list itself, so later edits to that list show through here.
		_options = options;
	}

	public List<Option> getOptions() {
		return _options;
	}

	public void setSelectedOption(Option op) {
		// The option is not checked against the options list.
		_selectedOption = op;
	}

	public Option getSelectedOption() {
		return _selectedOption;
	}
}

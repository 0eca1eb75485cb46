/*
 * Layout of key rows whose keys turn clicks into text sent through the input method service. Each
 * row is a LinearLayout whose tag holds its key count, and each key is a Button whose tag holds an
 * Android key code. PinyinIME moves the selection by setting column, row and selectedKey and then
 * calling highlightSelected. A click, from touch or from performClick, goes to onClick, which
 * commits or deletes text and keeps the clicked key highlighted. setService must be called before
 * any click.
 */
package com.torvizo.wkhelper.ime;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvizo.wkhelper.R;

public class WuKongKeyboardContainer extends LinearLayout implements View.OnClickListener {

	private InputMethodService inputService;

	public WuKongKeyboardContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
	}

	int column = 0;// 当前选中列
	int row = -1;// 当前选中行
	/**
	 * Set by PinyinIME while navigating; highlightSelected casts it to Button.
	 */
	View selectedKey;
	Context context;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every measure pass sets this view as the click listener of each key in each row.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) child;
				int keyCount = row.getChildCount();
				for (int j = 0; j < keyCount; j++) {
					View key = row.getChildAt(j);
					if (key != null) {
						key.setOnClickListener(this);
					}
				}
			}
		}
	}

	final void highlightSelected() {
		if (selectedKey != null) {
			selectedKey.requestFocus();
			selectedKey.setBackgroundResource(R.drawable.keybord_checked);
			((Button) selectedKey).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Returns the child at column if it is a Button, otherwise null, including when row is null.
	 */
	static View getKeyButton(int column, LinearLayout row) {
		if (row != null) {
			int size = Integer.valueOf(row.getTag().toString());
			if (column > size) {
				return null;
			}
			View child = row.getChildAt(column);
			if (child instanceof Button) {
				return child;
			}
		}
		return null;
	}

	final LinearLayout getRow(int position) {
		LinearLayout row = null;
		if (position > getChildCount()) {
			return null;
		}
		// Returns null when the child at position is not a LinearLayout.
		View child = getChildAt(position);
		if (child instanceof LinearLayout) {
			row = (LinearLayout) child;
		}
		return row;
	}

	@Override
	public void onClick(View v) {
		int keyCode = -1;
		try {
			// A non-numeric tag, a view that is not a Button or an unset service throws here, and
			// the exception is dropped, so the click does nothing.
			keyCode = Integer.valueOf(v.getTag().toString());
			Button key = ((Button) v);
			String text = key.getText().toString();
			if (keyCode == KeyEvent.KEYCODE_STAR) {
				sendChar('*');
			} else if (keyCode == KeyEvent.KEYCODE_SLASH) {
				sendChar('/');
			} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
				sendChar(' ');
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				((PinyinIME) inputService).deleteText(1);
				highlightSelected();
			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
				sendChar('\n');
			} else {
				// Other keys commit their label text; a key with an empty label does nothing.
				if (!TextUtils.isEmpty(text)) {
					((PinyinIME) inputService).commitText(text);
					highlightSelected();
				}
			}
		} catch (Exception e) {
		}
	}

	private void sendChar(char c) {
		inputService.sendKeyChar(c);
		highlightSelected();
	}

	public void setService(InputMethodService inputService) {
		this.inputService = inputService;
	}

}

/*
 * Input method service that shows an on-screen keyboard navigated with the D-pad, and also takes
 * key presses and text from broadcasts. When the keyboard window is shown, a broadcast key other
 * than Back moves or clicks the on-screen selection through onKeyDown and onKeyUp. Otherwise the
 * key is passed straight to the editor. A text broadcast replaces everything before the cursor
 * with the new text. The windowShown flag, set in onWindowShown and cleared in onWindowHidden,
 * decides which path keys take, and keyboardContainer holds the selected row, column and key.
 * Showing and hiding are reported to RemoteService with an inputStatus flag of true or false.
 */
package com.torvizo.wkhelper.ime;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;

@SuppressLint({ "InlinedApi", "HandlerLeak" })
public class PinyinIME extends InputMethodService {

	private WuKongKeyboardContainer keyboardContainer;
	private boolean windowShown = false;
	// Registered in onCreate and unregistered in onDestroy; any exception while handling a
	// broadcast is printed and dropped, so one bad intent does not end the receiver's work.
	private BroadcastReceiver keyReceiver = new BroadcastReceiver() {

		@SuppressLint("InlinedApi")
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				int cursorPos;
				InputConnection ic = getCurrentInputConnection();
				if (intent == null || intent.getAction() == null) {
					return;
				}
				if (intent.getAction().equals("com.torvizo.ime.key_event")) {
					int keyCode = intent.getIntExtra("keycode", 0);
					int action = intent.getIntExtra("action", 0);
					// While the keyboard is shown, keys other than Back are replayed through this
					// service's own onKeyDown and onKeyUp, so they move or click the on-screen
					// selection instead of reaching the editor.
					if (windowShown && keyCode != KeyEvent.KEYCODE_BACK) {
						// a phone key comes as a down and an up broadcast: one press on the keyboard
						if (action != KeyEvent.ACTION_DOWN) {
							return;
						}
						// Both events carry zero times and FLAG_SOFT_KEYBOARD; onKeyUp reads only
						// the key code from them.
						final KeyEvent downEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN,
								keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
						final KeyEvent upEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_UP, keyCode,
								0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
						onKeyDown(keyCode, downEvent);
						onKeyUp(keyCode, upEvent);
					} else {
						// Otherwise the action is sent to the editor as it came, and any action
						// value other than ACTION_DOWN is sent as ACTION_UP.
						if (action == KeyEvent.ACTION_DOWN) {
							KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
							ic.sendKeyEvent(keyEvent);
						} else {
							KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
							ic.sendKeyEvent(keyEvent);
						}
					}
				} else if (intent.getAction().equals("com.torvizo.ime.inputtext_event")) {
					String inputText = intent.getStringExtra("inputtext");
					if (inputText != null) {
						// A lone newline is sent as a key character so the editor sees Enter
						// rather than committed text.
						if (inputText.equals("\n")) {
							sendKeyChar('\n');
						} else {
							// 获取光标位置，删除光标前的文字后再输入新文字
							InputConnection textConnection = getCurrentInputConnection();
							if (textConnection != null) {
								textConnection.beginBatchEdit();
								ExtractedText et = textConnection.getExtractedText(new ExtractedTextRequest(), 0);
								textConnection.endBatchEdit();
								if (et != null) {
									// selectionStart equals the number of characters before the
									// cursor, so deleting that many clears the text ahead of it;
									// with the cursor at 5 in "hello world", 5 characters go and
									// the new text lands at offset 0.
									cursorPos = et.selectionStart;
								} else {
									// When the text cannot be read, this very large count has the
									// editor delete whatever lies before the cursor.
									cursorPos = Integer.MAX_VALUE;
								}
							} else {
								cursorPos = Integer.MAX_VALUE;
							}
							// Deleting must come before committing, or the new text would be
							// removed along with the old.
							PinyinIME.this.deleteText(cursorPos);
							PinyinIME.this.commitText(inputText);
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.torvizo.ime.key_event");
		intentfilter.addAction("com.torvizo.ime.inputtext_event");
		// only apps holding this app's signature permission (this app) may send them
		registerReceiver(keyReceiver, intentfilter, "com.torvizo.wkhelper.permission.IME_EVENT", null);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(keyReceiver);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// While the keyboard is shown, every key but Back is consumed here, so navigation and clicks
	// happen only once, in onKeyUp.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (windowShown && keyCode != KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Hidden keyboard or Back key gets default handling, so Back can still close the window.
		if (!windowShown || keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		if (keyboardContainer != null) {
			// The old selection is drawn unselected before moving; DPAD_CENTER skips this because
			// it clicks the key and keeps it selected.
			if (keyboardContainer.selectedKey != null && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
				((Button) keyboardContainer.selectedKey).setTextColor(Color.BLACK);
				keyboardContainer.selectedKey.setBackgroundResource(R.drawable.keybord_check);
			}
			LinearLayout row = null;
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP: {
					// Moving up stops at the first row and leaves the selection as it was.
					if (keyboardContainer.row > 0) {
						keyboardContainer.row--;
					} else {
						return true;
					}
					row = keyboardContainer.getRow(keyboardContainer.row);
					break;
				}
				case KeyEvent.KEYCODE_DPAD_DOWN: {
					keyboardContainer.row++;
					// Moving down clamps to the last child index, e.g. with 4 rows, row 3 stays 3.
					if (keyboardContainer.row > keyboardContainer.getChildCount() - 1) {
						keyboardContainer.row = keyboardContainer.getChildCount() - 1;
					}
					row = keyboardContainer.getRow(keyboardContainer.row);
					break;
				}
				case KeyEvent.KEYCODE_DPAD_LEFT: {
					row = keyboardContainer.getRow(keyboardContainer.row);
					if (row != null) {
						keyboardContainer.column--;
						if (keyboardContainer.column <= 0) {
							keyboardContainer.column = 0;
						}
					} else {
						return true;
					}
					break;
				}
				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					row = keyboardContainer.getRow(keyboardContainer.row);
					if (row != null) {
						// The row's tag holds its key count as text; with tag "10", column 9
						// moving right stays at 9.
						int column = Integer.valueOf(row.getTag().toString());
						keyboardContainer.column++;
						if (keyboardContainer.column > column - 1) {
							keyboardContainer.column = column - 1;
						}
					} else {
						return true;
					}
					break;
				}
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER: {
					// Enter or center clicks the selected key and returns before reselecting; with
					// no selection, row stays null, so the lookup below yields null.
					if (keyboardContainer.selectedKey != null) {
						keyboardContainer.selectedKey.performClick();
						return true;
					}
					break;
				}
				default:
					// any other key keeps the key that was selected
					row = keyboardContainer.getRow(keyboardContainer.row);
					break;
			}
			// The key is looked up again from the stored column and row; the column is kept across
			// row changes, so on a shorter row getKeyButton can return null and highlightSelected
			// then does nothing.
			keyboardContainer.selectedKey = WuKongKeyboardContainer.getKeyButton(keyboardContainer.column, row);
			keyboardContainer.highlightSelected();
		}
		return true;
	}

	@Override
	public void onWindowShown() {
		super.onWindowShown();
		windowShown = true;
		if (keyboardContainer != null) {
			// Each time the window opens, the selection resets to column 6 of row 1, and the
			// previously selected key is drawn unselected first.
			keyboardContainer.column = 6;
			keyboardContainer.row = 1;
			if (keyboardContainer.selectedKey != null) {
				((Button) keyboardContainer.selectedKey).setTextColor(Color.BLACK);
				keyboardContainer.selectedKey.setBackgroundResource(R.drawable.keybord_check);
			}
			keyboardContainer.selectedKey = WuKongKeyboardContainer.getKeyButton(keyboardContainer.column,
					keyboardContainer.getRow(keyboardContainer.row));
			keyboardContainer.highlightSelected();
		}
	}

	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		windowShown = false;
		// The intent is built on first use and reused afterwards; it reports inputStatus false to
		// RemoteService.
		if (stopIntent == null) {
			stopIntent = new Intent(this, RemoteService.class);
			stopIntent.putExtra(RemoteService.EXTRA_ACTION, RemoteService.ACTION_INPUT_STATUS);
			stopIntent.putExtra("inputStatus", false);
		}
		startService(stopIntent);
	}

	/**
	 * 输入字符
	 * 
	 * @param text
	 *            输入字符
	 */
	public final void commitText(String text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			// A cursor position of 1 leaves the cursor just after the committed text.
			ic.commitText(text, 1);
			ic.endBatchEdit();
		}
	}

	/**
	 * 删除字符
	 * 
	 * @param stop
	 *            要删除的光标前字符数
	 */
	public final void deleteText(int stop) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.beginBatchEdit();
			// Removes up to stop characters before the cursor and none after it.
			ic.deleteSurroundingText(stop, 0);
			ic.endBatchEdit();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateInputView() {
		// A fresh container is inflated whenever the framework asks for the input view, and it is
		// given this service so key clicks can commit and delete text through it.
		keyboardContainer = (WuKongKeyboardContainer) getLayoutInflater().inflate(
				R.layout.ime_keyboard_container, null);
		keyboardContainer.setService(this);
		return keyboardContainer;
	}

	// Status intents for RemoteService, created on first use in onStartInputView and
	// onWindowHidden.
	Intent startIntent = null;
	Intent stopIntent = null;

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// An inputType of 0 means the field takes no text, so the keyboard hides itself; the start
		// status is still sent.
		if (attribute.inputType == 0) {
			requestHideSelf(0);
		}
		if (startIntent == null) {
			startIntent = new Intent(this, RemoteService.class);
			startIntent.putExtra(RemoteService.EXTRA_ACTION, RemoteService.ACTION_INPUT_STATUS);
			startIntent.putExtra("inputStatus", true);
		}
		startService(startIntent);
	}

	@Override
	public void onFinishCandidatesView(boolean finishingInput) {
		super.onFinishCandidatesView(finishingInput);
	}


	@Override
	public boolean onEvaluateFullscreenMode() {
		return false;
	}

}

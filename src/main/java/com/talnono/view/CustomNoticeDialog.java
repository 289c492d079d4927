/*
 * App-styled notice dialog built from one layout with a title icon, a message and up to two
 * buttons. The constructor looks up the views, wires both buttons to this dialog as their
 * listener, and then applies type, title, text and both labels. Each label change re-evaluates
 * which buttons, the spacer between them and the footer are visible. A click dismisses the dialog
 * before passing the click to the listener registered for that side.
 */
package com.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.main.R;

/**
 * 应用的提示框：标题（类型 0 警告、1 成功，以标题前的图标区分）、提示文字和左右两个按钮。
 * 按钮文字为 null 时隐藏该按钮；点击按钮先关闭提示框，再通知监听器。
 */
public class CustomNoticeDialog extends Dialog implements View.OnClickListener {

	private TextView txt_title;
	private TextView txt_content;
	private View layout_foot;
	private View view_space;
	private Button btn_left;
	private Button btn_right;
	private View.OnClickListener leftListener;
	private View.OnClickListener rightListener;

	public CustomNoticeDialog(Context context, int type, String title, String message, String left, String right) {
		// Uses the app's custom dialog theme instead of the default.
		super(context, R.style.theme_custom_dialog);
		setContentView(R.layout.m_custom_dialog_notice_layout);
		txt_title = (TextView) findViewById(R.id.TitleView_title);
		txt_content = (TextView) findViewById(R.id.contentText);
		layout_foot = findViewById(R.id.LinearLayout_foot);
		view_space = findViewById(R.id.View_space);
		btn_left = (Button) findViewById(R.id.Button_left);
		btn_right = (Button) findViewById(R.id.Button_right);
		// Both buttons report to onClick, which sends the click to the left or right listener.
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		// Runs after every view has been looked up, because each setter uses them.
		setType(type);
		setTitle(title);
		setNoticeText(message);
		setLeftBtn(left);
		setRightBtn(right);
	}

	/**
	 * @param type 0 警告，1 成功
	 */
	public void setType(int type) {
		// Any type other than 1 gets the warning icon, not only 0.
		txt_title.setCompoundDrawablesWithIntrinsicBounds(type == 1 ? R.drawable.icon_tjzy_success : R.drawable.icon_tjzy_cue, 0, 0, 0);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog's own title so the text goes to the custom title view; the window title
		// is not set.
		txt_title.setText(title);
	}

	public void setNoticeText(String message) {
		txt_content.setText(message);
	}

	public void setLeftBtn(String text) {
		setButton(btn_left, text);
	}

	public void setRightBtn(String text) {
		setButton(btn_right, text);
	}

	public void setOnLeftBtnClickListener(View.OnClickListener listener) {
		leftListener = listener;
	}

	public void setOnRightBtnClickListener(View.OnClickListener listener) {
		rightListener = listener;
	}

	/**
	 * Run for one button at a time. The first call in the constructor sees the other button's
	 * visibility from the layout until its own label is applied.
	 */
	private void setButton(Button button, String text) {
		button.setText(text);
		// A null label hides the button; an empty string still shows it.
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		boolean both = btn_left.getVisibility() == View.VISIBLE && btn_right.getVisibility() == View.VISIBLE;
		// The spacer appears only when both buttons are visible.
		view_space.setVisibility(both ? View.VISIBLE : View.GONE);
		boolean none = btn_left.getVisibility() != View.VISIBLE && btn_right.getVisibility() != View.VISIBLE;
		// The whole footer is hidden when neither button is visible. Such a dialog can only be
		// closed by means other than its buttons.
		layout_foot.setVisibility(none ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the listener runs after the dialog is gone and can safely open
		// another one.
		dismiss();
		// Any view other than the left button counts as the right one.
		View.OnClickListener l = v == btn_left ? leftListener : rightListener;
		if (l != null)
			l.onClick(v);
	}
}

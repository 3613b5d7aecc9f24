/*
 * Lets the user step two integer settings up or down with paired buttons and returns both values
 * to a listener. The constructor fills the shared pickup array with the given values, or with 28
 * and 3 when those values sum to zero or less. It then binds a value view and a title view to each
 * index. The up and down listeners change pickup and copy each new value into both views. OK
 * passes pickup[0] and pickup[1] to backValue and then dismisses; cancel dismisses without calling
 * the listener.
 */
package com.dradetor.hospital.register.ansn.refillremind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;

public class SelectTimeAndDayDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * The first button pair drives index 0 and the second drives index 1; the listeners and the OK
	 * handler all read and write this array directly.
	 */
	int [] pickup = new int[]{
			1,1};

	public SelectTimeAndDayDialog(Context context, OnSelectTimeAndDayDialogListener onSelectNoDialogListener, int selectTime, int selectDay) {
		super(context);

		// Only the sum is tested, so (0, 5) keeps its values while (0, 0) or (-2, 1) become 28 and
		// 3.
		if(selectTime + selectDay <= 0) {
			pickup[0] = 28;
			pickup[1] = 3;
		} else {
			pickup[0] = selectTime;
			pickup[1] = selectDay;
		}
		this.onSelectNoDialogListener = onSelectNoDialogListener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selecttime);
		text2 = new TextView[2];
		title2 = new TextView[2];
		int []id = new int[]{
				R.id.selectRegistNO, R.id.selectRemindNO
		};
		int []titleid = new int[]{
				R.id.titleRegistNo, R.id.titleRemindNO
		};
		int []upid = new int[]{
				R.id.registNoUP, R.id.remindNoUP
		};
		int []downid = new int[]{
				R.id.registNoDown, R.id.remindNoDown
		};

		for(int i = 0 ; i < 2 ; i++) {
			this.text2[i] = findViewById(id[i]);
			this.text2[i].setTextColor(Color.BLACK);
			this.text2[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			this.text2[i].setTextSize(21);

			this.text2[i].setText(String.valueOf(pickup[i]));
			this.title2[i] = findViewById(titleid[i]);
			this.title2[i].setTextColor(Color.WHITE);
			this.title2[i].setTextSize(16);
			this.title2[i].setText(String.valueOf(pickup[i]));
			this.title2[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			findViewById(upid[i]).setOnClickListener(plus1);
			findViewById(downid[i]).setOnClickListener(minus1);
		}

		this.okButton = findViewById(R.id.selectdoctorOK);
		this.okButton.setOnClickListener(this);
		this.cancalButton = findViewById(R.id.selectdoctorCancal);
		this.cancalButton.setOnClickListener(this);
	}

	public void initNunber(int selectTime, int selectDay) {

	}

	private View.OnClickListener plus1 = new View.OnClickListener() {
		public void onClick(View v) {
			// Each up and down button must carry a numeric tag; a missing tag throws on toString
			// and a non-numeric one throws NumberFormatException.
			int tag = Integer.valueOf(v.getTag().toString());
			if(tag == 21) {                 // ---- 掛號時段
				pickup[0]++;
				text2[0].setText(String.valueOf(pickup[0]));
				title2[0].setText(String.valueOf(pickup[0]));
			} else {						// 提醒天數
				pickup[1]++;
				// Index 1 is raised to at least 4 after the step, so 2 goes to 4 rather than 3;
				// neither index has an upper limit.
				if(pickup[1] < 4) {
					pickup[1] = 4;
				}
				text2[1].setText(String.valueOf(pickup[1]));
				title2[1].setText(String.valueOf(pickup[1]));

			}

		}
	};

	private View.OnClickListener minus1 = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = Integer.valueOf(v.getTag().toString());
			if(tag == 41) {                 // ---- 掛號時段
				pickup[0]--;
				// Floors keep index 0 at 7 or more and index 1 at 2 or more, so pressing down on 7
				// leaves 7.
				if(pickup[0] < 7) pickup[0] = 7;
				text2[0].setText(String.valueOf(pickup[0]));
				title2[0].setText(String.valueOf(pickup[0]));
			} else {
				pickup[1]--;
				if(pickup[1] < 2) pickup[1] = 2;
				text2[1].setText(String.valueOf(pickup[1]));
				title2[1].setText(String.valueOf(pickup[1]));
			}
		}
	};

	Button okButton;
	Button cancalButton;
	TextView[] text2;
	TextView[] title2;

	@Override
	public void onClick(View v) {
		if(v == okButton) {
			onSelectNoDialogListener.backValue(pickup[0], pickup[1]); 
			this.dismiss();
		}
		if(v == cancalButton) {
			this.dismiss();
		}
	}

	private OnSelectTimeAndDayDialogListener onSelectNoDialogListener;

	public interface OnSelectTimeAndDayDialogListener {
		void backValue(int NO , int day);
	}

}

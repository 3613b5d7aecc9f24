/*
 * Shows a dialog for picking two numbers, a registration number and a remind number, each with its
 * own plus and minus buttons. The constructor seeds the shared pickup array, builds the number
 * views and wires the buttons. The plus and minus listeners edit pickup and copy each new value
 * into both views of its row. After every click the remind number is no larger than the
 * registration number. OK passes both numbers to the listener and closes the dialog; Cancel only
 * closes it.
 */
package com.dradetor.hospital.register.ansn.remind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.hospital.register.ansn.R;

public class SelectNoDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives the chosen numbers as (registration, remind), taken from pickup[0] and pickup[1]
     * when OK is pressed.
     */
    public interface OnSelectNoDialogListener {
        //回傳值
        void backValue(int value_registNO, int value_remindNO);
    }
    /**
     * Called directly on OK with no null check, so it has to be non-null for OK to work.
     */
    private OnSelectNoDialogListener onSelectNoDialogListener;

    /**
     * text2 holds the large number displays and title2 the smaller copies; index 0 is the
     * registration row and index 1 the remind row, and every change writes the same value to both.
     */
    Button okButton,cancalButton;
    TextView []text2;
    TextView []title2;

    /**
     * pickup[0] is the registration number and pickup[1] the remind number; both start at 1.
     */
    int []pickup={1,1};

    public SelectNoDialog(Context context,  OnSelectNoDialogListener onSelectNoDialogListener,
                          int value_registNO, int value_remindNO) {
        super(context);
        // The given numbers are used only when their sum is above zero, so (0,0) becomes {1,1} and
        // (3,2) stays {3,2}. No ordering is enforced here, so (2,5) is shown as passed until the
        // first click.
        if(value_registNO +value_remindNO>0){
            pickup[0]= value_registNO;
            pickup[1]=value_remindNO;
        }
        else{
            pickup[0]=1;
            pickup[1]=1;
        }
        this.onSelectNoDialogListener = onSelectNoDialogListener;
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selectno);

        text2=new TextView[2];
        title2=new TextView[2];
        // These four id arrays run in parallel: entry i of each belongs to row i in the loop
        // below.
        int []textResource=new int[]{R.id.selectRegistNO,R.id.selectRemindNO};
        int []title2Resource=new int[]{R.id.titleRegistNo,R.id.titleRemindNO};
        int []plusResource=new int[]{R.id.registNoUP,R.id.remindNoUP};
        int []minusResource=new int[]{R.id.registNoDown,R.id.remindNoDown};
        for(int i=0;i<2;i++){
            //真正顯示現在數字的地方
            text2[i]=findViewById(textResource[i]);
            text2[i].setTextColor(Color.BLACK);
            text2[i].setGravity(Gravity.CENTER);
            text2[i].setTextSize(21);
            text2[i].setText(String.valueOf(pickup[i]));
            title2[i]=findViewById(title2Resource[i]);
            title2[i].setTextColor(Color.WHITE);
            title2[i].setTextSize(16);
            title2[i].setText(String.valueOf(pickup[i]));
            title2[i].setGravity(Gravity.CENTER);

            // plus1 and minus1 are field initializers, which run before this constructor body, so
            // they are already set here. One listener serves both rows and tells them apart by the
            // view tag.
            findViewById(plusResource[i]).setOnClickListener(plus1);
            findViewById(minusResource[i]).setOnClickListener(minus1);
        }

        okButton=findViewById(R.id.selectdoctorOK);
        okButton.setOnClickListener(this);
        cancalButton=findViewById(R.id.selectdoctorCancal);
        cancalButton.setOnClickListener(this);
    }

    public void initNunber(int value_registNO, int value_remindNO){}

    private Button.OnClickListener plus1=new Button.OnClickListener(){
        public void onClick(View v) {
            // The tag must be text that parses as an int, or parsing throws. Tag 21 selects the
            // registration row and any other tag selects the remind row.
            int index=Integer.valueOf(v.getTag().toString());
            if(index==21) {//up
                pickup[0]=pickup[0]+1;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                // Pulls the remind number down if it is above the registration number, so a
                // starting {2,5} becomes {3,3} on this click.
                if(pickup[0] < pickup[1]){
                    pickup[1]=pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                }
            }
            else{
                pickup[1]=pickup[1]+1;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
                // Raising remind past registration drags registration up with it, so {3,3} becomes
                // {4,4}.
                if(pickup[1] > pickup[0]){
                    pickup[0]=pickup[1];
                    text2[0].setText(String.valueOf(pickup[0]));
                    title2[0].setText(String.valueOf(pickup[0]));
                }
            }
        }
    };

    private Button.OnClickListener minus1=new Button.OnClickListener(){
        public void onClick(View v) {
            int index=Integer.valueOf(v.getTag().toString());
            // Tag 41 lowers the registration number and any other tag lowers the remind number.
            // Both stop at 1, so {1,1} stays {1,1}.
            if(index==41) {
                pickup[0]=pickup[0]-1;
                if(pickup[0]<1)pickup[0]=1;
                text2[0].setText(String.valueOf(pickup[0]));
                title2[0].setText(String.valueOf(pickup[0]));
                // Lowering the registration number drags the remind number down with it, so {4,4}
                // becomes {3,3}.
                if(pickup[0] < pickup[1]){
                    pickup[1]=pickup[0];
                    text2[1].setText(String.valueOf(pickup[1]));
                    title2[1].setText(String.valueOf(pickup[1]));
                }
            }
            else{
                // The remind number only decreases here, so it cannot pass the registration number
                // and nothing else needs to change.
                pickup[1]=pickup[1]-1;
                if(pickup[1] < 1) pickup[1]=1;
                text2[1].setText(String.valueOf(pickup[1]));
                title2[1].setText(String.valueOf(pickup[1]));
            }
        }
    };
    @Override
    public void onClick(View v) {
        // The listener gets the values before the dialog is dismissed.
        if(v==okButton){
            onSelectNoDialogListener.backValue(pickup[0], pickup[1]);
            SelectNoDialog.this.dismiss();
        }
        // Cancel closes without calling the listener, so the caller's numbers stay as they were.
        if(v==cancalButton){
            SelectNoDialog.this.dismiss();
            return;
        }
    }
}

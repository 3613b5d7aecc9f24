/*
 * Holds the fragment_login views, each looked up by id from the root view when the binding is
 * constructed. FragmentLoginBindingImpl fills the ID number, birthday and password buttons from a
 * MemberItem. The remaining views are exposed for the fragment that inflates this layout to wire
 * up.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.member.R;

/** Binding of fragment_login. */
public abstract class FragmentLoginBinding extends MemberBinding {
    public final RelativeLayout profileRL;
    public final Button idNoBtn;
    public final Button birthdayBtn;
    public final Button pwdBtn;
    public final ImageButton rememberPwdIB;
    public final ImageButton loginIB;
    public final ImageButton signUpIB;
    public final ImageButton forgotPwdIB;
    public final RelativeLayout btmTipArea;
    public final TextView memoTV;

    /**
     * Each field comes from findViewById on root. If an id is missing from the layout, its field
     * is null and any later use throws NullPointerException.
     */
    protected FragmentLoginBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        profileRL = root.findViewById(R.id.profileRL);
        idNoBtn = root.findViewById(R.id.idNoBtn);
        birthdayBtn = root.findViewById(R.id.birthdayBtn);
        pwdBtn = root.findViewById(R.id.pwdBtn);
        rememberPwdIB = root.findViewById(R.id.rememberPwdIB);
        loginIB = root.findViewById(R.id.loginIB);
        signUpIB = root.findViewById(R.id.signUpIB);
        forgotPwdIB = root.findViewById(R.id.forgotPwdIB);
        btmTipArea = root.findViewById(R.id.btmTipArea);
        memoTV = root.findViewById(R.id.memoTV);
    }
}

/*
 * Holds the fragment_member_profile_detail views, found by id from the root. UpdateProfileFragment
 * sets titleTV's text and the button listeners, and disables idNoBtn and birthdayBtn for a
 * logged-in member.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.mobile.member.R;

/** Binding of fragment_member_profile_detail. */
public abstract class FragmentMemberProfileDetailBinding extends MemberBinding {
    public final TextView titleTV;
    public final Button idNoBtn;
    public final Button birthdayBtn;
    public final Button nameBtn;
    public final Button pwdBtn;
    public final Button submitBtn;

    protected FragmentMemberProfileDetailBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        titleTV = root.findViewById(R.id.titleTV);
        idNoBtn = root.findViewById(R.id.idNoBtn);
        birthdayBtn = root.findViewById(R.id.birthdayBtn);
        nameBtn = root.findViewById(R.id.nameBtn);
        pwdBtn = root.findViewById(R.id.pwdBtn);
        submitBtn = root.findViewById(R.id.submitBtn);
    }
}

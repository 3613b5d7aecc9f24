/*
 * A concrete fragment_login binding whose bindItem copies a MemberItem onto the buttons.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.dradetor.mobile.member.MemberItem;

public class FragmentLoginBindingImpl extends FragmentLoginBinding {

    public FragmentLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The birthday button shows birthdayCH, the display text, not the 7-digit ROC date.
     */
    @Override
    protected void bindItem(MemberItem item) {
        idNoBtn.setText(item.getIdNo());
        birthdayBtn.setText(item.getBirthdayCH());
        pwdBtn.setText(item.getPwd());
    }
}

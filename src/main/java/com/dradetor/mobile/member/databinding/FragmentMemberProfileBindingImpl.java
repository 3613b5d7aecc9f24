/*
 * A concrete profile binding whose bindItem writes a MemberItem's name, ID number and birthday
 * display text onto the three text views.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.dradetor.mobile.member.MemberItem;

public class FragmentMemberProfileBindingImpl extends FragmentMemberProfileBinding {

    public FragmentMemberProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bindItem(MemberItem item) {
        nameTV.setText(item.getName());
        idNoTV.setText(item.getIdNo());
        birthdayTV.setText(item.getBirthdayCH());
    }
}

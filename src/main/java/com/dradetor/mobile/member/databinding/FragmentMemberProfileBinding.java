/*
 * Holds the fragment_member_profile views, found by id from the root. The implementation fills the
 * name, ID number and birthday text. MemberProfileFragment wires updateBtn and logoutBtn, fills
 * pushNewsLV, and makes emptyTV the list's empty view.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.member.R;

/** Binding of fragment_member_profile. */
public abstract class FragmentMemberProfileBinding extends MemberBinding {
    public final TextView nameTV;
    public final TextView idNoTV;
    public final TextView birthdayTV;
    public final Button updateBtn;
    public final Button logoutBtn;
    public final ListView pushNewsLV;
    public final TextView emptyTV;

    /**
     * A field is null if its id is absent from the layout.
     */
    protected FragmentMemberProfileBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        nameTV = root.findViewById(R.id.nameTV);
        idNoTV = root.findViewById(R.id.idNoTV);
        birthdayTV = root.findViewById(R.id.birthdayTV);
        updateBtn = root.findViewById(R.id.updateBtn);
        logoutBtn = root.findViewById(R.id.logoutBtn);
        pushNewsLV = root.findViewById(R.id.pushNewsLV);
        emptyTV = root.findViewById(R.id.emptyTV);
    }
}

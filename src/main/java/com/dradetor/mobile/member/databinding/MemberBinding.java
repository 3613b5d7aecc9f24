/*
 * Binds a MemberVM's member item to a layout. Setting the data variable marks the binding dirty
 * and asks for a rebind. executeBindings then clears the flag, observes the item's LiveData in
 * local field slot 0 so that later changes come back through onFieldChange, and hands any non-null
 * value to the subclass's bindItem. The dirty flag is only read or written under the binding's own
 * lock.
 */
package com.dradetor.mobile.member.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.dradetor.hospital.register.ansn.BR;
import com.dradetor.mobile.member.MemberItem;
import com.dradetor.mobile.member.MemberVM;

/**
 * What the data-binding compiler would generate for each member layout with the variable
 * data = MemberVM: the member item's LiveData is observed and its fields are written into the
 * layout's views (bindItem) whenever it changes.
 */
public abstract class MemberBinding extends ViewDataBinding {
    protected MemberVM mData;
    /**
     * Starts true so that hasPendingBindings reports work before the first executeBindings runs.
     */
    private boolean dirty = true;

    protected MemberBinding(Object bindingComponent, View root) {
        // The 1 is the number of observed local fields; only slot 0, the member LiveData, is used.
        super(bindingComponent, root, 1);
    }

    protected abstract void bindItem(MemberItem item);

    public void setData(MemberVM data) {
        mData = data;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the data variable is handled here; false tells the caller that this binding has no
        // variable with that id.
        if (variableId == BR.data) {
            setData((MemberVM) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-object changes (BR._all) mark the binding dirty; returning true asks the
        // framework to rebind.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the data is read, so a change that arrives during binding sets it
            // again and is not lost.
            dirty = false;
        }
        MutableLiveData<MemberItem> memberItem = mData == null ? null : mData.getMemberItem();
        // With no data this passes null, which ends the observation of any earlier LiveData.
        updateLiveDataRegistration(0, memberItem);
        // A LiveData without a value leaves the views as they were.
        if (memberItem != null && memberItem.getValue() != null) {
            bindItem(memberItem.getValue());
        }
    }
}

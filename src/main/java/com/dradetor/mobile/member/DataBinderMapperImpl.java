/*
 * Resolves data binding objects for three layouts, each reached through its layout resource id and
 * its root view tag. getDataBinder turns the resource id into a small internal constant, checks
 * the view tag, and builds the matching binding class. getLayoutId maps tag strings back to layout
 * resource ids, and convertBrIdToString maps binding variable ids to their names. The three static
 * tables must agree with one another: a layout added to one but not the others either is not found
 * or fails the tag check.
 */
package com.dradetor.mobile.member;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.member.databinding.FragmentLoginBindingImpl;
import com.dradetor.mobile.member.databinding.FragmentMemberProfileBindingImpl;
import com.dradetor.mobile.member.databinding.FragmentMemberProfileDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTLOGIN = 1;

  private static final int LAYOUT_FRAGMENTMEMBERPROFILE = 2;

  private static final int LAYOUT_FRAGMENTMEMBERPROFILEDETAIL = 3;

  /**
   * Maps layout resource ids to the internal constants 1 to 3, and the switches below branch on
   * those constants.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_member_profile, LAYOUT_FRAGMENTMEMBERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_member_profile_detail, LAYOUT_FRAGMENTMEMBERPROFILEDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, which is why the internal constants start at
    // 1. An unknown layout id therefore skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTLOGIN: {
          // The tag must match exactly. A view tagged "layout/fragment_member_profile_0" but
          // passed with the fragment_login id reaches the throw below.
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERPROFILE: {
          if ("layout/fragment_member_profile_0".equals(tag)) {
            return new FragmentMemberProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERPROFILEDETAIL: {
          if ("layout/fragment_member_profile_detail_0".equals(tag)) {
            return new FragmentMemberProfileDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_profile_detail is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and it must be non-null even though no case follows.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case exists here, so a known layout id whose first view has a tag still returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, the same value a null tag gives.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for an id with no entry, such as 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the base adapters mapper so its bindings can be resolved alongside the three layouts
    // here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 is "_all" and index 1 is the "data" variable that LoginFragment sets through
     * setData.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/fragment_login_0", R.layout.fragment_login);
      sKeys.put("layout/fragment_member_profile_0", R.layout.fragment_member_profile);
      sKeys.put("layout/fragment_member_profile_detail_0", R.layout.fragment_member_profile_detail);
    }
  }
}

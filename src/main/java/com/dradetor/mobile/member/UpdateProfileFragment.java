/*
 * Shows the detail form bound to the activity-scoped MemberVM item. Each field button opens an
 * InputHelper input, writes the result into that item, and sets the same object again so the
 * binding redraws. The item's login flag, read once when the view is created, picks the title and
 * decides whether the ID number and birthday buttons can be used. Submit shows a progress dialog
 * and calls memberVM.updateProfile. When the request completes, it hides the progress, shows the
 * server's text, and pops back only on success.
 */
package com.dradetor.mobile.member;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.library.helper.InputHelper;
import com.dradetor.mobile.member.databinding.FragmentMemberProfileDetailBinding;

/**
 * Sign-up form for a new member (the login page empties the member item first), or the profile
 * update of a logged-in member, whose ID number and birthday stay as they are. After a sign-up the
 * login page comes back filled in.
 */
public class UpdateProfileFragment extends Fragment {

    private MemberVM memberVM;
    /**
     * Set in onCreateView before any listener can run. dataInputOnClick uses it for its dialogs.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = requireActivity();
        final ICallbackUtils callbackUtils = (ICallbackUtils) requireActivity();
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);

        FragmentMemberProfileDetailBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile_detail, container, false);
        binding.setData(memberVM);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // MemberVM's constructor sets a non-null item, so getValue() is not null here.
        boolean isLogin = memberVM.getMemberItem().getValue().isLogin();
        // The first title is for updating a logged-in member's data, the second for a new sign-up.
        binding.titleTV.setText(isLogin ? "修改會員資料" : "會員註冊");
        binding.idNoBtn.setEnabled(!isLogin);
        binding.birthdayBtn.setEnabled(!isLogin);
        binding.idNoBtn.setOnClickListener(dataInputOnClick);
        binding.birthdayBtn.setOnClickListener(dataInputOnClick);
        binding.nameBtn.setOnClickListener(dataInputOnClick);
        binding.pwdBtn.setOnClickListener(dataInputOnClick);
        binding.submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                callbackUtils.showProgress("", "資料處理中");
                // MemberVMCallback is an inner class of MemberVM, so it is created through the
                // instance. Only updateProfileCompletion is overridden; the other completions stay
                // empty.
                memberVM.updateProfile(memberVM.new MemberVMCallback() {
                    public void updateProfileCompletion(boolean isSuccess, String data) {
                        callbackUtils.hideProgress();
                        // data is the server's description, shown on success and on failure alike.
                        CommonFunction.showAlertDialog(context, "", data);
                        if (isSuccess) {
                            // view is the submit button captured from onClick, used here only to
                            // find the navigation controller.
                            Navigation.findNavController(view).popBackStack();
                        }
                    }
                });
            }
        });
        return binding.getRoot();
    }

    /**
     * One listener serves all four field buttons and branches on the view id. The name is the
     * default case, with no length limit (Integer.MAX_VALUE). The ID number is capped at 10
     * characters and the password at 20.
     */
    private final View.OnClickListener dataInputOnClick = new View.OnClickListener() {
        public void onClick(View view) {
            final Button btn = (Button) view;
            int resourceID = view.getId();
            int maxLen = Integer.MAX_VALUE;
            String message = "請輸入姓名";
            if (resourceID == R.id.idNoBtn) {
                maxLen = 10;
                message = "請輸入身分證字號";
            } else if (resourceID == R.id.birthdayBtn) {
                // The birthday takes its own InputHelper path. rocDate is stored as birthday and
                // text as birthdayCH.
                InputHelper.getBirthdayTW(context, btn, new InputHelper.BirthdayTWCallback() {
                    public void inputCompletion(String date, String year, String rocDate, String text) {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setBirthday(rocDate);
                        memberItem.setBirthdayCH(text);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                // Returning here keeps the text input below from also opening for the birthday
                // button.
                return;
            } else if (resourceID == R.id.pwdBtn) {
                maxLen = 20;
                message = "請輸入密碼";
            }

            InputHelper.getInstance().inputText(context, btn, message, maxLen, new InputHelper.Callback() {
                // The branch below uses the id of the button passed back, not the outer
                // resourceID.
                public void inputCompletion(Button button, String string) {
                    MemberItem memberItem = memberVM.getMemberItem().getValue();
                    int resourceID = button.getId();
                    // ID number and password are kept in upper case, as on the login page.
                    if (resourceID == R.id.idNoBtn) {
                        memberItem.setIdNo(string.toUpperCase());
                    } else if (resourceID == R.id.pwdBtn) {
                        memberItem.setPwd(string.toUpperCase());
                    } else {
                        memberItem.setName(string);
                    }
                    // The item was changed in place. Setting it again notifies observers so the
                    // buttons show the new text.
                    memberVM.getMemberItem().setValue(memberItem);
                }
            });
        }
    };
}

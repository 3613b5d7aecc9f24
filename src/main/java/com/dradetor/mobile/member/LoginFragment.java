/*
 * Runs the login screen: it shows a themed form whose inputs edit the MemberItem held by an
 * activity-scoped MemberVM. Every edit changes the current item and then calls setValue, so the
 * bound views refresh. The host activity must implement both ICallbackUtils and
 * LoginFragment.Callback. Progress display runs through ICallbackUtils, and the login result is
 * passed to the Callback. When the current item is not logged in, saved members loaded through
 * MemberItemList are offered through dialogs.
 */
package com.dradetor.mobile.member;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.library.helper.InputHelper;
import com.dradetor.mobile.member.databinding.FragmentLoginBinding;
import com.dradetor.mobile.member.tool.MemberManager;

public class LoginFragment extends Fragment
{

    /**
     * Invoked by the login button handler after the progress display is hidden, with the success
     * flag and the data string returned by MemberVM.login.
     */
    public interface Callback
    {
        void loginDidFinish(boolean isSuccess, String errorMessage);
    }

    private FragmentLoginBinding binding;
    private MemberVM memberVM;
    private Context context;
    private LoginFragment.Callback callback;
    private ICallbackUtils callbackUtils;

    /**
     * Each background is found by resource name and type (mipmap or drawable) for the configured
     * theme index, so a theme needs an entry under every one of these six names.
     */
    private void initTheme(FragmentLoginBinding binding)
    {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
        int pResourceID;

        pResourceID = CommonFunction.getThemeResId(context, "login_profileRL", "mipmap", themeIndex);
        binding.profileRL.setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "login_loginIB", "drawable", themeIndex);
        binding.loginIB.setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "login_forgotPwdIB", "drawable", themeIndex);
        binding.forgotPwdIB.setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "login_btmTipArea", "mipmap", themeIndex);
        binding.btmTipArea.setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "login_signUpIB", "drawable", themeIndex);
        binding.signUpIB.setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "login_rememberPwdIB", "drawable", themeIndex);
        binding.rememberPwdIB.setBackgroundResource(pResourceID);
    }

    /**
     * With no saved members the method returns before any dialog is built. Otherwise a
     * non-cancelable confirmation is shown, and declining it leaves the form unchanged.
     */
    private void askMember()
    {
        final MemberItemList memberItemList = new MemberItemList();
        memberItemList.load(context);
        if(memberItemList.getMemberItems().size() == 0) {
            return;
        }

        String message = "請問是否以預設使用者身份登入?";
        new AlertDialog.Builder(context).setTitle("訊息提示").
                setMessage(message)
                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A single saved member is applied directly, while two or more open the
                        // picker.
                        if(memberItemList.getMemberItems().size() == 1) {
                            initMemberItem(memberItemList.getMemberItems().get(0));
                            return;
                        }
                        selectMember(memberItemList);
                    }
                })
                .setNegativeButton("取消", null).setCancelable(false).show();
    }

    /**
     * Copies the saved fields into the existing ViewModel item, then calls setValue so observers
     * refresh. The button's selected state follows the saved flag. The password is applied only
     * when the saved item remembers its password, and cleared otherwise.
     */
    private void initMemberItem(MemberItem memberItem)
    {
        MemberItem memberItem2 = memberVM.getMemberItem().getValue();
        memberItem2.setIdNo(memberItem.getIdNo());
        memberItem2.setBirthday(memberItem.getBirthday());
        memberItem2.setBirthdayCH(memberItem.getBirthdayCH());
        memberItem2.setRememberPwd(memberItem.isRememberPwd());
        // Keeps the button's selected state in step with the item's flag, which the
        // remember-password toggle later flips together with it.
        binding.rememberPwdIB.setSelected(memberItem.isRememberPwd());
        if(memberItem.isRememberPwd()){
            memberItem2.setPwd(memberItem.getPwd());
        } else {
            memberItem2.setPwd("");
        }

        memberVM.getMemberItem().setValue(memberItem2);
    }

    /**
     * Builds the id numbers in list order, so the tapped index maps straight back. For example,
     * which = 1 selects the second saved member.
     */
    private void selectMember(final MemberItemList memberItemList)
    {
        int length = memberItemList.getMemberItems().size();
        String[] idNoList= new String[length];
        for(int index = 0; index < length; index++) {
            idNoList[index] = memberItemList.getMemberItems().get(index).getIdNo();
        }

        new AlertDialog.Builder(context).setTitle("請選擇預設使用者資訊")
                .setItems(idNoList, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        MemberItem memberItem = memberItemList.getMemberItems().get(which);
                        initMemberItem(memberItem);
                    }
                })
                .setNeutralButton("取消", null).setCancelable(false).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e("aa", "1cdeddd");
        // These casts throw ClassCastException if the host activity does not implement
        // ICallbackUtils and LoginFragment.Callback.
        callbackUtils = (ICallbackUtils)requireActivity();
        context = requireActivity();
        callback = (LoginFragment.Callback)requireActivity();
        // Scoped to the activity, so every component using this activity's MemberVM sees the same
        // MemberItem.
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);
        initTheme(binding);
        // Must run after memberVM is set, because the layout reads its values through the "data"
        // variable.
        binding.setData(memberVM);
        // Bound to this fragment's view lifecycle, so binding observers are released with the view.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.idNoBtn.setOnClickListener(dataInputOnClick);
        binding.birthdayBtn.setOnClickListener(dataInputOnClick);
        binding.pwdBtn.setOnClickListener(dataInputOnClick);
        binding.loginIB.setOnClickListener(funcBtnOnClick);
        binding.signUpIB.setOnClickListener(funcBtnOnClick);
        binding.forgotPwdIB.setOnClickListener(funcBtnOnClick);
        binding.rememberPwdIB.setOnClickListener(funcBtnOnClick);

        String tip = MemberManager.getInstance().getConfigItem().getLoginPageMemo();
        // A null or empty configured memo falls back to the built-in tip text.
        if((tip == null) || (tip.length() == 0)) {
            tip = "1.若登入時提示您的時鐘時間過慢或過快，請至系統設定將日期與時間改為自動校時。\n2.無法註冊請聯繫客服，專線886-3-5550123。";
        }
        binding.memoTV.setText(tip);
        // Lets a memo longer than the TextView scroll inside it.
        binding.memoTV.setMovementMethod(new ScrollingMovementMethod());

        // Uses the activity-scoped item. The saved-member prompt appears only when this item is not
        // logged in.
        MemberItem memberItem = memberVM.getMemberItem().getValue();
        if(!memberItem.isLogin()) {
            askMember();
        }
        return binding.getRoot();
    }

    /**
     * Chooses the input limits from the button id: 10 characters for the id number and 20 for the
     * password. Any other id falls through with no length limit and an empty prompt.
     */
    private final View.OnClickListener dataInputOnClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            final Button btn = (Button)view;
            int resourceID = view.getId();
            int maxLen = Integer.MAX_VALUE;
            String message = "";
            if(resourceID == R.id.idNoBtn) {
                maxLen = 10;
                message = "請輸入身分證字號";
            }
            else if(resourceID == R.id.birthdayBtn) {
                // Uses a date picker instead of text input and returns early. The day value goes
                // into birthday and the ROC date string into birthdayCH.
                InputHelper.getBirthdayTW(context, btn, new InputHelper.BirthdayTWCallback()
                {
                    public void inputCompletion(String year, String month, String day, String ROC_Date)
                    {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setBirthday(day);
                        memberItem.setBirthdayCH(ROC_Date);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                return;
            }
            else if(resourceID == R.id.pwdBtn) {
                maxLen = 20;
                message = "請輸入密碼";
            }

            InputHelper.getInstance().inputText(context, btn, message, maxLen, new InputHelper.Callback()
            {
                public void inputCompletion(Button button, String string)
                {
                    MemberItem memberItem = memberVM.getMemberItem().getValue();
                    // Reads the id from the button the helper passes back. Both the id number and
                    // the password are upper-cased, so "a123b" is stored as "A123B".
                    int resourceID = button.getId();
                    if(resourceID == R.id.idNoBtn) {
                        memberItem.setIdNo(string.toUpperCase());
                    }
                    else if(resourceID == R.id.pwdBtn) {
                        memberItem.setPwd(string.toUpperCase());
                    }
                    // The item was changed in place, and setValue is what notifies its observers.
                    memberVM.getMemberItem().setValue(memberItem);
                }
            });
        }
    };

    private final  View.OnClickListener funcBtnOnClick = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            int resourceID = view.getId();
            if(resourceID== R.id.loginIB) {
                callbackUtils.showProgress("", "資料處理中");
                // The progress display shown just above is hidden in the completion before the
                // result reaches the host's callback, and the callback is skipped if it is null.
                memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback()
                {
                    public void loginCompletion(boolean isSuccess, String data)
                    {
                        callbackUtils.hideProgress();
                        if(callback != null) {
                            callback.loginDidFinish(isSuccess, data);
                        }
                    }
                });
            }
            else if(resourceID == R.id.forgotPwdIB) {
                callbackUtils.showProgress("", "資料處理中");
                // Whether the request succeeds or fails, the returned data string is shown in a
                // dialog.
                memberVM.forgetPassword(new MemberVM(requireActivity().getApplication()).new MemberVMCallback()
                {
                    public void forgetPasswordCompletion(boolean isSuccess, String data)
                    {
                        callbackUtils.hideProgress();
                        CommonFunction.showAlertDialog(context, "", data);
                    }
                });
            }
            else if(resourceID == R.id.signUpIB) {
                // Replaces the shared item with a new MemberItem before navigating, so the profile
                // form does not carry over the login entries.
                memberVM.getMemberItem().setValue(new MemberItem());
                Navigation.findNavController(view).navigate(R.id.action_loginFragment_to_updateProfileFragment);
            }
            else if(resourceID == R.id.rememberPwdIB) {
                MemberItem memberItem = memberVM.getMemberItem().getValue();
                memberItem.setRememberPwd(!memberItem.isRememberPwd());
                memberVM.getMemberItem().setValue(memberItem);
                // Flips the view's own selected state rather than reading the item's new flag, so
                // the two stay in step only if they matched before the tap.
                view.setSelected(!view.isSelected());
            }
        }
    };
}

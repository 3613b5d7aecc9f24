package com.dradetor.mobile.member;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dradetor.mobile.member.tool.MemberManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * The member pages' state: the member item being shown or filled in, and the requests made with it.
 */
public class MemberVM extends AndroidViewModel {
    private final MutableLiveData<MemberItem> memberItem;

    /**
     * Each page overrides the completion of the request it made.
     */
    public class MemberVMCallback {
        public void loginCompletion(boolean isSuccess, String data) {
        }

        public void forgetPasswordCompletion(boolean isSuccess, String data) {
        }

        public void updateProfileCompletion(boolean isSuccess, String data) {
        }
    }

    public MemberVM(Application application) {
        super(application);
        MemberManager memberManager = MemberManager.getInstance();
        // A verified member starts on the profile; anyone else on an empty login form.
        memberItem = new MutableLiveData<>(memberManager.isMemberVerification()
                ? new MemberItem(memberManager.getMemberItem()) : new MemberItem());
    }

    public MutableLiveData<MemberItem> getMemberItem() {
        return memberItem;
    }

    /**
     * On success the login is kept by MemberManager and the member saved for the login page.
     */
    public void login(final MemberVMCallback callback) {
        final MemberItem item = memberItem.getValue();
        Map<String, String> data = MemberManager.credentials(item);
        data.put("token", MemberManager.getInstance().getConfigItem().getToken());
        MemberManager.getInstance().request("fm_memberLogin", data, new MemberManager.RequestCallback() {
            @Override
            public void completion(int isValid, String desc, JSONObject datas) {
                if (isValid == 0) {
                    item.setName(datas.optString("name"));
                    item.setLogin(true);
                    loginSaved(item);
                }
                callback.loginCompletion(isValid == 0, desc);
            }
        });
    }

    public void forgetPassword(final MemberVMCallback callback) {
        MemberItem item = memberItem.getValue();
        Map<String, String> data = MemberManager.credentials(item);
        data.remove("pwd");
        MemberManager.getInstance().request("fm_memberForgetPassword", data, new MemberManager.RequestCallback() {
            @Override
            public void completion(int isValid, String desc, JSONObject datas) {
                callback.forgetPasswordCompletion(isValid == 0, desc);
            }
        });
    }

    /**
     * Signs up the filled-in member, or for a logged-in member sends the new name and password
     * together with the login the server knows.
     */
    public void updateProfile(final MemberVMCallback callback) {
        final MemberItem item = memberItem.getValue();
        Map<String, String> data;
        String type;
        if (item.isLogin()) {
            type = "fm_memberUpdate";
            data = MemberManager.credentials(MemberManager.getInstance().getMemberItem());
            data.put("newPwd", item.getPwd());
        } else {
            type = "fm_memberSignUp";
            data = MemberManager.credentials(item);
        }
        data.put("name", item.getName());
        MemberManager.getInstance().request(type, data, new MemberManager.RequestCallback() {
            @Override
            public void completion(int isValid, String desc, JSONObject datas) {
                if (isValid == 0 && item.isLogin()) {
                    loginSaved(item);
                }
                callback.updateProfileCompletion(isValid == 0, desc);
            }
        });
    }

    private void loginSaved(MemberItem item) {
        MemberManager.getInstance().loginSuccess(item);
        MemberItemList memberItemList = new MemberItemList();
        memberItemList.load(getApplication());
        memberItemList.add(item);
        memberItemList.save(getApplication());
        memberItem.setValue(item);
    }
}

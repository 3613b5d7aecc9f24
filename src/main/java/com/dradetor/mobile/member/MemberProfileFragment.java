/*
 * Builds the logged-in member's page from the activity-scoped MemberVM and MemberManager. On
 * creation it replaces the view model's item with a copy of the item MemberManager holds. It wires
 * the update button to the detail page and the logout button to MemberManager.logout() followed by
 * the activity's Callback. It then fills the push-news list from an "fm_memberPushNewsList"
 * request. pushNewsList keeps the raw JSON items in the same order as the adapter's rows, so a
 * tapped position maps straight back to its item. The hosting activity must implement both
 * ICallbackUtils and Callback, or the casts throw ClassCastException.
 */
package com.dradetor.mobile.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.library.data.PushNewsItem;
import com.dradetor.mobile.member.databinding.FragmentMemberProfileBinding;
import com.dradetor.mobile.member.tool.MemberManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in member's page: the member's data, the member's push news (a tap hands the news to
 * the app and closes the member pages), profile update and logout.
 */
public class MemberProfileFragment extends Fragment {

    /**
     * Implemented by the hosting activity. logout() is called only after MemberManager.logout()
     * has run.
     */
    public interface Callback {
        void logout();
    }

    private ICallbackUtils callbackUtils;
    /**
     * Refilled by each successful push-news response. Entry i is the JSON behind row i of the list
     * adapter, which the item-click handler relies on.
     */
    private final List<JSONObject> pushNewsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackUtils = (ICallbackUtils) requireActivity();
        final Callback callback = (Callback) requireActivity();
        // The view model is scoped to the activity, so this page and UpdateProfileFragment share
        // one MemberVM and its item.
        MemberVM memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);
        // Shows what the member server accepted, dropping edits left from the update page.
        memberVM.getMemberItem().setValue(new MemberItem(MemberManager.getInstance().getMemberItem()));

        final FragmentMemberProfileBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile, container, false);
        binding.setData(memberVM);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.updateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Navigation.findNavController(view).navigate(R.id.action_memberProfileFragment_to_updateProfileFragment);
            }
        });
        binding.logoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MemberManager.getInstance().logout();
                callback.logout();
            }
        });
        // The empty view shows until a response builds an adapter with at least one row.
        binding.pushNewsLV.setEmptyView(binding.emptyTV);
        binding.pushNewsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gson rebuilds the PushNewsItem from the row's JSON text. position indexes
                // pushNewsList directly, so the list and the adapter texts must stay in the same
                // order.
                PushNewsItem pushNewsItem = new Gson().fromJson(pushNewsList.get(position).toString(), PushNewsItem.class);
                MemberManager.getInstance().pushNewsItemClick(pushNewsItem);
                callbackUtils.navBaseActivityFinish();
            }
        });

        // The credentials come from MemberManager's item rather than the view model's, so they are
        // the login the server accepted.
        MemberManager.getInstance().request("fm_memberPushNewsList",
                MemberManager.credentials(MemberManager.getInstance().getMemberItem()), new MemberManager.RequestCallback() {
                    @Override
                    public void completion(int isValid, String desc, JSONObject datas) {
                        // A failed request leaves the list as it was. A null context means the
                        // fragment is no longer attached, so no adapter is built and pushNewsRead
                        // is not called.
                        if (isValid != 0 || getContext() == null) {
                            return;
                        }
                        // Newest first, as the server sends them; listing them marks them read.
                        JSONArray result = datas.optJSONArray("result");
                        List<String> texts = new ArrayList<>();
                        pushNewsList.clear();
                        // A missing "result" array gives zero rows, but pushNewsRead still runs.
                        // Each row reads "date  title" on one line and the message on the next.
                        for (int index = 0; result != null && index < result.length(); index++) {
                            JSONObject item = result.optJSONObject(index);
                            pushNewsList.add(item);
                            texts.add(item.optString("date") + "  " + item.optString("title") + "\n" + item.optString("message"));
                        }
                        binding.pushNewsLV.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
                        MemberManager.getInstance().pushNewsRead();
                    }
                });
        return binding.getRoot();
    }
}

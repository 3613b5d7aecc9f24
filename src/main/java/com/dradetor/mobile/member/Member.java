/*
 * Hosts the member screens in a navigation container. It applies theme backgrounds to the top bar
 * and the return button, and skips to the profile screen when the activity-scoped MemberVM item is
 * already logged in. A destination listener, registered only between onResume and onPause, hides
 * the return button on the login screen when the configuration asks for it. As the callback target
 * for both fragments, the activity handles login results, back navigation and logout.
 */
package com.dradetor.mobile.member;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.member.tool.MemberManager;

public class Member extends CommonFunctionCallBackActivity implements MemberProfileFragment.Callback, LoginFragment.Callback
{
    private NavController controller;
    /**
     * INVISIBLE keeps the button's space in the layout. Only the login destination can hide it,
     * and every other destination shows it.
     */
    private final NavController.OnDestinationChangedListener onDestinationChangedListener = new NavController.OnDestinationChangedListener()
    {
        public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments)
        {
            ImageButton retBtn = findViewById(R.id.ret);
            if(destination.getId() == R.id.loginFragment) {
                if(MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
                    retBtn.setVisibility(View.INVISIBLE);
                }
                else {
                    retBtn.setVisibility(View.VISIBLE);
                }
            }
            else {
                retBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member);

        // Sets the initial visibility here, because the listener that updates it is not registered
        // until onResume.
        ImageButton retBtn = findViewById(R.id.ret);
        if(MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
            retBtn.setVisibility(View.INVISIBLE);
        }
        else {
            retBtn.setVisibility(View.VISIBLE);
        }

        this.initTheme();
        controller = Navigation.findNavController(this, R.id.fragment);

        // Reads the activity-scoped MemberVM. If its item is already logged in, the login screen
        // is skipped.
        MemberItem memberItem = new ViewModelProvider(this).get(MemberVM.class).getMemberItem().getValue();
        if(memberItem.isLogin()) {
            controller.navigate(R.id.action_loginFragment_to_memberProfileFragment);
        }
    }

    protected void onResume()
    {
        super.onResume();
        // Added here and removed in onPause, so the listener never runs while the activity is
        // paused and is never registered twice.
        controller.addOnDestinationChangedListener(onDestinationChangedListener);
    }

    protected void onPause()
    {
        super.onPause();
        controller.removeOnDestinationChangedListener(onDestinationChangedListener);
    }

    private void initTheme()
    {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
        int pResourceID;

        pResourceID = CommonFunction.getThemeResId(context, "top", "mipmap", themeIndex);
        findViewById(R.id.top).setBackgroundResource(pResourceID);
        pResourceID = CommonFunction.getThemeResId(context, "ret", "drawable", themeIndex);
        findViewById(R.id.ret).setBackgroundResource(pResourceID);
    }

    /**
     * From the update-profile screen this pops back one destination. Everywhere else it defers to
     * the superclass.
     */
    protected void backToMenu()
    {
        int currentDestinationId = controller.getCurrentDestination().getId();
        if(currentDestinationId == R.id.updateProfileFragment) {
            controller.popBackStack();
        }
        else {
            super.backToMenu();
        }
    }

    public void logout()
    {
        this.backToMenu();
    }

    /**
     * Moves to the profile screen on success, and otherwise shows the error text in a dialog.
     */
    public void loginDidFinish(boolean isSuccess, String errorMessage)
    {
        if(isSuccess) {
            controller.navigate(R.id.action_loginFragment_to_memberProfileFragment);
        }
        else {
            CommonFunction.showAlertDialog(context, "", errorMessage);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Changes key handling only when the return button is hidden and the current destination
        // is the login screen.
        if(MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
            int currentDestinationId;
            if(controller.getCurrentDestination() != null) {
                currentDestinationId = controller.getCurrentDestination().getId();
                if(currentDestinationId == R.id.loginFragment) {
                    if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                        // Back and home are passed on with KEYCODE_0, so the superclass never
                        // receives those key codes from the login screen.
                        return super.onKeyDown(KeyEvent.KEYCODE_0, event);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}

package com.dradetor.mobile.register.common.libary.adhelper;

import android.content.Context;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plain stand-in for the ad service client: it fetches no ads from the network. Its ads are the
 * unit's own banner pictures (mipmaps home14xx..home19xx, the ones the home menus rotate), chosen
 * by the clinic saved under "clinicIndex"/"clinic Index". Each ad gets an equal share of the
 * rotation, the first one shown is picked at random, and the owner (a GetADDataCallBack) is told
 * CommandPool.ADisReady (99013) once the list is built.
 */
public class ADHelper {
    /** Seconds an ad with an even share stays on screen, as in the home menus' banner. */
    private static final int NORMAL_SHOW_TIME = 5;

    private final Context context;
    private final ArrayList<ADItem> allADItems = new ArrayList<ADItem>();
    private final ArrayList<Integer> percentArray = new ArrayList<Integer>();
    private int firstShowIndex;
    private boolean ready;

    /**
     * @param unitName the unit whose ads the ad service would serve ("ansn"); the local pictures
     *                 all belong to this unit already.
     */
    public ADHelper(Context context, String unitName) {
        this.context = context;
    }

    public void startToGetAD() {
        int clinicID = new SharedPerferenceHelper(context, "clinicIndex").getIntData("clinic Index");
        int unit, count;
        switch (clinicID) {
            case 0: unit = 14; count = 5; break;
            case 1: unit = 15; count = 8; break;
            case 3: unit = 17; count = 1; break;
            case 4: unit = 18; count = 3; break;
            case 5: unit = 19; count = 6; break;
            default: unit = 16; count = 2; break;
        }
        allADItems.clear();
        percentArray.clear();
        for (int i = 1; i <= count; i++) {
            allADItems.add(new ADItem(String.format(Locale.US, "home%d%02d", unit, i)));
            // Shares add up to 100; the first ad takes the remainder.
            percentArray.add(100 / count + (i == 1 ? 100 % count : 0));
        }
        firstShowIndex = (int) (Math.random() * count) % count;
        ready = true;
        if (context instanceof GetADDataCallBack) {
            ((GetADDataCallBack) context).getMessageFromSubClass(CommandPool.ADisReady);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public ArrayList<ADItem> getAllADItems() {
        return allADItems;
    }

    public int getFirstShowIndex() {
        return firstShowIndex;
    }

    public int getNormalShowTime() {
        return NORMAL_SHOW_TIME;
    }

    public ArrayList<Integer> getPercentArray() {
        return percentArray;
    }
}

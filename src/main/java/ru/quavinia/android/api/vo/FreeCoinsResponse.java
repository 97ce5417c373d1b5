/*
 * Holds the reward_list array as FreeCoins entries parsed by Gson; getRewardList returns the list,
 * or null when the key is missing.
 */
package ru.quavinia.android.api.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quavinia.android.vo.FreeCoins;

public class FreeCoinsResponse {

    @SerializedName("reward_list")
    private List<FreeCoins> rewardList;


    public List<FreeCoins> getRewardList(){
        return rewardList;
    }
}

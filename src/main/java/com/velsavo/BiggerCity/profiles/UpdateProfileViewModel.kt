/*
 * Keeps one UpdateProfileModel in LiveData for sharing; until a value is set, each read of profile
 * returns a new, unstored default model.
 */
package com.velsavo.BiggerCity.profiles

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UpdateProfileViewModel : ViewModel() {
    private val mutableSelectedItem = MutableLiveData<UpdateProfileModel>()

    var profile: UpdateProfileModel
        get() = mutableSelectedItem.value ?: UpdateProfileModel()
        set(value) { mutableSelectedItem.value = value}

    fun setItem(profile: UpdateProfileModel){
        mutableSelectedItem.value = profile
    }
}

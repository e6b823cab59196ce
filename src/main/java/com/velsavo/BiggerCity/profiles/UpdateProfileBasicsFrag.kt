package com.velsavo.BiggerCity.profiles

// PLACEHOLDER (lead's branch only; replaced by the basics helper's class)
import com.velsavo.BiggerCity.utils.BaseFragment

class UpdateProfileBasicsFrag : BaseFragment() {
    var profile = UpdateProfileModel()
    fun onBackPressed() {}
    fun sendSelectedLocation(location: Any?) {}
}

package com.velsavo.BiggerCity.enotes

// PLACEHOLDER (lead's branch only; replaced by the basics helper's class)
import com.velsavo.BiggerCity.utils.BaseFragment

class SendLocationFragment : BaseFragment() {
    var withMemberId = ""
}
